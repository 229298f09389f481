/*
 * Robolectric tests for the main pager: permission-gated side-menu sections, Back handling, the
 * menu's web pages, the home with its news carousel and tiles, and the settings list. open logs a
 * user in, builds the pager into the static controller and waits until the TSKQUE permission is
 * held; tearDown destroys that controller after each test. tapMenu sleeps past the double-tap
 * guard, clicks inside the fragment tagged MPSHuaWeiMenuFragment and idles the main looper. shown
 * then finds fragments by tag. confirm and find tap dialog buttons by their text.
 */
package com.ralrano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.galnotec.cache.ACache;
import com.android.gikoomlp.phone.data.DataHandler;
import com.android.gikoomlp.phone.util.Tools;
import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;
import com.ralrano.common.LoginTools;
import com.ralrano.common.Preferences;
import com.ralrano.oem.ui.HUAWEI_DetailPager;
import com.ralrano.oem.ui.fragments.HUAWEI_PermissionFragment;
import com.ralrano.oem.ui.fragments.HUAWEI_SettingFragment;
import com.ralrano.oem.ui.fragments.HUAWEI_WebViewFragment;
import com.ralrano.ui.fragments.MPSHuaWeiMainFragment;
import com.ralrano.ui.fragments.MPSHuaWeiTaskChoiceFragment;

import galnotec.core.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ralrano.core.slidingmenu.lib.SlidingMenu;

/** The main pager: side menu with its permission checks, Back, the menu's web pages, the home and the settings. */
@RunWith(RobolectricTestRunner.class)
public class MPSHuaWeiMainPagerTest {

    /**
     * Static so the static open helper can set it; every test here calls open, so tearDown finds a
     * controller to destroy.
     */
    private static ActivityController<MPSHuaWeiMainPager> controller;

    @Before
    public void setUp() {
        // Emptied so the request checks see only this test's traffic.
        AppEnv.backend().received.clear();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void menuOpensPermittedSectionsAndPermissionPageOtherwise() throws Exception {
        // test02 holds the permission for the layout_wdrw section but not for layout_zxgkk, so the
        // two taps reach different fragments.
        MPSHuaWeiMainPager pager = open("test02", "secret02");
        SlidingMenu menu = (SlidingMenu) pager.findViewById(R.id.sliding_menu);
        menu.toggle();
        tapMenu(pager, R.id.layout_wdrw);
        assertTrue(shown(pager, MPSHuaWeiTaskChoiceFragment.TAG).isVisible());
        // Choosing a section also closes the side menu.
        assertFalse(menu.isMenuShowing());

        tapMenu(pager, R.id.layout_zxgkk);
        // A section without permission shows the permission fragment, titled with that section's
        // name; the fragment shown before it is hidden.
        Fragment denied = shown(pager, HUAWEI_PermissionFragment.TAG);
        assertEquals(pager.getString(R.string.menu_sub_zxgkk),
                ((TextView) denied.getView().findViewById(R.id.menu_title)).getText().toString());
        assertFalse(shown(pager, MPSHuaWeiTaskChoiceFragment.TAG).isVisible());
    }

    @Test
    public void menuQueryPagesLoadTheUsersAddress() throws Exception {
        MPSHuaWeiMainPager pager = open("test01", "secret01");
        tapMenu(pager, R.id.layout_shcchx);
        Fragment web = shown(pager, HUAWEI_WebViewFragment.TAG);
        WebView view = (WebView) web.getView().findViewById(ralrano.core.R.id.webview);
        // The whole address, query included, must equal the expected string for test01.
        assertEquals("http://courses.example/eclass/APPInterface/InformationQuery?MC=UHJvZHVjdFN1cHBvcnQ=&Auth=dGVzdDAx",
                shadowOf(view).getLastLoadedUrl());

        shadowOf(view).setCanGoBack(true); // a link followed in the page
        // With the webview able to go back, web_goback calls goBack on it exactly once.
        web.getView().findViewById(R.id.web_goback).performClick();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
    }

    @Test
    public void backClosesMenuThenAsksToExit() throws Exception {
        MPSHuaWeiMainPager pager = open("test01", "secret01");
        SlidingMenu menu = (SlidingMenu) pager.findViewById(R.id.sliding_menu);
        menu.toggle();
        // With the menu open, the first Back only closes it and shows no dialog.
        pressBack(pager);
        assertFalse(menu.isMenuShowing());
        assertNull(ShadowDialog.getLatestDialog());

        // With the menu closed, Back shows the exit confirmation with login_out_message, and the
        // pager keeps running while the dialog waits for an answer.
        pressBack(pager);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(MPSHuaWeiLoginPagerTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                pager.getString(ralrano.core.R.string.login_out_message)));
        assertFalse(pager.isFinishing());
    }

