// Stand-in for the Huawei iDesk SDK's IResponseData (not served by any registry): the answer of an IHttpApi request.
package com.huawei.idesk.sdk.http;

public interface IResponseData {
    long getUlcode();

    String getHead();

    byte[] getRebody();

    Object getResponseData();
}
