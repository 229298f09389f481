// Stand-in for the Huawei AnyOffice SDK's SvnSocket (not served by any registry): a socket through the VPN; here a plain java.net.Socket.
package com.huawei.svn.sdk.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SvnSocket extends Socket {
    public SvnSocket() {
        super();
    }

    public SvnSocket(String host, int port) throws IOException {
        super(host, port);
    }

    public SvnSocket(InetAddress address, int port) throws IOException {
        super(address, port);
    }

    @SuppressWarnings("deprecation")
    public SvnSocket(String host, int port, boolean stream) throws IOException {
        super(host, port, stream);
    }

    @SuppressWarnings("deprecation")
    public SvnSocket(InetAddress host, int port, boolean stream) throws IOException {
        super(host, port, stream);
    }

    public SvnSocket(String host, int port, InetAddress localAddr, int localPort) throws IOException {
        super(host, port, localAddr, localPort);
    }

    public SvnSocket(InetAddress address, int port, InetAddress localAddr, int localPort) throws IOException {
        super(address, port, localAddr, localPort);
    }

    public static InetAddress getHostbyName(String host) throws UnknownHostException {
        return InetAddress.getByName(host);
    }

    /** The int holds the IPv4 address most significant byte first (network order). */
    public static String getIpAddrString(int iAddr) {
        return ((iAddr >>> 24) & 0xFF) + "." + ((iAddr >>> 16) & 0xFF) + "." + ((iAddr >>> 8) & 0xFF) + "." + (iAddr & 0xFF);
    }
}
