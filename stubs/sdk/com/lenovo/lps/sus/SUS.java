// Stand-in for the Lenovo update service SDK's SUS (not served by any registry): the update check starts once and finds no newer version, so nothing is shown.
package com.lenovo.lps.sus;

import android.content.Context;

public class SUS {

    private static boolean debugMode;
    private static boolean versionUpdateStarted;

    public static void setDebugModeFlag(boolean debug) {
        debugMode = debug;
    }

    public static boolean isVersionUpdateStarted() {
        return versionUpdateStarted;
    }

    public static void AsyncStartVersionUpdateByAppKey(Context context, String appKey, int versionCode,
                                                       String channelKey) {
        versionUpdateStarted = true;
    }
}