    @Test
    public void homeShowsNewsAndTilesOpenTheirPages() throws Exception {
        MPSHuaWeiMainPager pager = open("test01", "secret01");
        TextView title = (TextView) pager.findViewById(R.id.news_title);
        // The news load asynchronously, so the test waits for the headline before it inspects the
        // carousel.
        AppEnv.waitUntil(() -> "Exam centre moves online".contentEquals(title.getText()));
        ViewPager carousel = (ViewPager) pager.findViewById(R.id.scroll_view_pager);
        assertEquals(2, carousel.getAdapter().getCount());
        // The fetched news are cached, both items, under a key that ends in the language, here
        // _en.
        assertEquals(2, ACache.get(pager).getAsJSONArray("huawei_news_cache_en").length());
        // Tapping carousel page 0 opens the news detail with that item's id as an int extra.
        carousel.getChildAt(0).performClick();
        Intent news = shadowOf(pager).getNextStartedActivity();
        assertEquals(NewsDetailPager.class.getName(), news.getComponent().getClassName());
        assertEquals(702, news.getIntExtra("news_id", 0));

        View home = pager.getSupportFragmentManager().findFragmentByTag(MPSHuaWeiMainFragment.TAG).getView();
        home.findViewById(R.id.menu_xxgj).performClick();
        // After menu_xxgj is tapped, the layout_wdrw tile is gone from the home.
        assertEquals(View.GONE, home.findViewById(R.id.layout_wdrw).getVisibility());
        Thread.sleep(510); // past the 500 ms double-tap guard
        home.findViewById(R.id.layout_mlchx).performClick();
        Intent page = shadowOf(pager).getNextStartedActivity();
        assertEquals(HUAWEI_DetailPager.class.getName(), page.getComponent().getClassName());
        // For test01, layout_mlchx opens the detail pager with page_type 6 and has_permission
        // true.
        assertEquals(6, page.getIntExtra("page_type", 0));
        assertTrue(page.getBooleanExtra("has_permission", false));

        // Cleared so that the wait below can only be met by a news request from the
        // pull-to-refresh.
        AppEnv.backend().received.clear();
        ((PullToRefreshScrollView) home.findViewById(R.id.pull_to_refresh_scroll)).setRefreshing();
        AppEnv.waitUntil(() -> AppEnv.backend().received.contains("GET news/"));
    }

    @Test
    public void carouselScrollsAgainWhenNewsArriveAfterOneCachedItem() throws Exception {
        // One news item is cached before the pager opens, so the carousel starts with one page and
        // grows to two when the fetched news arrive.
        ACache.get(RuntimeEnvironment.getApplication()).put("huawei_news_cache_en",
                new JSONArray().put(new JSONObject().put("id", 701).put("name", "Spring product training opens")));
        MPSHuaWeiMainPager pager = open("test01", "secret01");
        ViewPager carousel = (ViewPager) pager.findViewById(R.id.scroll_view_pager);
        AppEnv.waitUntil(() -> carousel.getAdapter().getCount() == 2);
        // Six seconds of main-looper time let the carousel's timed scroll run; reaching page 1
        // shows that scrolling works after starting from a single page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, carousel.getCurrentItem());
    }

