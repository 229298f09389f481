// Stand-in for the Huawei iDesk SDK's IHttpServiceProvider (not served by any registry): the container builds its HTTP pieces through it.
package com.huawei.idesk.sdk.http;

import org.apache.http.conn.scheme.SchemeRegistry;

public interface IHttpServiceProvider {
    IClientConnectionOperator createIClientConnectionOperator(SchemeRegistry schemeRegistry);

    IURLStreamHandlerFactory createIURLStreamHandlerFactory();

    IHttpApi createIHttpApi();

    IHttpSocketFactory createIHttpSocketFactory();

    IResponseData createIResponseData();
}
