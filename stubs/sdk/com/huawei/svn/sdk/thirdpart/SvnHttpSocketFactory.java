// Stand-in for the Huawei AnyOffice SDK's SvnHttpSocketFactory (not served by any registry): HttpClient sockets through the VPN; here Apache's PlainSocketFactory.
package com.huawei.svn.sdk.thirdpart;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpParams;

public class SvnHttpSocketFactory implements SocketFactory {
    private final PlainSocketFactory plain = PlainSocketFactory.getSocketFactory();

    @Override
    public Socket createSocket() throws IOException {
        return plain.createSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException, ConnectTimeoutException {
        return plain.connectSocket(sock, host, port, localAddress, localPort, params);
    }

    @Override
    public boolean isSecure(Socket sock) throws IllegalArgumentException {
        return plain.isSecure(sock);
    }
}
