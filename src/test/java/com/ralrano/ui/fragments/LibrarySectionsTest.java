/*
 * Exercises the two library sections of MPSHuaWeiMainPager, open courses and study areas, each
 * holding a page of all items (params 0) and the user's own items (params 1). setUp logs in,
 * clears the request log, builds the main pager and waits for the OLNVOD permission before any
 * side-menu tap; tearDown destroys that pager. Helpers open a section by menu id and fragment tag,
 * find a page by its params argument, return its pull-to-refresh grid after advancing the clock,
 * page forward by scrolling to the end, and pick filter rows from popups. Tests then check grid
 * counts, started intents and their extras, toasts, dialogs and backend request lines.
 */
package com.ralrano.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.gikoomlp.phone.CourseDetailActivityTest;
import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;
import com.ralrano.common.LoginTools;
import com.ralrano.oem.ui.HUAWEI_CourseDetailPager;
import com.ralrano.oem.ui.HUAWEI_StudyAreaDetailPager;
import com.ralrano.ui.MPSHuaWeiMainPager;
import com.ralrano.ui.MPSPDFPager;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import galnotec.core.pulltorefresh.library.PullToRefreshExpandableListView;
import galnotec.core.pulltorefresh.library.PullToRefreshGridView;

/** Open courses and study areas, opened from the side menu of the main pager. */
@RunWith(RobolectricTestRunner.class)
public class LibrarySectionsTest {

    /**
     * Kept so tearDown can pause, stop and destroy the same pager that setUp built.
     */
    private ActivityController<MPSHuaWeiMainPager> controller;
    private MPSHuaWeiMainPager main;

    @Before
    public void setUp() throws Exception {
        AppEnv.login("test01", "secret01");
        // Clearing after login means the later contains checks see only requests made by this
        // test's screens.
        AppEnv.backend().received.clear();
        controller = Robolectric.buildActivity(MPSHuaWeiMainPager.class).setup();
        main = controller.get();
        // Polls until the permission load has finished, so the section entries respond when
        // tapped.
        AppEnv.waitUntil(() -> LoginTools.checkUserPermissions("OLNVOD"));
    }

    @After
    public void tearDown() {
        // Pager activities other than main that a test builds are destroyed in the test itself,
        // not here.
        controller.pause().stop().destroy();
    }

    @Test
    public void libraryFiltersPagesAndPurchaseOpensTheNewTask() throws Exception {
        // layout_zxgkk opens the open-course section, which is found by
        // MPSHuaWeiPublicChoiceFragment.TAG.
        Fragment section = openSection(R.id.layout_zxgkk, MPSHuaWeiPublicChoiceFragment.TAG);
        Fragment all = page(section, 0);
        GridView grid = grid(all);
        // The first page holds five courses, and loadMore then scrolls until the second page
        // brings the count to eight.
        AppEnv.waitUntil(() -> grid.getAdapter().getCount() == 5);
        loadMore(all, grid, 8);

        // The filter popups list categories from these two endpoints, so both requests must have
        // gone out before pick opens one.
        AppEnv.waitUntil(() -> AppEnv.backend().received.contains("GET course/category/")
                && AppEnv.backend().received.contains("GET course/open_course_category/"));
        // Each pick reloads from the server: Networking cuts the grid from 8 to 4, then Advanced
        // on the second filter cuts it to 2.
        pick(all, R.id.category_product, 1, "Networking");
        AppEnv.waitUntil(() -> grid.getAdapter().getCount() == 4);
        pick(all, R.id.category_language, 2, "Advanced");
        AppEnv.waitUntil(() -> grid.getAdapter().getCount() == 2);

        // Clicking a course here buys it first and only then starts the detail screen, so the
        // start is polled.
        grid.performItemClick(null, 0, 0);
        AppEnv.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(HUAWEI_CourseDetailPager.class.getName(), detail.getComponent().getClassName());
        assertEquals("302", detail.getStringExtra("course_id"));
        // from_module 1 marks a detail opened from the library; the task list tests expect 2 for
        // the same screen.
        assertEquals(1, detail.getIntExtra("from_module", 0));
        assertEquals(1, chapters(detail));

        // Page 1 lists the user's own courses; its first item's id must equal the task_id the
        // purchase passed on.
        GridView mine = grid(page(section, 1));
        AppEnv.waitUntil(() -> mine.getAdapter().getCount() > 0 && detail.getStringExtra("task_id")
                .equals(((JSONObject) mine.getAdapter().getItem(0)).optString("id")));
        // Opening that row from the user's page starts the same course, now with its name as well.
        mine.performItemClick(null, 0, 0);
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals("302", again.getStringExtra("course_id"));
        assertEquals("Advanced routing", again.getStringExtra("course_name"));
    }

