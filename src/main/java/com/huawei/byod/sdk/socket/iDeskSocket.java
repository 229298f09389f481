/*
 * Provides an ISocket that is also a java.net.Socket but does its work through a wrapped
 * SvnSocket. Each constructor builds the SvnSocket from the same arguments, and the overridden
 * methods call through to it. connect, getInputStream, getOutputStream and sendUrgentData rethrow
 * an IOException wrapped in RuntimeException, because their signatures declare no checked
 * exception. The option getters and setters, close, shutdownInput and shutdownOutput print the
 * stack trace and carry on, with the getters returning false or 0. Name lookups go through
 * SvnSocket's static resolver rather than InetAddress.
 */
package com.huawei.byod.sdk.socket;

import com.huawei.idesk.sdk.socket.ISocket;
import com.huawei.svn.sdk.socket.SvnSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * The Socket superclass is built by its implicit no-argument constructor, while the connection
 * state lives in svnSocket.
 */
class iDeskSocket extends Socket implements ISocket {

	/**
	 * Every constructor assigns this field, and nothing in this class reassigns it, so it is
	 * non-null once an object exists.
	 */
	SvnSocket svnSocket = null;

	/**
	 * Creates the SvnSocket with no endpoint; one of the two connect methods attaches it later.
	 */
	iDeskSocket() {
		svnSocket = new SvnSocket();
	}

	/**
	 * The connecting constructors let an IOException from SvnSocket propagate, unlike most
	 * instance methods, which catch it.
	 */
	iDeskSocket(String host, int port) throws IOException {

		svnSocket = new SvnSocket(host, port);
	}

	iDeskSocket(InetAddress address, int port) throws IOException {

		svnSocket = new SvnSocket(address, port);
	}

	/**
	 * The stream flag is passed to SvnSocket unchanged.
	 */
	iDeskSocket(String host, int port, boolean stream) throws IOException {

		svnSocket = new SvnSocket(host, port, stream);
	}

	iDeskSocket(InetAddress host, int port, boolean stream) throws IOException {

		svnSocket = new SvnSocket(host, port, stream);
	}

	iDeskSocket(String host, int port, InetAddress localAddr, int localPort)
			throws IOException {

		svnSocket = new SvnSocket(host, port, localAddr, localPort);
	}

	iDeskSocket(InetAddress address, int port, InetAddress localAddr,
			int localPort) throws IOException {

		svnSocket = new SvnSocket(address, port, localAddr, localPort);
	}

