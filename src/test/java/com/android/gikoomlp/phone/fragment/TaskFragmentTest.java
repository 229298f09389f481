package com.android.gikoomlp.phone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.gikoomlp.phone.CourseDetailActivity;
import com.android.gikoomlp.phone.entity.LearnRecordEntity;
import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;
import com.ralrano.ui.MPSMainPager;

import java.util.ArrayList;
import java.util.List;

import galnotec.core.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The task centre and the history, as the generic main pager shows them. */
@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {

    @Test
    public void taskCentreFiltersByFormAndCategoryAndOpensACourse() throws Exception {
        AppEnv.login("test01", "secret01");
        MPSMainPager pager = Robolectric.buildActivity(MPSMainPager.class).setup().get();
        ExpandableListView list = ((PullToRefreshExpandableListView) pager.findViewById(R.id.home_list)).getRefreshableView();
        AppEnv.waitUntil(() -> titles(list).size() == 2);
        TextView count = (TextView) pager.findViewById(R.id.menu_task_count);
        AppEnv.waitUntil(() -> "2".contentEquals(count.getText()));

        pager.findViewById(R.id.task_form).performClick();
        AppEnv.waitUntil(() -> pager.findViewById(R.id.research_btn) != null);
        pager.findViewById(R.id.research_btn).performClick();
        AppEnv.waitUntil(() -> titles(list).equals(List.of("Product plan")));

        GridView grid = (GridView) pager.findViewById(R.id.task_type_grid);
        AppEnv.waitUntil(() -> grid.getCount() == 3);
        grid.performItemClick(null, 2, 0);
        PopupWindow window = shadowOf(pager.getApplication()).getLatestPopupWindow();
        ListView children = (ListView) window.getContentView().findViewById(R.id.category_pop_list);
        assertEquals(1, children.getCount());
        grid.performItemClick(null, 1, 0);
        AppEnv.waitUntil(() -> titles(list).equals(List.of("Welcome plan")));

        list.expandGroup(0);
        AppEnv.waitUntil(() -> true);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Intent course = shadowOf(pager).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("301", course.getStringExtra("course_id"));
    }

    @Test
    public void orderedPlanOpensNoItemBeforeTheOneBeforeItIsDone() throws Exception {
        AppEnv.login("test01", "secret01");
        MPSMainPager pager = Robolectric.buildActivity(MPSMainPager.class).setup().get();
        ExpandableListView list = ((PullToRefreshExpandableListView) pager.findViewById(R.id.home_list)).getRefreshableView();
        AppEnv.waitUntil(() -> titles(list).contains("Product plan"));
        int group = titles(list).indexOf("Product plan");
        list.expandGroup(group);
        AppEnv.waitUntil(() -> true);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 1)), 0);
        assertEquals(pager.getString(ralrano.core.R.string.task_control_ture_worn), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pager).getNextStartedActivity());
    }

    @Test
    public void historyListsFinishedPlansAndOpensTheirCourses() throws Exception {
        AppEnv.login("test01", "secret01");
        MPSMainPager pager = Robolectric.buildActivity(MPSMainPager.class).setup().get();
        pager.findViewById(R.id.menu_history).performClick();
        AppEnv.waitUntil(() -> pager.findViewById(R.id.refreshExpandList) != null);
        ExpandableListView list = ((PullToRefreshExpandableListView) pager.findViewById(R.id.refreshExpandList)).getRefreshableView();
        AppEnv.waitUntil(() -> titles(list).equals(List.of("Onboarding plan")));
        list.expandGroup(0);
        AppEnv.waitUntil(() -> true);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Intent course = shadowOf(pager).getNextStartedActivity();
        assertEquals("303", course.getStringExtra("course_id"));
        assertTrue(course.getBooleanExtra("from_record", false));
    }

    public static List<String> titles(ExpandableListView list) {
        List<String> titles = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            titles.add(((LearnRecordEntity.Results) adapter.getGroup(i)).getTitle());
        }
        return titles;
    }
}
