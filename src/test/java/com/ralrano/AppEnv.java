package com.ralrano;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralrano.common.LoginTools;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import backend.BackendServer;

/** The backend stand-in, started once a JVM on a free port, the app pointed at it, and a wait for the main looper. */
public final class AppEnv {

    private static BackendServer backend;

    private AppEnv() {
    }

    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                backend = new BackendServer(0).start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("app.host", backend.host());
            System.setProperty("weibo.api", backend.host() + "weibo/");
        }
        return backend;
    }

    /** A returning user: signs in at the backend and stores the user as the login screen does. */
    public static void login(String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend().host() + "user/huawei/login/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("UserName", user).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONObject answer = new JSONObject(sc.next());
            LoginTools.saveUserInfoOnLoginSuccessed(answer.getJSONObject("detail"), user, password, AppConfig.getDomain());
        }
        Preferences.putBoolean("is_first_login", false);
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
