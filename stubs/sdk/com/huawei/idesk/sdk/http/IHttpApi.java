// Stand-in for the Huawei iDesk SDK's IHttpApi (not served by any registry): handle-based HTTP requests (start line, headers, body, send).
package com.huawei.idesk.sdk.http;

public interface IHttpApi {
    int addHeadContent(long contengid, String head, String content);

    void cleanup();

    int closehandle(long postHandle);

    int createHandle(String url, short method);

    int initHttp();

    int setBody(long postHandle, byte[] bodyBuff);

    int setStartLine(long postHandle, String httpType, String url);

    void reqasynsend(IHttpAsyncCallBack callBack, long postHandle);

    int reqsynsend(long contenthandle, IResponseData iResponseData);
}