    @Test
    @Config(qualifiers = "zh")
    public void homeShowsTheNewsOfTheUsersLanguage() throws Exception {
        MPSHuaWeiMainPager pager = open("test01", "secret01");
        TextView title = (TextView) pager.findViewById(R.id.news_title);
        AppEnv.waitUntil(() -> "新课程上线".contentEquals(title.getText()));
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.scroll_view_pager)).getAdapter().getCount());
        assertEquals(View.GONE, pager.findViewById(R.id.news_indicator).getVisibility());
        assertEquals(1, ACache.get(pager).getAsJSONArray("huawei_news_cache_zh").length());
    }

    @Test
    public void settingsSwitchesClearCacheAndLogOut() throws Exception {
        MPSHuaWeiMainPager pager = open("test01", "secret01");
        // Kept to prove that clearing the cache leaves the user signed in.
        String token = Preferences.getString("token", "");
        tapMenu(pager, R.id.menu_setting);
        View settings = shown(pager, HUAWEI_SettingFragment.TAG).getView();
        ListView list = (ListView) settings.findViewById(R.id.setting_list);
        // Rows 2 and 3 are tapped once each from their initial state, which stores "1" in
        // can_download and can_push.
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 3, 3);
        assertEquals("1", Preferences.getString("can_download", ""));
        assertEquals("1", Preferences.getString("can_push", ""));
        TextView storage = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.setting_desc);
        // Row 0 describes storage as two whole numbers of gigabytes, e.g. 3G/32G.
        assertTrue(storage.getText().toString().matches("\\d+G/\\d+G"));

        // A file in the app's file folder and a download_table row with fvid 601 give the cache
        // clear something to remove.
        File kept = new File(Tools.getFile(), "notes.pdf");
        assertTrue(kept.createNewFile());
        ContentValues row = new ContentValues();
        row.put("fvid", "601");
        DataHandler.insert(pager, "download_table", row);
        // Row 1 asks to clear the cache; idling lets the confirmation dialog appear before confirm
        // searches it.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        confirm(pager, ralrano.core.R.string.dialog_btn_confirm);
        assertFalse(kept.exists());
        assertFalse(DataHandler.isValueExits(pager, null, "download_table"));
        assertEquals(token, Preferences.getString("token", "")); // still signed in
        // The success toast is checked only after three seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(pager.getString(ralrano.core.R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());

        // Logging out posts user/logout/, finishes the pager, starts the login pager with
        // if_login_out true, empties the token and drops TSKQUE.
        settings.findViewById(R.id.menu_logout).performClick();
        confirm(pager, ralrano.core.R.string.dialog_btn_confirm);
        AppEnv.waitUntil(pager::isFinishing);
        assertTrue(AppEnv.backend().received.contains("POST user/logout/"));
        Intent login = shadowOf(pager).getNextStartedActivity();
        assertEquals(MPSHuaWeiLoginPager.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("if_login_out", false));
        assertEquals("", Preferences.getString("token", ""));
        assertFalse(LoginTools.checkUserPermissions("TSKQUE"));
    }

    /** Taps the button of the latest dialog that shows the given text. */
    static void confirm(android.app.Activity activity, int text) {
        // The latest dialog is searched for a TextView that shows the resource text; a Button
        // matches too, since it extends TextView.
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(text));
        assertNotNull(button);
        button.performClick();
        // Idled so that work the click posts to the main looper runs before the caller checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first like findText, but it returns the first matching view itself, or null when
     * nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A returning user on the main pager, with the permissions fetched. */
    static MPSHuaWeiMainPager open(String user, String password) throws Exception {
        AppEnv.login(user, password);
        controller = Robolectric.buildActivity(MPSHuaWeiMainPager.class).setup();
        MPSHuaWeiMainPager pager = controller.get();
        // Waiting until TSKQUE is held lets the tests' permission checks see the fetched
        // permissions rather than an empty set.
        AppEnv.waitUntil(() -> LoginTools.checkUserPermissions("TSKQUE"));
        return pager;
    }

    private static void pressBack(MPSHuaWeiMainPager pager) {
        // Both the down and the up event are sent, then the looper is idled so the pager's
        // reaction is done before the check.
        pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapMenu(MPSHuaWeiMainPager pager, int id) throws InterruptedException {
        Thread.sleep(510); // past the 500 ms double-tap guard
        // The menu fragment is looked up by its literal tag on every call, so its current view is
        // the one clicked.
        pager.getSupportFragmentManager().findFragmentByTag("MPSHuaWeiMenuFragment").getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(MPSHuaWeiMainPager pager, String tag) {
        Fragment f = pager.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the failure message, so a failure names the fragment that was not found.
        assertNotNull(tag, f);
        return f;
    }
}
