/*
 * Public factory for the package's HTTP adapters, whose classes are package-private, so outside
 * code reaches them only through the interfaces returned here. Every call builds a new instance,
 * and nothing is cached or shared between calls.
 */
package com.huawei.byod.sdk.http;

import com.huawei.idesk.sdk.http.IClientConnectionOperator;
import com.huawei.idesk.sdk.http.IHttpApi;
import com.huawei.idesk.sdk.http.IHttpServiceProvider;
import com.huawei.idesk.sdk.http.IHttpSocketFactory;
import com.huawei.idesk.sdk.http.IResponseData;
import com.huawei.idesk.sdk.http.IURLStreamHandlerFactory;

import org.apache.http.conn.scheme.SchemeRegistry;

public class iDeskHttpServiceProvider implements IHttpServiceProvider {
    @Override
    public IClientConnectionOperator createIClientConnectionOperator(SchemeRegistry schemeRegistry) {
        // Each operator builds its own SvnClientConnectionOperator from this registry.
        IClientConnectionOperator iClientConnectionOperator = new iDeskClientConnectionOperator(schemeRegistry);
        return iClientConnectionOperator;
    }

    @Override
    public IURLStreamHandlerFactory createIURLStreamHandlerFactory() {
        IURLStreamHandlerFactory moIURLStreamHandlerFactory = new iDeskURLStreamHandlerFactory();
        return moIURLStreamHandlerFactory;
    }

    @Override
    public IHttpApi createIHttpApi() {
        IHttpApi httpApi = new iDeskHttpApi();
        return httpApi;
    }

    @Override
    public IHttpSocketFactory createIHttpSocketFactory() {
        // Each factory made here wraps its own fresh SvnHttpSocketFactory.
        IHttpSocketFactory ihttpSocketFactory = new iDeskHttpSocketFactory();
        return ihttpSocketFactory;
    }

    @Override
    public IResponseData createIResponseData(){
        // The result is what iDeskHttpApi.reqsynsend expects, because it unwraps to a
        // ResponseData.
        IResponseData iResponseData = new iDeskResponseData();
        return iResponseData;
    }
}
