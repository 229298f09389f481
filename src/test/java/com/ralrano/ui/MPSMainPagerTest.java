/*
 * Robolectric tests for the generic main pager and the screens reached from it: side menus,
 * profile editing, the metro home, the task centre, learning history, news and zhiliao planes.
 * main closes any pager the helper left open, logs in with an empty password, sets is_metro_style
 * and builds the pager into the static opened field, which tearDown closes. list unwraps lists
 * from their pull-to-refresh wrappers. titles reads expandable plans and openChild opens them.
 * visible counts a fragment as shown only when it is added, not hidden and has a view.
 */
package com.ralrano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.galnotec.phone.ChangePassWordActivity;
import com.android.galnotec.phone.EditUserInfoActivity;
import com.android.galnotec.phone.fragment.MetroDefaultFragment;
import com.android.gikoomlp.phone.AirplaneObtainActivity;
import com.android.gikoomlp.phone.CourseDetailActivity;
import com.android.gikoomlp.phone.adapter.LearnRecordAdapter;
import com.android.gikoomlp.phone.entity.LearnRecordEntity;
import com.android.gikoomlp.phone.fragment.LearnRecordFragment;
import com.android.gikoomlp.phone.fragment.TaskFragment;
import com.galnotec.phone.huawei.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrano.AppEnv;
import com.ralrano.common.Preferences;
import com.ralrano.listeners.OnMenuTabChangedListener;
import com.ralrano.ui.fragments.MPSMenuFragment;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The generic main pager: menus and profile, metro home with TEI and search, task centre, history, news, zhiliao. */
@RunWith(RobolectricTestRunner.class)
public class MPSMainPagerTest {

