/*
 * Wraps one new ResponseData and reads code, head and body straight from it. getResponseData
 * exposes that object so HttpApi can fill it.
 */
package com.huawei.byod.sdk.http;

import android.util.Log;

import com.huawei.idesk.sdk.http.IResponseData;
import com.huawei.svn.sdk.http.ResponseData;

class iDeskResponseData implements IResponseData {
    private ResponseData responseData= null;
    iDeskResponseData(){
        responseData = new ResponseData();
    }
    @Override
    public long getUlcode() {
        // The delegate's code is returned as a long.
        return responseData.getCode();
    }

    @Override
    public String getHead() {
        return responseData.getHead();
    }

    @Override
    public byte[] getRebody() {
        return responseData.getRebody();
    }

    @Override
    public Object getResponseData() {
        Log.d("eSDK","getResponseData()");
        return responseData;
    }
}
