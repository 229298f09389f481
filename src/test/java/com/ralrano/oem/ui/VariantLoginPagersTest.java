/*
 * Drives the RYBBABY and CFETC login forms against AppEnv's backend. Each test fills the forms'
 * LoginItemEditor fields and clicks login_btn. A good login finishes the form, starts
 * MPSMainPager, stores a token and leaves is_first_login false. A wrong password keeps the form
 * open, shows the password error and stores no token. One test first replaces MPSApplication's
 * appConfig by reflection so CFETC_MPSLoginPager builds under com_galnotec_phone_cfetc. The shows
 * helper searches a view tree for a text.
 */
package com.ralrano.oem.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.app.com_galnotec_phone_cfetc;
import com.ralrano.ui.MPSMainPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import ralrano.core.component.LoginItemEditor;

/** The RYBBABY and CFETC login forms (CFETC also under its own config): the login result reaches the form, which opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class VariantLoginPagersTest {

    @Test
    public void rybbabyAndCfetcFormsLogInAndOpenMain() {
        // Called only for its effect; the returned value is not used.
        AppEnv.backend();
        for (Class<? extends Activity> screen : new Class[]{RYBBABY_MPSLoginPager.class, CFETC_MPSLoginPager.class}) {
            // Emptying the token before each form means the token checked afterwards was written
            // by that form's login.
            Preferences.putString("token", "");
            Activity pager = Robolectric.buildActivity(screen, new Intent()).setup().get();
            ((LoginItemEditor) pager.findViewById(R.id.login_username_editor)).setContent("test02");
            ((LoginItemEditor) pager.findViewById(R.id.login_password_editor)).setContent("secret02");
            pager.findViewById(R.id.login_btn).performClick();
            // Login runs asynchronously; the form finishing marks its end.
            AppEnv.waitUntil(pager::isFinishing);
            assertEquals(MPSMainPager.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
            assertFalse(Preferences.getString("token", "").isEmpty());
            assertFalse(Preferences.getBoolean("is_first_login", true));
        }
    }

    @Test
    public void cfetcFormOpensUnderItsOwnConfigAndLogsIn() {
        AppEnv.backend();
        // ReflectionHelpers writes the appConfig field directly on the object
        // MPSApplication.instance returns, before the form is built.
        ReflectionHelpers.setField(MPSApplication.instance(), "appConfig", new com_galnotec_phone_cfetc());
        CFETC_MPSLoginPager pager = Robolectric.buildActivity(CFETC_MPSLoginPager.class, new Intent()).setup().get();
        // Under this config the login button's layout width is 200.
        assertEquals(200, pager.findViewById(R.id.login_btn).getLayoutParams().width);
        ((LoginItemEditor) pager.findViewById(R.id.login_username_editor)).setContent("test02");
        ((LoginItemEditor) pager.findViewById(R.id.login_password_editor)).setContent("secret02");
        pager.findViewById(R.id.login_btn).performClick();
        AppEnv.waitUntil(pager::isFinishing);
        assertEquals(MPSMainPager.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordKeepsTheFormOpen() {
        // Clearing the recorded requests lets the POST check below reflect only this click.
        AppEnv.backend().received.clear();
        Preferences.putString("token", "");
        RYBBABY_MPSLoginPager pager = Robolectric.buildActivity(RYBBABY_MPSLoginPager.class).setup().get();
        ((LoginItemEditor) pager.findViewById(R.id.login_username_editor)).setContent("test02");
        ((LoginItemEditor) pager.findViewById(R.id.login_password_editor)).setContent("wrong");
        pager.findViewById(R.id.login_btn).performClick();
        // The test first waits for the login POST, then for the error text anywhere in the window.
        AppEnv.waitUntil(() -> AppEnv.backend().received.contains("POST user/login/"));
        AppEnv.waitUntil(() -> shows(pager.getWindow().getDecorView(), pager.getString(ralrano.core.R.string.login_psd_error)));
        assertFalse(pager.isFinishing());
        assertTrue(Preferences.getString("token", "").isEmpty());
    }

    /**
     * Searches depth first, returning true at the first TextView whose text equals the given
     * string. It recurses through each ViewGroup's children in order and returns false when
     * nothing matches.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
