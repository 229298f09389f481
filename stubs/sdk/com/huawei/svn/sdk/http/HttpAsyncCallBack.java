// Stand-in for the Huawei AnyOffice SDK's HttpAsyncCallBack (not served by any registry): receives the answer of HttpApi.reqasynsend (code 0 when no answer came).
package com.huawei.svn.sdk.http;

public interface HttpAsyncCallBack {
    void onResponse(long handle, ResponseData response);
}
