/*
 * Robolectric tests for the generic login screen and the screens it leads to: registration and the
 * forced password change. login builds a fresh MPSLoginPager, fills the user name, password and
 * domain editors and taps login_btn without waiting. Tests then wait on isFinishing or on text
 * found by shown. set types into an EditText, shown searches an activity's window with
 * MPSHuaWeiLoginPagerTest.findText, and click taps the first view whose text matches. setUp
 * empties the recorded requests so each check sees only its own test.
 */
package com.ralrano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.galnotec.phone.ChangePassWordActivity;
import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ralrano.core.component.LoginItemEditor;

/** The generic login screen: login with a domain, errors, forgotten password, register, password change. */
@RunWith(RobolectricTestRunner.class)
public class MPSLoginPagerTest {

    @Before
    public void setUp() {
        AppEnv.backend().received.clear();
    }

    @Test
    public void loginWithDomainReachesThisScreenAndOpensMain() {
        MPSLoginPager pager = login("test01", "secret01", "tenant21");
        AppEnv.waitUntil(pager::isFinishing);
        assertEquals(MPSMainPager.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
        // A domain typed at login becomes AppConfig's domain and is also stored under "domain".
        assertEquals("tenant21", AppConfig.getDomain());
        assertEquals("tenant21", Preferences.getString("domain", ""));
        assertFalse(Preferences.getString("token", "").isEmpty());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsShowMessages() {
        MPSLoginPager pager = login("test01", "", "");
        // The empty-field message is checked without waiting, so it must be shown synchronously by
        // the tap; no login request is sent.
        assertTrue(shown(pager, pager.getString(ralrano.core.R.string.login_editor_null)));
        assertFalse(AppEnv.backend().received.contains("POST user/login/"));
        // A second pager with a wrong password shows login_psd_error and stays open.
        MPSLoginPager wrong = login("test01", "nope", "");
        AppEnv.waitUntil(() -> shown(wrong, wrong.getString(ralrano.core.R.string.login_psd_error)));
        assertFalse(wrong.isFinishing());
    }

    @Test
    public void forgotPasswordTellsWhereTheNewOneWent() {
        MPSLoginPager pager = login("test01", "", "");
        pager.findViewById(R.id.forget_rl).performClick();
        // forget_rl asks for confirmation in a dialog, and tapping the alert_yes1 text confirms
        // it.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), pager.getString(ralrano.core.R.string.alert_yes1));
        // The expected text is send_psd_to_phone formatted with the user name test01.
        String sent = String.format(pager.getString(ralrano.core.R.string.send_psd_to_phone), "test01");
        AppEnv.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && MPSHuaWeiLoginPagerTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sent));
        assertTrue(AppEnv.backend().received.contains("POST user/forgetpwd/"));
    }

    @Test
    public void registeredUserCanLogIn() {
        MPSLoginPager login = Robolectric.buildActivity(MPSLoginPager.class).setup().get();
        login.findViewById(R.id.register_btn).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        // The register pager is built from the intent the login screen started, so it receives
        // that intent's extras.
        MPSRegisterPager pager = Robolectric.buildActivity(MPSRegisterPager.class, next).setup().get();
        Spinner org = (Spinner) pager.findViewById(R.id.register_org);
        Spinner position = (Spinner) pager.findViewById(R.id.register_position);
        // The org and position spinners are filled asynchronously, so the form is filled only
        // after both hold two entries.
        AppEnv.waitUntil(() -> org.getCount() == 2 && position.getCount() == 2);
        set(pager, R.id.register_name, "Nina New");
        set(pager, R.id.register_phone, "5550177");
        set(pager, R.id.register_email, "nina@tenant21.example");
        set(pager, R.id.register_password, "nina77");
        pager.findViewById(R.id.register_submit).performClick();
        String done = pager.getString(ralrano.core.R.string.register_success);
        AppEnv.waitUntil(() -> MPSHuaWeiLoginPagerTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), done));
        // The new user logs in with the phone number as user name and no domain, and the stored
        // real name is the registered one.
        MPSLoginPager again = login("5550177", "nina77", "");
        AppEnv.waitUntil(again::isFinishing);
        assertEquals("Nina New", Preferences.getString("real_name", ""));
        // Submitting the same form again is refused, because the phone number is now registered.
        pager.findViewById(R.id.register_submit).performClick();
        String taken = pager.getString(ralrano.core.R.string.register_phone_has_exist);
        AppEnv.waitUntil(() -> shown(pager, taken));
    }

    @Test
    public void userAskedForANewPasswordChangesItAtLoginThenLogsInWithIt() throws Exception {
        // fresh01 must change its password at login, so the next screen is ChangePassWordActivity
        // with change_type 10 rather than the main pager.
        MPSLoginPager first = login("fresh01", "start01", "");
        AppEnv.waitUntil(first::isFinishing);
        Intent intent = shadowOf(first).getNextStartedActivity();
        assertEquals(ChangePassWordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(10, intent.getIntExtra("change_type", 0));
        ChangePassWordActivity page = Robolectric.buildActivity(ChangePassWordActivity.class, intent).setup().get();
        set(page, R.id.old_password, "start01");
        set(page, R.id.new_password, "fresh99");
        set(page, R.id.re_new_password, "fresh98");
        page.findViewById(R.id.submit_btn).performClick();
        // A mismatched new password and repeat show change_password_not_equal at once, without any
        // waiting.
        assertTrue(shown(page, page.getString(ralrano.core.R.string.change_password_not_equal)));
        set(page, R.id.re_new_password, "fresh99");
        page.findViewById(R.id.submit_btn).performClick();
        AppEnv.waitUntil(page::isFinishing);
        // After the change, the new password is stored in Preferences and logging in with it opens
        // the main pager.
        assertEquals("fresh99", Preferences.getString("password", ""));
        MPSLoginPager pager = login("fresh01", "fresh99", "");
        AppEnv.waitUntil(pager::isFinishing);
        assertEquals(MPSMainPager.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
    }

    private static MPSLoginPager login(String user, String password, String domain) {
        MPSLoginPager pager = Robolectric.buildActivity(MPSLoginPager.class).setup().get();
        ((LoginItemEditor) pager.findViewById(R.id.login_username_editor)).setContent(user);
        ((LoginItemEditor) pager.findViewById(R.id.login_password_editor)).setContent(password);
        ((LoginItemEditor) pager.findViewById(R.id.login_domain_editor)).setContent(domain);
        pager.findViewById(R.id.login_btn).performClick();
        return pager;
    }

    static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static boolean shown(Activity a, String text) {
        return MPSHuaWeiLoginPagerTest.findText(a.getWindow().getDecorView(), text);
    }

    /**
     * performClick returns true only when a click listener ran, so a matching TextView without one
     * returns false and the parent goes on to the next sibling.
     */
    static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (click(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