    @Test
    public void taskCourseBoughtInTheLibraryOpensWithItsChapters() throws Exception {
        Fragment all = page(openSection(R.id.layout_zxgkk, MPSHuaWeiPublicChoiceFragment.TAG), 0);
        GridView grid = grid(all);
        // Index 7 is the last of eight, so this course only appears once loadMore has fetched the
        // second page.
        AppEnv.waitUntil(() -> grid.getAdapter().getCount() == 5);
        loadMore(all, grid, 8);
        assertEquals("Safe Handling Basics", ((JSONObject) grid.getAdapter().getItem(7)).optString("name"));
        grid.performItemClick(null, 7, 7);
        AppEnv.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals("311", detail.getStringExtra("course_id"));
        assertEquals(4, chapters(detail)); // three chapters and the quiz of the second
    }

    /** The course page the purchase opened, with its chapter rows once they are there. */
    static int chapters(Intent detail) {
        // Builds the detail activity from the given intent and polls its list_view until rows
        // arrive, since chapters load asynchronously.
        HUAWEI_CourseDetailPager course = Robolectric.buildActivity(HUAWEI_CourseDetailPager.class, detail).setup().get();
        ListView rows = (ListView) course.findViewById(R.id.list_view);
        AppEnv.waitUntil(() -> rows.getAdapter().getCount() > 0);
        // The count includes every row, so a quiz row is counted along with the chapters;
        // MPSHuaWeiTaskFragmentTest uses this helper too.
        return rows.getAdapter().getCount();
    }

