/*
 * Wraps one SvnHttpSocketFactory, made in the constructor, behind the IHttpSocketFactory
 * interface. Each method logs a tag and then hands its arguments to the delegate. Exceptions from
 * the delegate, including ConnectTimeoutException, pass through unchanged. getSocketFactory
 * exposes the same delegate as an Apache SocketFactory, so it can be registered directly in a
 * Scheme.
 */
package com.huawei.byod.sdk.http;

import android.util.Log;

import com.huawei.idesk.sdk.http.IHttpSocketFactory;
import com.huawei.svn.sdk.thirdpart.SvnHttpSocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpParams;

class iDeskHttpSocketFactory implements IHttpSocketFactory {
    private SvnHttpSocketFactory svnHttpSocketFactory= null;
    iDeskHttpSocketFactory(){
        Log.d("eSDK","iDeskHttpSocketFactory");
        svnHttpSocketFactory = new SvnHttpSocketFactory();
    }
    @Override
    public Socket iConnectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException, ConnectTimeoutException {
        Log.d("eSDK","iConnectSocket");
        // The delegate's socket (a new one or the one passed in) is returned unchanged.
        return this.svnHttpSocketFactory.connectSocket(socket, host, port, localAddress, localPort, params);
    }

    @Override
    public Socket iCreateSocket() throws IOException {
        Log.d("eSDK","iConnectSocket");
        return this.svnHttpSocketFactory.createSocket();
    }

    @Override
    public boolean iIsSecure(Socket sock) throws IllegalArgumentException {
        Log.d("eSDK","iIsSecure");
        return this.svnHttpSocketFactory.isSecure(sock);
    }

    @Override
    public SocketFactory getSocketFactory() {
        Log.d("eSDK","getSocketFactory");
        // Returns the shared delegate, not a copy, so sockets made through it and through the
        // i-methods come from one object.
        return this.svnHttpSocketFactory;
    }
}
