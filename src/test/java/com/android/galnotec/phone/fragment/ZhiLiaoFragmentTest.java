package com.android.galnotec.phone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.gikoomlp.phone.AirplaneObtainActivity;
import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;
import com.ralrano.common.Preferences;
import com.ralrano.ui.MPSMainPager;

import galnotec.core.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Zhiliao: the followed and all-planes lists from the side menu, and the metro home's search. */
@RunWith(RobolectricTestRunner.class)
public class ZhiLiaoFragmentTest {

    @Test
    public void mineAndFindListsOpenTheirPlanes() throws Exception {
        AppEnv.login("test01", "secret01");
        MPSMainPager pager = Robolectric.buildActivity(MPSMainPager.class).setup().get();
        pager.findViewById(R.id.menu_zhiliao).performClick();
        AppEnv.waitUntil(() -> pager.findViewById(R.id.mine_refresh_listview) != null);
        ListView mine = ((PullToRefreshListView) pager.findViewById(R.id.mine_refresh_listview)).getRefreshableView();
        ListView find = ((PullToRefreshListView) pager.findViewById(R.id.find_refresh_listview)).getRefreshableView();
        AppEnv.waitUntil(() -> rows(mine) == 1);
        pager.findViewById(R.id.find_switch_btn).performClick();
        AppEnv.waitUntil(() -> rows(find) == 3);
        find.performItemClick(null, find.getHeaderViewsCount() + 2, 0);
        Intent open = shadowOf(pager).getNextStartedActivity();
        assertEquals(AirplaneObtainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(false, open.getBooleanExtra("from_zhiliao_mine_action", true));
    }

    @Test
    public void metroSearchFindsPlanesAndVoiceFillsTheBox() throws Exception {
        AppEnv.login("test01", "secret01");
        Preferences.putBoolean("is_metro_style", true);
        MPSMainPager pager = Robolectric.buildActivity(MPSMainPager.class).setup().get();
        AppEnv.waitUntil(() -> pager.findViewById(R.id.metro_zhiliao_ll) != null);
        pager.findViewById(R.id.metro_zhiliao_ll).performClick();
        EditText input = (EditText) pager.findViewById(R.id.metro_search_input);
        pager.findViewById(R.id.metro_search_microphone).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("course", input.getText().toString().trim());
        input.setText("safety");
        pager.findViewById(R.id.metro_search_go).performClick();
        PopupWindow window = shadowOf(pager.getApplication()).getLatestPopupWindow();
        ListView results = (ListView) window.getContentView().findViewById(R.id.zhiliao_search_list);
        AppEnv.waitUntil(() -> results.getCount() == 1);
        assertTrue(AppEnv.backend().received.contains("GET social/plane/"));
    }

    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
