/*
 * Hands out the iDesk socket types. Each iDeskSocket overload returns a new iDeskSocket built from
 * the same arguments, so an IOException from the constructor reaches the caller. The two stream
 * methods wrap the given SocketImpl in iDeskSocketInputStream or iDeskSocketOutputStream.
 */
package com.huawei.byod.sdk.socket;

import com.huawei.idesk.sdk.socket.ISocket;
import com.huawei.idesk.sdk.socket.ISocketInputStream;
import com.huawei.idesk.sdk.socket.ISocketOutputStream;
import com.huawei.idesk.sdk.socket.ISocketServiceProvider;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketImpl;

public class iDeskSocketServiceProvider implements ISocketServiceProvider{

	/**
	 * Returns a socket built with no endpoint; connect supplies one later.
	 */
	public ISocket iDeskSocket() {
		return new iDeskSocket();
	}

	public ISocket iDeskSocket(String host, int port) throws IOException {
		return new iDeskSocket(host, port);
	}

	public ISocket iDeskSocket(InetAddress address, int port)
			throws IOException {
		return new iDeskSocket(address, port);
	}

	public ISocket iDeskSocket(String host, int port, boolean stream)
			throws IOException {
		return new iDeskSocket(host, port, stream);
	}

	public ISocket iDeskSocket(InetAddress host, int port, boolean stream)
			throws IOException {
		return new iDeskSocket(host, port, stream);
	}

	public ISocket iDeskSocket(String host, int port, InetAddress localAddr,
			int localPort) throws IOException {
		return new iDeskSocket(host, port, localAddr, localPort);
	}

	public ISocket iDeskSocket(InetAddress address, int port,
			InetAddress localAddr, int localPort) throws IOException {
		return new iDeskSocket(address, port, localAddr, localPort);
	}
	
	/**
	 * The SocketImpl goes to the stream constructor as is, with no null check made here.
	 */
	public ISocketInputStream iDeskSocketInputStream(SocketImpl socketImpl){
		return new iDeskSocketInputStream(socketImpl);
	}
	
	public ISocketOutputStream iDeskSocketOutputStream(SocketImpl socketImpl){
		return new iDeskSocketOutputStream(socketImpl);
	}
}
