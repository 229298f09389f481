package com.huawei.byod.sdk.socket;

import com.huawei.idesk.sdk.socket.ISocketInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.SocketImpl;

/**
 * InputStream of a SocketImpl. The impl's own stream is taken on first use, so the stream can be
 * made before the impl connects.
 */
class iDeskSocketInputStream extends InputStream implements ISocketInputStream {
	private final SocketImpl socketImpl;
	private InputStream in = null;

	iDeskSocketInputStream(SocketImpl socketImpl) {
		this.socketImpl = socketImpl;
	}

	/**
	 * Calls the impl's protected stream getter (getInputStream or getOutputStream), declared by
	 * the impl's own class or the nearest superclass.
	 */
	static Object implStream(SocketImpl socketImpl, String getter) throws IOException {
		for (Class<?> c = socketImpl.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(getter);
				method.setAccessible(true);
				return method.invoke(socketImpl);
			} catch (NoSuchMethodException e) {
				// declared higher up
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof IOException) {
					throw (IOException) e.getCause();
				}
				throw new IOException(e.getCause());
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		throw new IOException("SocketImpl has no " + getter);
	}

	private InputStream stream() throws IOException {
		if (in == null) {
			in = (InputStream) implStream(socketImpl, "getInputStream");
		}
		return in;
	}

	@Override
	public int read() throws IOException {
		return stream().read();
	}

	@Override
	public int read(byte[] bytes) throws IOException {
		return stream().read(bytes);
	}

	@Override
	public int read(byte[] bytes, int offset, int len) throws IOException {
		return stream().read(bytes, offset, len);
	}

	@Override
	public int available() throws IOException {
		return stream().available();
	}

	@Override
	public void close() throws IOException {
		if (in != null) {
			in.close();
		}
	}
}
