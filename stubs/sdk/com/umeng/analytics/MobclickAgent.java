// Stand-in for the Umeng analytics SDK's MobclickAgent (not served by any registry): analytics calls that record nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    public static void onKillProcess(Context context) {
    }
}
