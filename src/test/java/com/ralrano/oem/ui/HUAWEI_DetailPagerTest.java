/*
 * Opens the web-page activities and checks the address each one loads for the logged-in user.
 * HUAWEI_DetailPager receives page_type and has_permission through the page helper. With
 * permission it shows a web fragment loading the profile page; without it,
 * HUAWEI_PermissionFragment takes its place under the tile's title. In both cases the left menu
 * button finishes the activity. The loaded helper runs each of three query activities in turn and
 * returns the URL its web view loaded.
 */
package com.ralrano.oem.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.galnotec.phone.util.DESUtils;
import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;
import com.ralrano.oem.ui.fragments.HUAWEI_PermissionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web pages opened from the home and the query tiles: the address built from the user, and the permission page. */
@RunWith(RobolectricTestRunner.class)
public class HUAWEI_DetailPagerTest {

    @Test
    public void userCentreLoadsTheUsersProfileAndBackCloses() throws Exception {
        AppEnv.login("test01", "secret01");
        // Page type 10 with permission opens the user centre web page.
        HUAWEI_DetailPager pager = Robolectric.buildActivity(HUAWEI_DetailPager.class, page(10, true)).setup().get();
        Fragment web = pager.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        WebView view = (WebView) web.getView().findViewById(ralrano.core.R.id.webview);
        // The queryAccount value comes from DESUtils.getUserAuth, called after login, so the
        // expected URL follows whatever that method returns for test01; lang=en is appended after
        // it.
        assertEquals("http://courses.example/eclass/appInterface/profile?queryAccount=" + DESUtils.getUserAuth() + "&lang=en",
                shadowOf(view).getLastLoadedUrl());
        assertEquals(pager.getString(R.string.main_user_center), ((TextView) web.getView().findViewById(R.id.menu_title)).getText().toString());
        // menu_left acts as the back button and closes the screen.
        web.getView().findViewById(R.id.menu_left).performClick();
        assertTrue(pager.isFinishing());
    }

    @Test
    public void tileWithoutPermissionShowsPermissionPage() throws Exception {
        AppEnv.login("test02", "secret02");
        // Page type 3 without permission shows the permission fragment instead of a web page,
        // keeping the tile's own title.
        HUAWEI_DetailPager pager = Robolectric.buildActivity(HUAWEI_DetailPager.class, page(3, false)).setup().get();
        Fragment denied = pager.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(denied instanceof HUAWEI_PermissionFragment);
        assertEquals(pager.getString(R.string.menu_sub_zxgkk), ((TextView) denied.getView().findViewById(R.id.menu_title)).getText().toString());
        denied.getView().findViewById(R.id.menu_left).performClick();
        assertTrue(pager.isFinishing());
    }

    @Test
    public void queryScreensLoadTheUsersQueryPage() throws Exception {
        AppEnv.login("test01", "secret01");
        // The warning search loads from a different host than the order and product screens; each
        // screen has its own MC value, and all three share the same Auth value.
        assertEquals("http://elearning.example/eclass/APPInterface/InformationQuery?MC=d2FybmluZ3NlYXJjaA==&Auth=dGVzdDAx",
                loaded(HUAWEI_WarningSearchActivity.class));
        assertEquals("http://courses.example/eclass/APPInterface/InformationQuery?MC=b3JkZXJTZWFyY2g=&Auth=dGVzdDAx",
                loaded(HUAWEI_OrderSearchActivity.class));
        assertEquals("http://courses.example/eclass/APPInterface/InformationQuery?MC=cHJvZHVjdHN1cHBvcnQ=&Auth=dGVzdDAx",
                loaded(HUAWEI_ProductSurpportActivity.class));
    }

    /**
     * Builds the screen without extras and reads the URL from its product_lines web view. It then
     * clicks back, and isFinishing confirms that back closes the screen.
     */
    private static String loaded(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        String url = shadowOf((WebView) activity.findViewById(R.id.product_lines)).getLastLoadedUrl();
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        return url;
    }

    private static Intent page(int type, boolean permitted) {
        return new Intent(RuntimeEnvironment.getApplication(), HUAWEI_DetailPager.class)
                .putExtra("page_type", type).putExtra("has_permission", permitted);
    }
}
