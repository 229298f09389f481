package com.ralrano.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.android.gikoomlp.phone.entity.LearnRecordEntity;
import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;
import com.ralrano.common.LoginTools;
import com.ralrano.ui.MPSHuaWeiMainPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** My tasks, as the side menu opens it: plans listed, expanded, items opened by type. */
@RunWith(RobolectricTestRunner.class)
public class MPSHuaWeiTaskFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.login("test01", "secret01");
        AppEnv.backend().received.clear();
    }

    @Test
    public void menuOpensPlansAndExpandsOne() {
        ExpandableListView list = openTasks();
        AppEnv.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        LearnRecordEntity.Results first = (LearnRecordEntity.Results) list.getExpandableListAdapter().getGroup(0);
        assertEquals("New starter plan", first.getTitle());
        assertTrue(list.expandGroup(0));
        assertEquals(6, list.getExpandableListAdapter().getChildrenCount(0));
    }

    static ExpandableListView openTasks() {
        MPSHuaWeiMainPager main = Robolectric.buildActivity(MPSHuaWeiMainPager.class).setup().get();
        AppEnv.waitUntil(() -> LoginTools.checkUserPermissions("TSKQUE"));
        main.onClick(main.findViewById(R.id.layout_wdrw));
        AppEnv.waitUntil(() -> find(main.getWindow().getDecorView(), ExpandableListView.class) != null);
        // the first load starts 300 ms after the list shows
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return find(main.getWindow().getDecorView(), ExpandableListView.class);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
