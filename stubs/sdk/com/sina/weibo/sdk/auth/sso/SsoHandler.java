// Stand-in for the Sina Weibo SDK's SsoHandler (not served by any registry): a Weibo sign-in succeeds and answers with a user id and access token.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

    private static final String UID = "1000000001";
    private static final String EXPIRES_IN = "157679999";

    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("uid", UID);
        values.putString("access_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", EXPIRES_IN);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** No sign-in screen is opened, so there is no activity result to take back. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
