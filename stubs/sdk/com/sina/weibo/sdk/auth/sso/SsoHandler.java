// Stand-in for the Sina Weibo SDK's SsoHandler (not served by any registry): the Weibo user on this phone signs in;
// the access token comes from Weibo's OAuth API at the `weibo.api` setting (default https://api.weibo.com/).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

public class SsoHandler {

    /**
     * Every sign-in asks for this one fixed uid, so the user never picks an account.
     */
    private static final String UID = "1000000001";

    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    /**
     * Unlike the Weibo SDK, which opens the Weibo app or a sign-in page, this stub shows nothing
     * and fetches the token directly on a background thread.
     */
    public void authorize(final WeiboAuthListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("weibo.api", "https://api.weibo.com/")
                            + "oauth2/access_token").openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(("client_id=" + URLEncoder.encode(authInfo.getAppKey(), "UTF-8") + "&uid=" + UID).getBytes("UTF-8"));
                    }
                    JSONObject answer;
                    try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                        answer = new JSONObject(sc.next());
                    }
                    final Bundle values = new Bundle();
                    values.putString("uid", answer.getString("uid"));
                    values.putString("access_token", answer.getString("access_token"));
                    values.putString("expires_in", answer.getString("expires_in"));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(values);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onWeiboException(new WeiboException(String.valueOf(e)));
                        }
                    });
                }
            }
        }).start();
    }

    /** No sign-in screen is opened, so there is no activity result to take back. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
