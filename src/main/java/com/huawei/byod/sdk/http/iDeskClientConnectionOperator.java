/*
 * Adapts an HttpClient-style connection operator onto an SvnClientConnectionOperator built from
 * the caller's scheme registry. The constructor creates that one delegate, and every later call on
 * this object goes to it. The three i-prefixed methods pass their arguments on unchanged and
 * return or throw whatever the delegate does. getSvnClientConnectionOperator hands out the
 * delegate itself as a plain Object.
 */
package com.huawei.byod.sdk.http;

import android.util.Log;

import com.huawei.idesk.sdk.http.IClientConnectionOperator;
import com.huawei.svn.sdk.thirdpart.SvnClientConnectionOperator;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.http.HttpHost;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

class iDeskClientConnectionOperator implements IClientConnectionOperator {
    private SvnClientConnectionOperator svnClientConnectionOperator = null;
    private SchemeRegistry schemes = null;
    iDeskClientConnectionOperator(SchemeRegistry schemes){
        this.schemes = schemes;
        Log.d("eSDK","iDeskClientConnectionOperator()");
        // The delegate gets the same registry passed in, so it resolves schemes from the caller's
        // registrations.
        svnClientConnectionOperator = new SvnClientConnectionOperator(schemes);
    }

    @Override
    public OperatedClientConnection iCreateConnection() {
        return this.svnClientConnectionOperator.createConnection();
    }

    @Override
    public void iOpenConnection(OperatedClientConnection conn, HttpHost target, InetAddress local, HttpContext context, HttpParams params) throws IOException {
        this.svnClientConnectionOperator.openConnection(conn, target, local, context, params);
    }

    @Override
    public void iUpdateSecureConnection(OperatedClientConnection conn, HttpHost target, HttpContext context, HttpParams params) throws IOException {
        this.svnClientConnectionOperator.updateSecureConnection(conn, target, context, params);
    }

    @Override
    public Object getSvnClientConnectionOperator() {
        // Typed as Object, so a caller must cast it back to SvnClientConnectionOperator before
        // using its methods.
        return svnClientConnectionOperator;
    }
}
