package com.huawei.byod.sdk.socket;

import com.huawei.idesk.sdk.socket.ISocketOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketImpl;

/**
 * OutputStream of a SocketImpl. The impl's own stream is taken on first use, so the stream can be
 * made before the impl connects.
 */
class iDeskSocketOutputStream extends OutputStream implements ISocketOutputStream {
	private final SocketImpl socketImpl;
	private OutputStream out = null;

	iDeskSocketOutputStream(SocketImpl socketImpl) {
		this.socketImpl = socketImpl;
	}

	private OutputStream stream() throws IOException {
		if (out == null) {
			out = (OutputStream) iDeskSocketInputStream.implStream(socketImpl, "getOutputStream");
		}
		return out;
	}

	@Override
	public void write(int b) throws IOException {
		stream().write(b);
	}

	@Override
	public void write(byte[] bytes) throws IOException {
		stream().write(bytes);
	}

	@Override
	public void write(byte[] bytes, int offset, int len) throws IOException {
		stream().write(bytes, offset, len);
	}

	@Override
	public void flush() throws IOException {
		stream().flush();
	}

	@Override
	public void close() throws IOException {
		if (out != null) {
			out.close();
		}
	}
}