    @Test
    public void refusedPurchaseShowsServerMessageAndOpensNothing() throws Exception {
        GridView grid = grid(page(openSection(R.id.layout_zxgkk, MPSHuaWeiPublicChoiceFragment.TAG), 0));
        AppEnv.waitUntil(() -> grid.getAdapter().getCount() == 5);
        // The course at position 4 is refused by the server, whose message is expected as a toast.
        grid.performItemClick(null, 4, 4);
        AppEnv.waitUntil(() -> "This course is closed for enrolment.".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity returns null when nothing has been started, so the refusal opened
        // no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void studyAreasPageJoinAndOpenChapters() throws Exception {
        // layout_xxzhq opens the study-area section.
        Fragment section = openSection(R.id.layout_xxzhq, MPSHuaWeiAreaChoiceFragment.TAG);
        Fragment all = page(section, 0);
        GridView grid = grid(all);
        AppEnv.waitUntil(() -> grid.getAdapter().getCount() == 5);
        // Study areas total seven across the two pages.
        loadMore(all, grid, 7);

        grid.performItemClick(null, 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(HUAWEI_StudyAreaDetailPager.class.getName(), open.getComponent().getClassName());
        // The default is true, so this passes only if the extra is present and false, marking an
        // area the user has not joined yet.
        assertFalse(open.getBooleanExtra("area_ordered", true));
        ActivityController<HUAWEI_StudyAreaDetailPager> areaController = Robolectric.buildActivity(HUAWEI_StudyAreaDetailPager.class, open).setup();
        HUAWEI_StudyAreaDetailPager area = areaController.get();
        ((EditText) area.findViewById(R.id.area_code)).setText("cld42");
        area.findViewById(R.id.area_add).performClick();
        GridView mine = grid(page(section, 1));
        AppEnv.waitUntil(() -> mine.getAdapter().getCount() == 2);
        assertTrue(AppEnv.backend().received.contains("GET learning/AddToMyCourse/"));

        // getRefreshableView gives the ExpandableListView inside the pull-to-refresh wrapper,
        // whose adapter is polled until one chapter group is there.
        ExpandableListView chapters = ((PullToRefreshExpandableListView) area.findViewById(R.id.refresh_expand_list)).getRefreshableView();
        AppEnv.waitUntil(() -> chapters.getExpandableListAdapter() != null && chapters.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("Cloud zone", ((TextView) area.findViewById(R.id.menu_title)).getText().toString());
        chapters.expandGroup(0);
        // With group 0 expanded, flat position 0 is the group row and position 1 is its first
        // child, here a video.
        chapters.performItemClick(null, 1, 1);
        Intent video = shadowOf(area).getNextStartedActivity();
        assertEquals(com.ralrano.video.HuaweiVideoPlayer.class.getName(), video.getComponent().getClassName());
        // The player gets the file's URL and the chapter's name as extras.
        assertTrue(video.getStringExtra("video_url").endsWith("/media/objects.mp4"));
        assertEquals("Storage film", video.getStringExtra("course_name"));
        // Only the main pager is destroyed in tearDown, so the area activity is closed here.
        areaController.pause().stop().destroy();
    }

    @Test
    public void wrongAreaCodeIsRefusedAndVideoNeedingConversionPlaysConvertedFile() throws Exception {
        Fragment section = openSection(R.id.layout_xxzhq, MPSHuaWeiAreaChoiceFragment.TAG);
        GridView grid = grid(page(section, 0));
        AppEnv.waitUntil(() -> grid.getAdapter().getCount() == 5);
        // The area at position 3 needs a code; SEC8 is wrong, so an error dialog shows and no join
        // request is sent.
        grid.performItemClick(null, 3, 3);
        HUAWEI_StudyAreaDetailPager security = Robolectric.buildActivity(HUAWEI_StudyAreaDetailPager.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) security.findViewById(R.id.area_code)).setText("SEC8");
        security.findViewById(R.id.area_add).performClick();
        // Any dialog ends the wait, and findText then confirms it carries the area_add_error_code
        // text.
        AppEnv.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                security.getString(R.string.area_add_error_code)));
        assertFalse(AppEnv.backend().received.contains("GET learning/AddToMyCourse/"));

        // Area 0 is already joined, as area_ordered true shows, so its chapters load directly in
        // two groups.
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("area_ordered", false));
        HUAWEI_StudyAreaDetailPager routing = Robolectric.buildActivity(HUAWEI_StudyAreaDetailPager.class, open).setup().get();
        ExpandableListView chapters = ((PullToRefreshExpandableListView) routing.findViewById(R.id.refresh_expand_list)).getRefreshableView();
        AppEnv.waitUntil(() -> chapters.getExpandableListAdapter().getGroupCount() == 2);
        chapters.expandGroup(0);
        chapters.performItemClick(null, 1, 1);
        Intent video = shadowOf(routing).getNextStartedActivity();
        // The URL keeps the converted file's extra suffix, so the player is given the converted
        // file rather than the plain mp4.
        assertTrue(video.getStringExtra("video_url").endsWith("/media/route.mp4.gkpmp4"));
        // CourseDetailActivityTest.wifi runs before the guide row is tapped, and the reader's
        // start is then polled because the guide is fetched first.
        CourseDetailActivityTest.wifi();
        chapters.performItemClick(null, 2, 2); // the guide: fetched by its manlist, opened in the reader
        AppEnv.waitUntil(() -> shadowOf(routing).peekNextStartedActivity() != null);
        assertEquals(MPSPDFPager.class.getName(), shadowOf(routing).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens a filter popup and picks a row, checking its label. */
    private static void pick(Fragment page, int filter, int position, String label) {
        page.getView().findViewById(filter).performClick();
        // The popup is read through the application's shadow as its latest popup window, whose
        // content view is a ListView of JSON rows.
        ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(label, ((JSONObject) rows.getAdapter().getItem(position)).optString("name"));
        // Position is also passed as the row id, as the list's own click would do.
        rows.performItemClick(null, position, position);
    }

    /**
     * Opens one side-menu section of the main pager and returns its fragment, which is added
     * asynchronously and so is polled by tag.
     */
    private Fragment openSection(int menuItem, String tag) throws InterruptedException {
        Thread.sleep(510); // past the menu's 500 ms double-tap guard
        main.findViewById(menuItem).performClick();
        AppEnv.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The section's page 0 (all) or 1 (mine), once its view is there. */
    private static Fragment page(Fragment section, int type) {
        // Both the fragment and its view are required, because callers look up views in it
        // straight away.
        AppEnv.waitUntil(() -> find(section, type) != null && find(section, type).getView() != null);
        return find(section, type);
    }

    /**
     * Scans the section's child fragments for the one whose params argument equals type; it
     * returns null while the list is null or holds no match, which page's poll relies on.
     */
    private static Fragment find(Fragment section, int type) {
        if (section.getChildFragmentManager().getFragments() != null) {
            for (Fragment f : section.getChildFragmentManager().getFragments()) {
                if (f != null && f.getArguments().getInt("params") == type) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The page's grid, after the 300 ms the page waits before its first load. */
    private static GridView grid(Fragment page) {
        // Advancing the main looper's clock by 300 ms lets the delayed first load run; without it
        // the adapter could stay null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The grid is the refreshable view inside the page's refresh_grid_view wrapper.
        GridView grid = ((PullToRefreshGridView) page.getView().findViewById(R.id.refresh_grid_view)).getRefreshableView();
        AppEnv.waitUntil(() -> grid.getAdapter() != null);
        return grid;
    }

    /** The user scrolls to the last row and stops. */
    /** Scrolls to the end of the grid until the next page is there (a refresh of page one may land in between). */
    private static void loadMore(Fragment page, GridView grid, int expected) {
        AppEnv.waitUntil(() -> {
            // The adapter is read again on each poll, because its count changes as pages arrive.
            ListAdapter adapter = grid.getAdapter();
            if (adapter.getCount() < expected) {
                // Selects the last row, and only if that row is then the last visible one is
                // SCROLL_STATE_IDLE fed to the wrapper, which starts the next-page load. With 5
                // items and expected 8, the selection is row 4; if a refresh drops the count back
                // to 5, the next poll scrolls again.
                grid.setSelection(adapter.getCount() - 1);
                if (grid.getLastVisiblePosition() == adapter.getCount() - 1) {
                    ((PullToRefreshGridView) page.getView().findViewById(R.id.refresh_grid_view))
                            .onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                }
            }
            // The count must equal expected exactly, so an extra page would make the wait time out
            // rather than pass.
            return adapter.getCount() == expected;
        });
    }

    private static boolean findText(View view, String text) {
        // Depth-first search from the given view for a TextView with exactly this text; the loop
        // stops visiting siblings as soon as a match is found.
        boolean found = view instanceof TextView && text.contentEquals(((TextView) view).getText());
        for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = findText(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }
}
