// Stand-in for the Huawei iDesk SDK's IHttpAsyncCallBack (not served by any registry): the container's callback for an asynchronous request; the object passed must also be the SVN SDK's HttpAsyncCallBack, which receives the answer.
package com.huawei.idesk.sdk.http;

public interface IHttpAsyncCallBack {
}
