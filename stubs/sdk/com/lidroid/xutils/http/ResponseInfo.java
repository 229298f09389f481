// Stand-in for xUtils' ResponseInfo (not served by any registry): the result a finished request hands to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
