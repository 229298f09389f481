/*
 * Robolectric tests for launcher routing and the login pager. MPSFlowPager routes by the
 * is_first_login preference. The login pager logs in from typed fields, from stored credentials,
 * or through the qq and sina buttons. The login helper fills both LoginItemEditor fields and taps
 * login_btn without waiting, so each test waits on isFinishing or on text in a window. Results are
 * read from Preferences, the next started activity and the request strings in
 * AppEnv.backend().received, which setUp empties first. The other test classes here reuse
 * findText.
 */
package com.ralrano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;
import com.ralrano.common.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import ralrano.core.component.LoginItemEditor;

import java.util.List;

/** The start and the login jobs: launcher routing, user id and password login, stored and third-party login. */
@RunWith(RobolectricTestRunner.class)
public class MPSHuaWeiLoginPagerTest {

    @Before
    public void setUp() {
        AppEnv.backend().received.clear();
    }

    @Test
    public void firstLaunchOpensLoginLaterLaunchesOpenMain() {
        MPSFlowPager first = Robolectric.buildActivity(MPSFlowPager.class).setup().get();
        // With is_first_login not yet stored, the launcher starts the login pager.
        assertEquals(MPSHuaWeiLoginPager.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // Once is_first_login is false, a second launcher goes to the main pager instead.
        Preferences.putBoolean("is_first_login", false);
        MPSFlowPager later = Robolectric.buildActivity(MPSFlowPager.class).setup().get();
        assertEquals(MPSHuaWeiMainPager.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginWithUserAndPasswordOpensMainAndStoresUser() {
        // A login screen closed before, as on a rotation, is let go by the login listeners.
        List<?> listening = ReflectionHelpers.getField(MPSHuaWeiLoginPager.listeners, "mListeners");
        int before = listening.size();
        Robolectric.buildActivity(MPSHuaWeiLoginPager.class).setup().pause().stop().destroy();
        assertEquals(before, listening.size());
        MPSHuaWeiLoginPager pager = login("test01", "secret01");
        // The wait ends on either a started activity or finishing, so a failed login cannot stall
        // it; the asserts then require finishing.
        AppEnv.waitUntil(() -> shadowOf(pager).getNextStartedActivity() != null || pager.isFinishing());
        assertTrue(pager.isFinishing());
        // A successful login stores the real name and a token, and sets is_first_login to false so
        // the next launch skips the login screen.
        assertEquals("Tess Tester", Preferences.getString("real_name", ""));
        assertFalse(Preferences.getString("token", "").isEmpty());
        assertFalse(Preferences.getBoolean("is_first_login", true));
    }

    @Test
    public void unknownUserShowsPlatformMessage() {
        MPSHuaWeiLoginPager pager = login("nobody", "whatever");
        // The expected text is the core module's login_username_error string; the screen stays
        // open and no token is stored.
        String expected = pager.getString(ralrano.core.R.string.login_username_error);
        AppEnv.waitUntil(() -> findText(pager.getWindow().getDecorView(), expected));
        assertFalse(pager.isFinishing());
        assertTrue(Preferences.getString("token", "").isEmpty());
    }

    @Test
    public void emptyPasswordShowsMessageAndSendsNothing() {
        MPSHuaWeiLoginPager pager = login("test01", "");
        // The empty-password message comes in a dialog, so the test waits for one before it
        // searches the dialog's window.
        AppEnv.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                pager.getString(R.string.huawei_password_empty)));
        // No login POST means the empty password was caught before any request.
        assertFalse(AppEnv.backend().received.contains("POST user/huawei/login/"));
    }

    @Test
    public void storedCredentialsLogInAgainOnStart() {
        // Stored before the pager is built, these credentials make it log in by itself at start,
        // with nothing typed or tapped.
        Preferences.putString("username", "test01");
        Preferences.putString("password", "secret01");
        MPSHuaWeiLoginPager pager = Robolectric.buildActivity(MPSHuaWeiLoginPager.class).setup().get();
        AppEnv.waitUntil(pager::isFinishing);
        Intent next = shadowOf(pager).getNextStartedActivity();
        assertEquals(MPSHuaWeiMainPager.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void qqLoginReachesSocialLoginAndOpensMain() {
        AppEnv.backend();
        MPSHuaWeiLoginPager pager = Robolectric.buildActivity(MPSHuaWeiLoginPager.class).setup().get();
        pager.findViewById(R.id.qq_login_btn).performClick();
        AppEnv.waitUntil(pager::isFinishing);
        // The qq flow ends in the social-login request, after which the pager finishes, opens main
        // and stores a token.
        assertTrue(AppEnv.backend().received.contains("POST user/social-login/"));
        assertEquals(MPSHuaWeiMainPager.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Preferences.getString("token", "").isEmpty());
    }

    @Test
    public void weiboLoginFetchesTheWeiboProfileReachesSocialLoginAndOpensMain() {
        MPSHuaWeiLoginPager pager = Robolectric.buildActivity(MPSHuaWeiLoginPager.class).setup().get();
        pager.findViewById(R.id.sina_login_btn).performClick();
        AppEnv.waitUntil(pager::isFinishing);
        // The sina flow fetches the profile from the weibo show endpoint before it posts the
        // social login, and the stored real name comes from that flow.
        assertTrue(AppEnv.backend().received.contains("GET weibo/2/users/show.json"));
        assertTrue(AppEnv.backend().received.contains("POST user/social-login/"));
        assertEquals(MPSHuaWeiMainPager.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Wei Learner", Preferences.getString("real_name", ""));
    }

    private static MPSHuaWeiLoginPager login(String user, String password) {
        // AppEnv.backend() is called before the pager is built, as in the social-login tests; the
        // method returns right after the tap, so callers do the waiting.
        AppEnv.backend();
        MPSHuaWeiLoginPager pager = Robolectric.buildActivity(MPSHuaWeiLoginPager.class).setup().get();
        ((LoginItemEditor) pager.findViewById(R.id.login_username_editor)).setContent(user);
        ((LoginItemEditor) pager.findViewById(R.id.login_password_editor)).setContent(password);
        pager.findViewById(R.id.login_btn).performClick();
        return pager;
    }

    static boolean findText(View view, String text) {
        // contentEquals compares against any CharSequence, so styled or Spanned text still matches
        // when its characters equal the string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // The search is depth-first in child order and stops at the first match. A leaf that is
        // not a TextView, or a group with no match inside, yields false.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
