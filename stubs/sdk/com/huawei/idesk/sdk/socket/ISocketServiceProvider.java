// Stand-in for the Huawei iDesk SDK's ISocketServiceProvider (not served by any registry): the container makes its sockets and socket streams through it.
package com.huawei.idesk.sdk.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketImpl;

public interface ISocketServiceProvider {
    ISocket iDeskSocket();

    ISocket iDeskSocket(String host, int port) throws IOException;

    ISocket iDeskSocket(InetAddress address, int port) throws IOException;

    ISocket iDeskSocket(String host, int port, boolean stream) throws IOException;

    ISocket iDeskSocket(InetAddress host, int port, boolean stream) throws IOException;

    ISocket iDeskSocket(String host, int port, InetAddress localAddr, int localPort) throws IOException;

    ISocket iDeskSocket(InetAddress address, int port, InetAddress localAddr, int localPort) throws IOException;

    ISocketInputStream iDeskSocketInputStream(SocketImpl socketImpl);

    ISocketOutputStream iDeskSocketOutputStream(SocketImpl socketImpl);
}
