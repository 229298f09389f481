// Stand-in for the Huawei iDesk SDK's ISocket (not served by any registry): the java.net.Socket operations of a socket through the VPN.
package com.huawei.idesk.sdk.socket;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

public interface ISocket {
    void close();

    void connect(SocketAddress endpoint);

    void connect(SocketAddress endpoint, int timeout);

    InetAddress getInetAddress();

    InetSocketAddress getHostbyName(String host, int port);

    InetAddress getHostbyName(String host);

    InputStream getInputStream();

    String getIpAddrString(int iAddr);

    boolean getKeepAlive();

    InetAddress getLocalAddress();

    int getLocalPort();

    SocketAddress getLocalSocketAddress();

    boolean getOOBInline();

    OutputStream getOutputStream();

    int getPort();

    int getReceiveBufferSize();

    SocketAddress getRemoteSocketAddress();

    boolean getReuseAddress();

    int getSendBufferSize();

    int getSoTimeout();

    boolean getTcpNoDelay();

    int getTrafficClass();

    boolean isBound();

    boolean isClosed();

    boolean isConnected();

    boolean isInputShutdown();

    boolean isOutputShutdown();

    void sendUrgentData(int data);

    void setKeepAlive(boolean keepAlive);

    void setOOBInline(boolean oobinline);

    void setReceiveBufferSize(int size);

    void setReuseAddress(boolean reuse);

    void setSendBufferSize(int size);

    void setSoLinger(boolean linger, int timeout);

    void setSoTimeout(int timeout);

    void setTcpNoDelay(boolean tcpNoDelay);

    void setTrafficClass(int trafficClass);

    void shutdownInput();

    void shutdownOutput();
}
