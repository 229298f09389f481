/*
 * Checks that a permission check which runs into a refused token, with no activity in play, gets
 * the login screen started from the application context. The test logs in, puts a refused token in
 * place and clears stored permissions and recorded requests. It then calls
 * LoginTools.checkUserPermissions. Finally it waits in two stages: first for the permission
 * request to reach the backend, then for some activity to be started.
 */
package com.ralrano.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralrano.AppEnv;
import com.ralrano.ui.MPSHuaWeiLoginPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A refused token noticed outside any activity (a service, the application) opens the login screen in a new task. */
@RunWith(RobolectricTestRunner.class)
public class TokenExpiredTest {

    @Test
    public void refusedTokenOutsideAnActivityOpensLoginInANewTask() throws Exception {
        AppEnv.login("test01", "secret01");
        Application app = RuntimeEnvironment.getApplication();
        Preferences.putString("token", "expired0000"); // a token the platform no longer knows
        Preferences.putBoolean("do_token_expired", false);
        LoginTools.clearPermissions();
        // Clearing the recorded requests here means the later contains check can only pass because
        // of the permission check below, not because of the login above.
        AppEnv.backend().received.clear();
        LoginTools.checkUserPermissions("TSK");
        AppEnv.waitUntil(() -> AppEnv.backend().received.contains("GET user/get-user-permissions"));
        AppEnv.waitUntil(() -> {
            // Tasks posted to the main looper run only when the test advances it, so each poll
            // idles it for one second to let delayed work reach startActivity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(MPSHuaWeiLoginPager.class.getName(), login.getComponent().getClassName());
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK; the
        // bitwise and is nonzero only when that flag was set.
        assertNotEquals(0, login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // Afterwards the stored is_first_login flag must be true.
        assertTrue(Preferences.getBoolean("is_first_login", false));
    }
}
