// Stand-in for the Huawei iDesk SDK's IHttpSocketFactory (not served by any registry): creates and connects sockets for Apache HttpClient.
package com.huawei.idesk.sdk.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpParams;

public interface IHttpSocketFactory {
    Socket iConnectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException, ConnectTimeoutException;

    Socket iCreateSocket() throws IOException;

    boolean iIsSecure(Socket sock) throws IllegalArgumentException;

    SocketFactory getSocketFactory();
}
