/*
 * Robolectric tests for the course search pager. Each test logs in through AppEnv, builds the
 * pager with setup(), fills menu_search and taps menu_operator. It then waits for the grid, the
 * empty view or a dialog. Requests are checked against the strings recorded in
 * AppEnv.backend().received. Every test ends by taking its controller through pause, stop and
 * destroy.
 */
package com.ralrano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;
import com.ralrano.oem.ui.HUAWEI_CourseDetailPager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Course search from the home: a keyword lists matching courses, a tap opens one; an empty keyword is refused. */
@RunWith(RobolectricTestRunner.class)
public class HUAWEI_MainSearchPagerTest {

    @Test
    public void keywordListsMatchingCoursesAndTapOpensOne() throws Exception {
        AppEnv.login("test01", "secret01");
        ActivityController<HUAWEI_MainSearchPager> controller = Robolectric.buildActivity(HUAWEI_MainSearchPager.class).setup();
        HUAWEI_MainSearchPager pager = controller.get();
        ((EditText) pager.findViewById(R.id.menu_search)).setText("routing");
        pager.findViewById(R.id.menu_operator).performClick();
        GridView grid = (GridView) pager.findViewById(R.id.grid_view);
        // Results arrive asynchronously, so the test waits until "routing" has matched exactly two
        // courses before it reads item 0 as a JSONObject.
        AppEnv.waitUntil(() -> grid.getAdapter().getCount() == 2);
        assertEquals("Routing basics", ((JSONObject) grid.getAdapter().getItem(0)).optString("name"));

        grid.performItemClick(null, 0, 0);
        // peekNextStartedActivity leaves the intent queued, so the wait does not consume the
        // intent that getNextStartedActivity reads next.
        AppEnv.waitUntil(() -> shadowOf(pager).peekNextStartedActivity() != null);
        Intent course = shadowOf(pager).getNextStartedActivity();
        assertEquals(HUAWEI_CourseDetailPager.class.getName(), course.getComponent().getClassName());
        // The course id travels as a string, next to a task id that must not be empty and the name
        // shown in the grid.
        assertEquals("301", course.getStringExtra("course_id"));
        assertFalse(course.getStringExtra("task_id").isEmpty());
        assertEquals("Routing basics", course.getStringExtra("course_name"));
        controller.pause().stop().destroy();
    }

    @Test
    public void keywordWithoutMatchShowsNoData() throws Exception {
        AppEnv.login("test01", "secret01");
        ActivityController<HUAWEI_MainSearchPager> controller = Robolectric.buildActivity(HUAWEI_MainSearchPager.class).setup();
        HUAWEI_MainSearchPager pager = controller.get();
        ((EditText) pager.findViewById(R.id.menu_search)).setText("zebra");
        pager.findViewById(R.id.menu_operator).performClick();
        TextView empty = (TextView) pager.findViewById(R.id.empty_view);
        // A keyword with no match makes the empty view visible with the no-data text, while the
        // grid adapter holds zero items.
        AppEnv.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(pager.getString(R.string.public_course_no_data), empty.getText().toString());
        assertEquals(0, ((GridView) pager.findViewById(R.id.grid_view)).getAdapter().getCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void emptyKeywordShowsMessageAndSendsNothing() throws Exception {
        AppEnv.login("test01", "secret01");
        // Cleared before the pager is built, so the check at the end sees only requests made
        // during this test.
        AppEnv.backend().received.clear();
        ActivityController<HUAWEI_MainSearchPager> controller = Robolectric.buildActivity(HUAWEI_MainSearchPager.class).setup();
        HUAWEI_MainSearchPager pager = controller.get();
        // No text is typed, so menu_search keeps its empty initial content when the search is
        // tapped.
        pager.findViewById(R.id.menu_operator).performClick();
        assertTrue(MPSHuaWeiLoginPagerTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                pager.getString(R.string.huawei_search_empty_input)));
        // No "GET course/" entry means the empty keyword was refused before any search request was
        // sent.
        assertFalse(AppEnv.backend().received.contains("GET course/"));
        controller.pause().stop().destroy();
    }
}
