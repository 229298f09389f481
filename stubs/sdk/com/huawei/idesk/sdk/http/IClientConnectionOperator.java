// Stand-in for the Huawei iDesk SDK's IClientConnectionOperator (not served by any registry): opens Apache HttpClient connections for the container.
package com.huawei.idesk.sdk.http;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.http.HttpHost;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public interface IClientConnectionOperator {
    OperatedClientConnection iCreateConnection();

    void iOpenConnection(OperatedClientConnection conn, HttpHost target, InetAddress local, HttpContext context, HttpParams params) throws IOException;

    void iUpdateSecureConnection(OperatedClientConnection conn, HttpHost target, HttpContext context, HttpParams params) throws IOException;

    Object getSvnClientConnectionOperator();
}
