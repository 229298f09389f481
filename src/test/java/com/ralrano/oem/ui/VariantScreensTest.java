/*
 * Places three variant fragments into MPSMainPager's content and checks what each shows or opens.
 * The main helper builds the pager in metro style for test01. The show helper swaps a fragment in
 * through switchContent and waits for its view. tearDown closes the main screen after every test.
 * The YIXIN test chains on: it builds YIXIN_TaskActivity from the intent its category list started
 * and checks that activity's plan list.
 */
package com.ralrano.oem.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.gikoomlp.phone.entity.LearnRecordEntity;
import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;
import com.ralrano.ui.MPSMainPagerTest;
import com.ralrano.common.Preferences;
import com.ralrano.oem.ui.fragments.FORNET_PluginFragment;
import com.ralrano.oem.ui.fragments.MIDH_TEIFragment;
import com.ralrano.oem.ui.fragments.YIXIN_TaskCategoryFragment;
import com.ralrano.ui.MPSMainPager;

import galnotec.core.pulltorefresh.library.PullToRefreshExpandableListView;
import galnotec.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The YIXIN, FORNET and MIDH pages, as the main screen's menu puts them in its content. */
@RunWith(RobolectricTestRunner.class)
public class VariantScreensTest {

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so each test's main screen is closed
        // through MPSMainPagerTest.closeMain.
        MPSMainPagerTest.closeMain();
    }

    @Test
    public void yixinCategoryOpensItsPlans() throws Exception {
        MPSMainPager main = main();
        Fragment f = show(main, new YIXIN_TaskCategoryFragment(), YIXIN_TaskCategoryFragment.TAG);
        ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.category_list)).getRefreshableView();
        AppEnv.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        // List positions count header views first, so the second data item sits at
        // getHeaderViewsCount() + 1; with one header that is position 2.
        int pos = list.getHeaderViewsCount() + 1;
        assertEquals("Product", ((JSONObject) list.getItemAtPosition(pos)).optString("name"));
        // The clicked row is a real view built by the adapter for that position.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("Product", open.getStringExtra("category_type"));
        // A refresh the server refuses still ends.
        PullToRefreshListView pull = (PullToRefreshListView) f.getView().findViewById(R.id.category_list);
        // The token is saved, replaced by one the server refuses for a single refresh, and
        // restored, so the task activity below requests with the valid token.
        String token = Preferences.getString("token", "");
        Preferences.putString("token", "expired");
        pull.setRefreshing(false);
        // The test passes only if the refresh ends even though the request was refused.
        AppEnv.waitUntil(() -> !pull.isRefreshing());
        Preferences.putString("token", token);

        // Built from the captured intent, the activity receives category_type Product.
        YIXIN_TaskActivity tasks = Robolectric.buildActivity(YIXIN_TaskActivity.class, open).setup().get();
        AppEnv.waitUntil(() -> AppEnv.backend().received.contains("GET notification/learner/usertask/ongoing-plan/"));
        ExpandableListView plans = ((PullToRefreshExpandableListView) tasks.findViewById(R.id.home_list)).getRefreshableView();
        // A group count of 1 means one ongoing plan was listed.
        AppEnv.waitUntil(() -> plans.getExpandableListAdapter() != null && plans.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("Product plan", ((LearnRecordEntity.Results) plans.getExpandableListAdapter().getGroup(0)).getTitle());
    }

    @Test
    public void fornetTileOpensOrdersWithToken() throws Exception {
        MPSMainPager main = main();
        Fragment f = show(main, new FORNET_PluginFragment(), "plugin");
        f.getView().findViewById(R.id.order_img).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        FORNET_PluginActivity orders = Robolectric.buildActivity(FORNET_PluginActivity.class, open).setup().get();
        String url = shadowOf((WebView) orders.findViewById(R.id.plugin_list)).getLastLoadedUrl();
        // The orders address carries the current token read from Preferences.
        assertEquals("https://orders.vendor.example/?token=" + Preferences.getString("token", ""), url);
    }

    @Test
    public void midhShowsCreditsRanksAndRanking() throws Exception {
        MPSMainPager main = main();
        Fragment f = show(main, new MIDH_TEIFragment(), "midh_tei");
        ListView list = (ListView) f.getView().findViewById(R.id.info_list);
        TextView credit = (TextView) list.findViewById(R.id.credit_txt);
        // The credit text ends in 120 once loaded, which also means the rank text below has
        // arrived.
        AppEnv.waitUntil(() -> credit.getText().toString().endsWith("120"));
        assertTrue(((TextView) list.findViewById(R.id.credit_order)).getText().toString().endsWith("2"));
        // The colon in the expected text is a fullwidth character, and the match must be exact.
        assertEquals("TEI：82", ((TextView) list.findViewById(R.id.tei_txt)).getText().toString());
        // The adapter count includes header views, so three data rows plus the headers.
        assertEquals(3 + list.getHeaderViewsCount(), list.getAdapter().getCount());
    }

    /** The main screen in metro style (as MIDH sets it), which the menu's pages replace. */
    private static MPSMainPager main() throws Exception {
        return MPSMainPagerTest.main("test01", true);
    }

    /**
     * switchContent's change appears asynchronously; waiting for getView ensures callers can look
     * up views inside the fragment.
     */
    private static Fragment show(MPSMainPager main, Fragment fragment, String tag) {
        main.switchContent(fragment, tag);
        AppEnv.waitUntil(() -> fragment.getView() != null);
        return fragment;
    }
}
