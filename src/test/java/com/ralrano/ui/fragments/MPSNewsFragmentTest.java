package com.ralrano.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.galnotec.phone.fragment.MetroDefaultFragment;
import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;
import com.ralrano.common.Preferences;
import com.ralrano.ui.MPSMainPager;
import com.ralrano.ui.NewsDetailPager;

import galnotec.core.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** News list with its headlines, and the TEI score, as the generic main pager opens them. */
@RunWith(RobolectricTestRunner.class)
public class MPSNewsFragmentTest {

    @Test
    public void newsListShowsHeadlinesAndOpensDetail() throws Exception {
        AppEnv.login("test01", "secret01");
        MPSMainPager pager = Robolectric.buildActivity(MPSMainPager.class).setup().get();
        pager.findViewById(R.id.menu_news).performClick();
        AppEnv.waitUntil(() -> pager.findViewById(R.id.pull_refresh_listview) != null);
        ListView list = ((PullToRefreshListView) pager.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        TextView headline = (TextView) pager.findViewById(R.id.header_title);
        AppEnv.waitUntil(() -> "New learning year".contentEquals(headline.getText()));
        int first = list.getHeaderViewsCount();
        assertEquals(first + 2 + list.getFooterViewsCount(), list.getCount());
        list.getAdapter().getView(first, null, list).findViewById(R.id.rl).performClick();
        Intent detail = shadowOf(pager).getNextStartedActivity();
        assertEquals(NewsDetailPager.class.getName(), detail.getComponent().getClassName());
        assertEquals(703, detail.getIntExtra("news_id", 0));
        assertEquals("Office move", detail.getStringExtra("news_title"));
    }

    @Test
    public void teiShowsScoreAndRanksFromMetroHome() throws Exception {
        AppEnv.login("test02", "secret02");
        Preferences.putBoolean("is_metro_style", true);
        MPSMainPager pager = Robolectric.buildActivity(MPSMainPager.class).setup().get();
        AppEnv.waitUntil(() -> pager.getSupportFragmentManager().findFragmentByTag(MetroDefaultFragment.TAG) != null);
        pager.findViewById(R.id.metro_default_header).performClick();
        AppEnv.waitUntil(() -> pager.findViewById(R.id.tei_count) != null
                && "65".contentEquals(((TextView) pager.findViewById(R.id.tei_count)).getText()));
        assertEquals("2", ((TextView) pager.findViewById(R.id.company_num)).getText().toString());
    }
}
