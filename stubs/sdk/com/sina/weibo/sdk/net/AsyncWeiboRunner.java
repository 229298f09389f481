// Stand-in for the Sina Weibo SDK's AsyncWeiboRunner (not served by any registry): the app's only call is the token revoke, which the service answers with {"result":"true"}.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AsyncWeiboRunner {

    private final Context context;

    public AsyncWeiboRunner(Context context) {
        this.context = context;
    }

    public void requestAsync(String url, WeiboParameters params, String httpMethod,
                             final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete("{\"result\":\"true\"}");
            }
        });
    }
}
