/*
 * Checks that the login service signs a stored user in again without a screen. The test saves a
 * login through AppEnv, starts the service once, and idles the main looper until the saved token
 * changes. It then checks that the backend got the login request and that the real name was
 * stored.
 */
package com.android.gikoomlp.phone.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.ralrano.AppEnv;
import com.ralrano.common.Preferences;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The silent re-login of a returning user, as MPSFlowPager starts it. */
@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {

    @Test
    public void returningUserIsLoggedInAgainInTheBackground() throws Exception {
        AppEnv.login("test01", "secret01");
        String old = Preferences.getString("token", "");
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(LoginService.class, new Intent(app, LoginService.class)).create().startCommand(0, 1);
        // Defaulting to old means a missing token still counts as unchanged, so the wait ends only
        // once a different token has been written.
        AppEnv.waitUntil(() -> !old.equals(Preferences.getString("token", old)));
        assertTrue(AppEnv.backend().received.contains("POST user/huawei/login/"));
        assertEquals("Tess Tester", Preferences.getString("real_name", ""));
    }
}
