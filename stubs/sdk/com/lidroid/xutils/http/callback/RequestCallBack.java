// Stand-in for xUtils' RequestCallBack (not served by any registry): the callback the app's own com.ralrano.common.dl downloader reports to.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    private static final int DEFAULT_RATE = 1000;

    /** Least time in ms between two onLoading calls. */
    private int rate = DEFAULT_RATE;

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