	/* 关闭socket */
	public void close() {

		// An IOException on close is printed and not rethrown, so close gives the caller no sign
		// of failure.
		try {
			svnSocket.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/* 连接服务器 */
	public void connect(SocketAddress endpoint) {

		try {
			svnSocket.connect(endpoint);
		} catch (IOException e) {

			// The exception is wrapped because the override declares no IOException; callers must
			// catch RuntimeException and read getCause to see the original.
			throw new RuntimeException(e);
		}

	}

	/* 连接服务器 */
	public void connect(SocketAddress endpoint, int timeout) {

		try {
			svnSocket.connect(endpoint, timeout);

		} catch (IOException e) {

			throw new RuntimeException(e);
		}
	}

	/* 获取InetAddress */
	public InetAddress getInetAddress() {

		return svnSocket.getInetAddress();
	}

	/* 通过域名获取InetSocketAddress对象 */
	public InetSocketAddress getHostbyName(String host, int port) {
		
		// Resolves through the one-argument overload. For an unresolvable host that gives null, so
		// null is returned instead of an InetSocketAddress and port goes unused.
		InetAddress inetAddr = getHostbyName(host);
		return inetAddr == null ? null : new InetSocketAddress(inetAddr, port);
	}
	/* 通过域名获取InetAddress对象 */
	public InetAddress getHostbyName(String host) {
		
		InetAddress inetAddr=null;
		try {
			// On UnknownHostException the trace is printed and inetAddr stays null, which is what
			// the caller gets back.
			inetAddr = SvnSocket.getHostbyName(host);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return inetAddr;
	}

	/* 输入流获取 */
	public InputStream getInputStream() {

		// Throws an unchecked exception when the stream cannot be obtained.
		InputStream is = null;

		try {
			is = svnSocket.getInputStream();

		} catch (IOException e) {

			throw new RuntimeException(e);
		}

		return is;
	}

	/* IP格式转换（整型IP转字符串IP） */
	public String getIpAddrString(int iAddr) {

		// Calls SvnSocket's static helper, so no socket state is involved and it works before any
		// connect.
		return SvnSocket.getIpAddrString(iAddr);
	}

	/* 获取心跳检测开关状态 */
	public boolean getKeepAlive() {

		// false is what the caller receives if the SvnSocket call throws SocketException.
		boolean result = false;
		try {
			result = svnSocket.getKeepAlive();
		} catch (SocketException e) {

			e.printStackTrace();
		}

		return result;
	}

	/* 获取本地address */
	public InetAddress getLocalAddress() {

		return svnSocket.getLocalAddress();
	}

	/* 获取本地端口 */
	public int getLocalPort() {

		return svnSocket.getLocalPort();
	}

	/* 获取本地SocketAddress */
	public SocketAddress getLocalSocketAddress() {

		return svnSocket.getLocalSocketAddress();
	}

	/* 获取OOBInline设置 */
	public boolean getOOBInline() {

		boolean result = false;

		try {
			result = svnSocket.getOOBInline();
		} catch (SocketException e) {

			e.printStackTrace();
		}

		return result;
	}

	/* 输出流 */
	public OutputStream getOutputStream() {

		// As in getInputStream, an unchecked exception is thrown when SvnSocket throws.
		OutputStream os = null;

		try {
			os = svnSocket.getOutputStream();
		} catch (IOException e) {

			throw new RuntimeException(e);
		}

		return os;
	}

	/* 获取服务器端口 */
	public int getPort() {

		return svnSocket.getPort();
	}

	/* 获取接收缓冲区大小 */
	public int getReceiveBufferSize() {

		// 0 is returned when the read throws, the same default used by getSendBufferSize,
		// getSoTimeout and getTrafficClass.
		int bufSize = 0;

		try {
			bufSize = svnSocket.getReceiveBufferSize();
		} catch (SocketException e) {

			e.printStackTrace();
		}

		return bufSize;
	}

	/* 获取服务器地址 */
	public SocketAddress getRemoteSocketAddress() {

		return svnSocket.getRemoteSocketAddress();
	}

	/* 获取地址重用 */
	public boolean getReuseAddress() {

		boolean result = false;

		try {
			result = svnSocket.getReuseAddress();
		} catch (SocketException e) {

			e.printStackTrace();
		}

		return result;
	}

	/* 获取发送缓冲区大小 */
	public int getSendBufferSize() {

		int bufSize = 0;

		try {
			bufSize = svnSocket.getSendBufferSize();
		} catch (SocketException e) {

			e.printStackTrace();
		}
		return bufSize;
	}

	/* 获取超时等待时间 */
	public int getSoTimeout() {

		// A result of 0 can mean either a real zero timeout or a failed read; the caller cannot
		// tell which.
		int time = 0;

		try {
			time = svnSocket.getSoTimeout();
		} catch (SocketException e) {

			e.printStackTrace();
		}

		return time;
	}

	/* 获取Nagle设置 */
	public boolean getTcpNoDelay() {

		boolean result = false;

		try {
			result = svnSocket.getTcpNoDelay();
		} catch (SocketException e) {

			e.printStackTrace();
		}

		return result;
	}

	/* 获取服务类型 */
	public int getTrafficClass() {

		int trafficClass = 0;

		try {
			trafficClass = svnSocket.getTrafficClass();
		} catch (SocketException e) {

			e.printStackTrace();
		}

		return trafficClass;
	}

	/* socket是否绑定 */
	public boolean isBound() {

		return svnSocket.isBound();
	}

	/* socket是否关闭 */
	public boolean isClosed() {

		return svnSocket.isClosed();
	}

	/* 输入流是否关闭 */
	public boolean isInputShutdown() {

		return svnSocket.isInputShutdown();
	}

	/* 输出流是否关闭 */
	public boolean isOutputShutdown() {

		return svnSocket.isOutputShutdown();
	}

	/* 发送urgent数据 */
	public void sendUrgentData(int data) {

		try {
			// Unlike the option setters, a failure here is rethrown as RuntimeException.
			svnSocket.sendUrgentData(data);
		} catch (IOException e) {

			throw new RuntimeException(e);
		}
	}

	/* 设置KeepAlive开关 */
	public void setKeepAlive(boolean keepAlive) {

		try {
			// Setter failures are only printed, so the caller gets no signal that the option was
			// not applied.
			svnSocket.setKeepAlive(keepAlive);
		} catch (SocketException e) {

			e.printStackTrace();
		}
	}

	/* 设置InlineSocketOption */
	public void setOOBInline(boolean oobinline) {

		try {
			svnSocket.setOOBInline(oobinline);
		} catch (SocketException e) {

			e.printStackTrace();
		}
	}

	/* 设置接收缓冲区大小 */
	public void setReceiveBufferSize(int size) {

		try {
			svnSocket.setReceiveBufferSize(size);
		} catch (SocketException e) {

			e.printStackTrace();
		}
	}

	/* 设置以重用地址 */
	public void setReuseAddress(boolean reuse) {

		try {
			svnSocket.setReuseAddress(reuse);
		} catch (SocketException e) {

			e.printStackTrace();
		}
	}

	/* 设置发送缓冲区大小 */
	public void setSendBufferSize(int size) {

		try {
			svnSocket.setSendBufferSize(size);
		} catch (SocketException e) {

			e.printStackTrace();
		}
	}

	/* 设置socket选项 */
	public void setSoLinger(boolean linger, int timeout) {

		try {
			svnSocket.setSoLinger(linger, timeout);
		} catch (SocketException e) {

			e.printStackTrace();
		}

	}

	/* 设置socket选项 */
	public void setSoTimeout(int timeout) {

		try {
			svnSocket.setSoTimeout(timeout);
		} catch (SocketException e) {

			e.printStackTrace();
		}

	}

	/* 设置socket选项 */
	public void setTcpNoDelay(boolean tcpNoDelay) {

		try {
			svnSocket.setTcpNoDelay(tcpNoDelay);
		} catch (SocketException e) {

			e.printStackTrace();
		}
	}

	/* 设置服务类型 */
	public void setTrafficClass(int trafficClass) {
		
		try {
			svnSocket.setTrafficClass(trafficClass);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	/* 关闭输入流 */
	public void shutdownInput() {

		try {
			svnSocket.shutdownInput();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/* 关闭输出流 */
	public void shutdownOutput() {

		try {
			svnSocket.shutdownOutput();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/* socket是否连接 */
	public boolean isConnected() {
		
		boolean isConnected = false;
		
		try {
			// Catches any Exception, not only I/O ones, and answers false in that case.
			isConnected = svnSocket.isConnected();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return isConnected;
	}

	
}