    @Test
    public void leftMenuSwitchesContentAndOpensProfile() throws Exception {
        // For test01 in list style, the task fragment comes first and the right-hand menu opens
        // there; on the history screen it does not.
        MPSMainPager pager = main("test01", false);
        AppEnv.waitUntil(() -> visible(pager, TaskFragment.TAG));
        assertTrue(rightMenuOpens(pager));
        pager.findViewById(R.id.menu_history).performClick();
        AppEnv.waitUntil(() -> visible(pager, LearnRecordFragment.TAG) && !visible(pager, TaskFragment.TAG));
        assertFalse(rightMenuOpens(pager));
        pager.findViewById(R.id.menu_headphoto_default).performClick();
        // The profile activity is built from the intent the head-photo tap started.
        EditUserInfoActivity profile = Robolectric.buildActivity(EditUserInfoActivity.class, shadowOf(pager).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) profile.findViewById(R.id.edit_user_list);
        AppEnv.waitUntil(() -> rows.getCount() > 6);
        // Row 4 edits the email in an alert dialog whose view is the EditText; an email already in
        // use shows edit_user_email_exist.
        rows.performItemClick(null, 4, 0);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText("finn@tenant21.example");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String taken = profile.getString(ralrano.core.R.string.edit_user_email_exist);
        AppEnv.waitUntil(() -> MPSLoginPagerTest.shown(profile, taken));
        rows.performItemClick(null, 4, 0);
        edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText("tess.t@tenant21.example");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A free email is saved and stored in Preferences under "email".
        AppEnv.waitUntil(() -> "tess.t@tenant21.example".equals(Preferences.getString("email", "")));
        rows.performItemClick(null, 2, 0);
        // Row 2 opens the password change screen.
        assertEquals(ChangePassWordActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recycledRecordRowOfAGroupInProgressShowsNoOldStatus() {
        // Group 0 is finished (status 3) and has an update time; group 1 is in progress (status 2)
        // and has none.
        List<LearnRecordEntity.Results> groups = new Gson().fromJson(
                "[{\"status\": 3, \"title\": \"Done\", \"last_update_time\": \"2026-03-01T10:00\"}, {\"status\": 2, \"title\": \"Going\"}]",
                new TypeToken<List<LearnRecordEntity.Results>>() {}.getType());
        LearnRecordAdapter adapter = new LearnRecordAdapter(RuntimeEnvironment.getApplication(), groups);
        // Built with no recycled view and no parent, the finished group's title starts with its
        // update date.
        View row = adapter.getGroupView(0, false, null, null);
        assertTrue(((TextView) row.findViewById(R.id.learn_parent_title)).getText().toString().startsWith("2026-03-01"));
        // Rebinding the same row for the in-progress group must clear the title and the status
        // image, so nothing from group 0 is left.
        adapter.getGroupView(1, false, row, null);
        assertEquals("", ((TextView) row.findViewById(R.id.learn_parent_title)).getText().toString());
        assertNull(((ImageView) row.findViewById(R.id.learn_parent_status_image)).getDrawable());
    }

    @Test
    public void menuTabOfAnotherScreenOpensThatScreen() throws Exception {
        MPSMainPager pager = main("test02", false);
        // For test02, the right-hand menu does not open on the first screen.
        assertFalse(rightMenuOpens(pager));
        ((OnMenuTabChangedListener) MPSMenuFragment.listeners.getListener()).changeMenuTab(LearnRecordFragment.TAG);
        AppEnv.waitUntil(() -> visible(pager, LearnRecordFragment.TAG));
        assertTrue(pager.getSupportFragmentManager().findFragmentByTag(LearnRecordFragment.TAG) instanceof LearnRecordFragment);
    }

    @Test
    public void metroHomeLeadsToTasksAndTeiAndSearchesPlanes() throws Exception {
        // gen01 with is_metro_style true gets the metro home.
        MPSMainPager pager = main("gen01", true);
        TextView tasks = (TextView) pager.findViewById(R.id.metro_task_des);
        // The home counts as ready once the TEI value 82 is stored and the task description
        // includes the count 2.
        AppEnv.waitUntil(() -> "82".equals(Preferences.getString("tei", "")) && tasks.getText().toString().contains("2"));
        pager.findViewById(R.id.metro_task_ll).performClick();
        AppEnv.waitUntil(() -> visible(pager, TaskFragment.TAG) && !visible(pager, MetroDefaultFragment.TAG));
        Fragment task = pager.getSupportFragmentManager().findFragmentByTag(TaskFragment.TAG);
        // menu_left in the task fragment returns to the metro home and hides the task fragment.
        task.getView().findViewById(R.id.menu_left).performClick();
        AppEnv.waitUntil(() -> visible(pager, MetroDefaultFragment.TAG) && !visible(pager, TaskFragment.TAG));

        pager.findViewById(R.id.metro_zhiliao_ll).performClick();
        EditText input = (EditText) pager.findViewById(R.id.metro_search_input);
        pager.findViewById(R.id.metro_search_microphone).performClick();
        // Two seconds of looper time let the microphone fill the input with "course".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("course", input.getText().toString().trim());
        input.setText("offline");
        pager.findViewById(R.id.metro_search_go).performClick();
        // The search results appear in a popup window, found as the application's latest popup.
        View results = shadowOf(pager.getApplication()).getLatestPopupWindow().getContentView();
        AppEnv.waitUntil(() -> ((ListView) results.findViewById(R.id.zhiliao_search_list)).getCount() == 1);

        // The header opens the TEI view, whose views appear in the pager once loaded; it shows 82
        // and company number 1.
        pager.findViewById(R.id.metro_default_header).performClick();
        AppEnv.waitUntil(() -> pager.findViewById(R.id.tei_count) != null
                && "82".contentEquals(((TextView) pager.findViewById(R.id.tei_count)).getText()));
        assertEquals("1", ((TextView) pager.findViewById(R.id.company_num)).getText().toString());
    }

    @Test
    public void taskCentreFiltersByFormAndCategoryAndOpensACourse() throws Exception {
        MPSMainPager pager = main("gen01", false);
        ExpandableListView list = list(pager, R.id.home_list);
        TextView count = (TextView) pager.findViewById(R.id.menu_task_count);
        // gen01 has two plans in the task centre, and the menu's task count shows 2.
        AppEnv.waitUntil(() -> titles(list).size() == 2 && "2".contentEquals(count.getText()));
        pager.findViewById(R.id.task_form).performClick();
        AppEnv.waitUntil(() -> pager.findViewById(R.id.research_btn) != null);
        // research_btn exists only after task_form is tapped; tapping it narrows the list to
        // "Product plan".
        pager.findViewById(R.id.research_btn).performClick();
        AppEnv.waitUntil(() -> titles(list).equals(List.of("Product plan")));

        GridView grid = (GridView) pager.findViewById(R.id.task_type_grid);
        AppEnv.waitUntil(() -> grid.getCount() == 3);
        // Grid item 2 opens a category popup with one entry; item 1 then filters the list to
        // "Welcome plan".
        grid.performItemClick(null, 2, 0);
        View window = shadowOf(pager.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(1, ((ListView) window.findViewById(R.id.category_pop_list)).getCount());
        grid.performItemClick(null, 1, 0);
        AppEnv.waitUntil(() -> titles(list).equals(List.of("Welcome plan")));
        // Child 0 of the only group opens course 191, whose detail lists four chapters and shows
        // its name in 《》 brackets.
        Intent course = openChild(pager, list, 0, 0);
        assertEquals("191", course.getStringExtra("course_id"));
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, course).setup().get();
        ListView chapters = (ListView) detail.findViewById(R.id.frame_list);
        AppEnv.waitUntil(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 4);
        assertEquals("《Safe Handling Basics》", ((TextView) detail.findViewById(R.id.course_name)).getText().toString());
    }

    @Test
    public void orderedPlanOpensNoItemBeforeTheOneBeforeItIsDone() throws Exception {
        MPSMainPager pager = main("gen01", false);
        ExpandableListView list = list(pager, R.id.home_list);
        AppEnv.waitUntil(() -> titles(list).contains("Product plan"));
        // Child 1 of the ordered "Product plan" opens nothing while the item before it is undone,
        // and a toast says so.
        assertNull(openChild(pager, list, titles(list).indexOf("Product plan"), 1));
        assertEquals(pager.getString(ralrano.core.R.string.task_control_ture_worn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyListsFinishedPlansAndOpensTheirCourses() throws Exception {
        MPSMainPager pager = main("gen01", false);
        pager.findViewById(R.id.menu_history).performClick();
        // The history list exists only after its fragment builds a view, so the wait comes before
        // list() unwraps it.
        AppEnv.waitUntil(() -> pager.findViewById(R.id.refreshExpandList) != null);
        ExpandableListView list = list(pager, R.id.refreshExpandList);
        AppEnv.waitUntil(() -> titles(list).equals(List.of("Onboarding plan")));
        Intent course = openChild(pager, list, 0, 0);
        assertEquals("312", course.getStringExtra("course_id"));
        // Courses opened from the history carry from_record true.
        assertTrue(course.getBooleanExtra("from_record", false));
    }

    @Test
    public void newsListShowsHeadlinesAndOpensDetail() throws Exception {
        MPSMainPager pager = main("test01", false);
        pager.findViewById(R.id.menu_news).performClick();
        AppEnv.waitUntil(() -> pager.findViewById(R.id.pull_refresh_listview) != null);
        ListView list = list(pager, R.id.pull_refresh_listview);
        TextView headline = (TextView) pager.findViewById(R.id.header_title);
        AppEnv.waitUntil(() -> "Exam centre moves online".contentEquals(headline.getText()));
        // Two news rows besides the header, whose title shows the headline.
        assertEquals(2, rows(list));
        // Position getHeaderViewsCount() is the first news row; its rl child takes the click and
        // opens news 703.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.rl).performClick();
        Intent detail = shadowOf(pager).getNextStartedActivity();
        assertEquals(NewsDetailPager.class.getName(), detail.getComponent().getClassName());
        assertEquals(703, detail.getIntExtra("news_id", 0));
        NewsDetailPager news = Robolectric.buildActivity(NewsDetailPager.class, detail).setup().get();
        // The news info joins the name and the publish time with " · ".
        assertEquals("新课程上线 · 2026-12-11 08:00:00", ((TextView) news.findViewById(R.id.news_info)).getText().toString());
    }

    @Test
    public void zhiliaoListsFollowedAndAllPlanesAndOpensThem() throws Exception {
        MPSMainPager pager = main("test01", false);
        pager.findViewById(R.id.menu_zhiliao).performClick();
        AppEnv.waitUntil(() -> pager.findViewById(R.id.mine_refresh_listview) != null);
        ListView mine = list(pager, R.id.mine_refresh_listview);
        ListView find = list(pager, R.id.find_refresh_listview);
        // The mine and find lists each load 20 rows, and find_switch_btn brings up the find list.
        AppEnv.waitUntil(() -> rows(mine) == 20);
        pager.findViewById(R.id.find_switch_btn).performClick();
        AppEnv.waitUntil(() -> rows(find) == 20);
        // Position headers + 2 is the third plane; opened from the find list, it sets
        // from_zhiliao_mine_action false.
        find.performItemClick(null, find.getHeaderViewsCount() + 2, 0);
        Intent open = shadowOf(pager).getNextStartedActivity();
        assertEquals(AirplaneObtainActivity.class.getName(), open.getComponent().getClassName());
        assertFalse(open.getBooleanExtra("from_zhiliao_mine_action", true));
    }

    /**
     * Holds the pager built by main so that closeMain can destroy it; null while none is open.
     */
    private static ActivityController<MPSMainPager> opened;

    /** The menus' listeners are static: a pager left open would take the next test's calls. */
    @After
    public void tearDown() {
        closeMain();
    }

    public static void closeMain() {
        if (opened != null) {
            opened.pause().stop().destroy();
            // Reset so that a second closeMain does nothing.
            opened = null;
        }
    }

    public static MPSMainPager main(String user, boolean metro) throws Exception {
        // Any pager still open is closed first, so only one pager's listeners are registered at a
        // time.
        closeMain();
        AppEnv.login(user, "");
        // Set before setup, so the pager that setup creates sees the chosen style.
        Preferences.putBoolean("is_metro_style", metro);
        opened = Robolectric.buildActivity(MPSMainPager.class).setup();
        return opened.get();
    }

    @SuppressWarnings("unchecked")
    static <T extends AbsListView> T list(Activity activity, int id) {
        // Unchecked cast: the view must be a PullToRefreshBase, and T comes from the caller's
        // target type, so a wrong type fails only where the result is used.
        return ((PullToRefreshBase<T>) activity.findViewById(id)).getRefreshableView();
    }

    static Intent openChild(MPSMainPager pager, ExpandableListView list, int group, int child) {
        // A child has a flat position only in an expanded group; e.g. child 0 of expanded group 0
        // is flat position 1, right after the group row.
        list.expandGroup(group);
        // The condition is true at once, so this call has no effect beyond what waitUntil does
        // before its first check.
        AppEnv.waitUntil(() -> true);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        // Null when the click started no activity.
        return shadowOf(pager).getNextStartedActivity();
    }

    static List<String> titles(ExpandableListView list) {
        List<String> titles = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // A null adapter, before the list is bound, gives an empty list rather than an exception.
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            titles.add(((LearnRecordEntity.Results) adapter.getGroup(i)).getTitle());
        }
        return titles;
    }

    private static int rows(ListView list) {
        // Counts data rows only; e.g. 22 entries with one header and one footer give 20.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static boolean rightMenuOpens(MPSMainPager pager) {
        pager.showSecondaryMenu();
        AppEnv.waitUntil(() -> true);
        boolean open = pager.getSlidingMenu().isSecondaryMenuShowing();
        // Returns to the content so the menu state does not carry into later steps.
        pager.getSlidingMenu().showContent();
        return open;
    }

    private static boolean visible(MPSMainPager pager, String tag) {
        Fragment f = pager.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment counts as visible only when it is found, added, not hidden and has a built
        // view.
        return f != null && f.isAdded() && !f.isHidden() && f.getView() != null;
    }
}
