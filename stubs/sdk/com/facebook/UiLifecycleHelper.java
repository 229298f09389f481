// Stand-in for the Facebook SDK's UiLifecycleHelper (not served by any registry): ties a session status callback to an activity; the sign-in opens no screen, so no activity result comes back.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class UiLifecycleHelper {

    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
