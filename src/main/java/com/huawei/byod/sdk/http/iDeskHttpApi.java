/*
 * Implements IHttpApi by sending each call to the static method of the same name on HttpApi,
 * returning its status code unchanged. Apart from the constructor's log line, the object holds no
 * state, so every instance shares HttpApi's global state. A caller would normally run initHttp,
 * then createHandle, add headers or a body, send, and close the handle. cleanup is the global
 * counterpart of initHttp.
 */
package com.huawei.byod.sdk.http;

import android.util.Log;

import com.huawei.idesk.sdk.http.IHttpApi;
import com.huawei.idesk.sdk.http.IHttpAsyncCallBack;
import com.huawei.idesk.sdk.http.IResponseData;
import com.huawei.svn.sdk.http.HttpApi;
import com.huawei.svn.sdk.http.HttpAsyncCallBack;
import com.huawei.svn.sdk.http.ResponseData;

class iDeskHttpApi implements IHttpApi {
    iDeskHttpApi(){
        Log.d("eSDK","IHttpApi");
    }
    @Override
    public int addHeadContent(long contengid,String head, String content) {
        return HttpApi.addHeadContent(contengid, head, content);
    }

    @Override
    public void cleanup() {
        HttpApi.cleanup();
    }

    @Override
    public int closehandle(long postHandle) {
        return HttpApi.closehandle(postHandle);
    }

    @Override
    public int createHandle(String url, short method) {
        // Returns an int handle, while the methods that take a handle accept a long; the int
        // widens without loss.
        return HttpApi.createHandle(url, method);
    }

    @Override
    public int initHttp() {
        return HttpApi.initHttp();
    }

    @Override
    public int setBody(long postHandle, byte[] bodyBuff) {
        return HttpApi.setBody(postHandle, bodyBuff);
    }

    @Override
    public int setStartLine(long postHandle,String httpType,String url) {
        return HttpApi.setStartLine(postHandle, httpType, url);
    }

    @Override
    public void reqasynsend(IHttpAsyncCallBack callBack, long postHandle) {
        // The downcast only works for callbacks that really extend HttpAsyncCallBack; any other
        // IHttpAsyncCallBack throws ClassCastException here.
        HttpAsyncCallBack hcallBack = (HttpAsyncCallBack)callBack;
        HttpApi.reqasynsend(hcallBack, postHandle);
    }

    @Override
    public int reqsynsend(long contenthandle, IResponseData iResponseData) {
        // Passes the wrapper's own ResponseData object, so anything HttpApi writes into it can be
        // read back through the same IResponseData. A wrapper that holds some other type fails the
        // cast.
        ResponseData tmpResponeData =(ResponseData) iResponseData.getResponseData();
        return HttpApi.reqsynsend(contenthandle, tmpResponeData);
    }
}
