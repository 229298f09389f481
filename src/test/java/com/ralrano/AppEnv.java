package com.ralrano;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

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
        }
        return backend;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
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
