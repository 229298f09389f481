/*
 * Adds HUAWEI_CourseLibFragment to a plain FragmentActivity and checks the library's search,
 * course opening, categories and paging. Each test logs in as test01 first. The first test follows
 * a searched course into HUAWEI_LibCourseDetail and its first section into ActivityVideoPlayer,
 * checking the purchase request. Another test stores categories under the account name and sets a
 * refused token, so the category grid must show the stored entry. The remaining tests pick a
 * sub-category, or drag up at the end of the grid to load three more courses.
 */
package com.ralrano.oem.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.galnotec.phone.ActivityVideoPlayer;
import com.galnotec.phone.huawei.R;
import com.android.gikoomlp.phone.entity.CategoryEntity.Children;
import com.android.gikoomlp.phone.entity.CategoryEntity.Result;
import com.ralrano.AppEnv;
import com.ralrano.common.Preferences;
import com.ralrano.oem.ui.HUAWEI_LibCourseDetail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import galnotec.core.pulltorefresh.library.PullToRefreshGridView;

/** The course library of the generic main pager's menu: search, open a course, choose it on the first section, load more. */
@RunWith(RobolectricTestRunner.class)
public class HUAWEI_CourseLibFragmentTest {

    @Test
    public void searchOpenCourseAndChooseItOnFirstSection() throws Exception {
        AppEnv.login("test01", "secret01");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HUAWEI_CourseLibFragment lib = open(host);
        GridView grid = ((PullToRefreshGridView) lib.getView().findViewById(R.id.course_grid_view)).getRefreshableView();
        // The first page holds five courses.
        AppEnv.waitUntil(() -> grid.getAdapter().getCount() == 5);

        EditText search = (EditText) lib.getView().findViewById(R.id.search_et);
        search.setText("cloud");
        // onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key; the two results
        // replace the five courses.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppEnv.waitUntil(() -> grid.getAdapter().getCount() == 2);
        assertEquals("Cloud storage", ((JSONObject) grid.getAdapter().getItem(0)).optString("name"));

        // Opening the first result starts HUAWEI_LibCourseDetail for course 304 with
        // from_course_lib set to true.
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(HUAWEI_LibCourseDetail.class.getName(), open.getComponent().getClassName());
        assertEquals("304", open.getStringExtra("course_id"));
        assertTrue(open.getBooleanExtra("from_course_lib", false));

        HUAWEI_LibCourseDetail detail = Robolectric.buildActivity(HUAWEI_LibCourseDetail.class, open).setup().get();
        ListView sections = (ListView) detail.findViewById(R.id.frame_list);
        // The course has one section; clicking it starts the player and sends the purchase POST.
        AppEnv.waitUntil(() -> sections.getAdapter() != null && sections.getAdapter().getCount() == 1);
        sections.performItemClick(null, 0, 0);
        // The player starts after asynchronous work, so it is polled with peek, which leaves the
        // intent for getNextStartedActivity to take.
        AppEnv.waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityVideoPlayer.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("video_url").endsWith("/media/objects.mp4"));
        assertTrue(AppEnv.backend().received.contains("POST trade/course/purchase/"));
    }

    @Test
    public void categoriesKeptFromTheLastVisitShowWhenTheServerRefuses() throws Exception {
        AppEnv.login("test01", "secret01");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The key is the account name test01, and commit writes synchronously, so the entry is
        // stored before the fragment is added. It holds one category, Networking, with no
        // children.
        host.getSharedPreferences("custom_pref_type_name", 0).edit()
                .putString("test01", "{\"results\":[{\"id\":31,\"name\":\"Networking\",\"children\":[]}]}").commit();
        // The token is replaced after login, so the category request is refused.
        Preferences.putString("token", "expired");
        HUAWEI_CourseLibFragment lib = open(host);
        // The category request must have been made before the type grid is opened.
        AppEnv.waitUntil(() -> AppEnv.backend().received.contains("GET course/category/"));
        lib.getView().findViewById(R.id.course_type).performClick();
        AppEnv.waitUntil(() -> lib.getView().findViewById(R.id.course_type_grid) != null);
        GridView types = (GridView) lib.getView().findViewById(R.id.course_type_grid);
        // Two entries: the stored Networking sits at index 1, and one other entry takes index 0.
        AppEnv.waitUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
        assertEquals("Networking", ((Result) types.getAdapter().getItem(1)).getName());
    }

    @Test
    public void subCategoryListsTheCoursesFiledUnderIt() throws Exception {
        AppEnv.login("test01", "secret01");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HUAWEI_CourseLibFragment lib = open(host);
        GridView grid = ((PullToRefreshGridView) lib.getView().findViewById(R.id.course_grid_view)).getRefreshableView();
        AppEnv.waitUntil(() -> grid.getAdapter().getCount() == 5);
        lib.getView().findViewById(R.id.course_type).performClick();
        AppEnv.waitUntil(() -> lib.getView().findViewById(R.id.course_type_grid) != null);
        GridView types = (GridView) lib.getView().findViewById(R.id.course_type_grid);
        // With the server answering, the type grid holds four entries.
        AppEnv.waitUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 4);
        types.performItemClick(null, 1, 1); // Networking: its sub-categories pop up
        // Sub-categories appear in a popup window, found as the latest popup on the application's
        // shadow.
        ListView children = (ListView) shadowOf(host.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.category_pop_list);
        assertEquals("Routing", ((Children) children.getAdapter().getItem(0)).getName());
        children.performItemClick(null, 0, 0);
        // Choosing Routing narrows the grid from five courses to two.
        AppEnv.waitUntil(() -> grid.getAdapter().getCount() == 2);
        assertEquals("Routing basics", ((JSONObject) grid.getAdapter().getItem(0)).optString("name"));
    }

    @Test
    public void pullingUpAtTheEndLoadsTheNextPage() throws Exception {
        AppEnv.login("test01", "secret01");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PullToRefreshGridView pull = (PullToRefreshGridView) open(host).getView().findViewById(R.id.course_grid_view);
        GridView grid = pull.getRefreshableView();
        AppEnv.waitUntil(() -> grid.getAdapter().getCount() == 5);
        // Selecting item 4 moves the grid to its last course, and idling lets that layout happen
        // before the drag.
        grid.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        // The gesture is a press at y 360, then 18 moves in 20-pixel steps from 340 to 0, then a
        // release at 0: a 360-pixel upward drag at the end of the grid.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 360, 0));
        for (int y = 340; y >= 0; y -= 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 0, 0));
        // The next page adds three courses, eight in all, with Safe Handling Basics last at index
        // 7.
        AppEnv.waitUntil(() -> grid.getAdapter().getCount() == 8);
        assertEquals("Safe Handling Basics", ((JSONObject) grid.getAdapter().getItem(7)).optString("name"));
    }

    /** The fragment as the menu adds it. */
    private static HUAWEI_CourseLibFragment open(FragmentActivity host) {
        HUAWEI_CourseLibFragment lib = new HUAWEI_CourseLibFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lib, HUAWEI_CourseLibFragment.TAG).commit();
        AppEnv.waitUntil(() -> lib.getView() != null);
        return lib;
    }
}
