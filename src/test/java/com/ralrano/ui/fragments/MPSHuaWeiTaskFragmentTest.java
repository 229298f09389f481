/*
 * Drives the "my tasks" section of MPSHuaWeiMainPager: plans and records, each item type opening
 * its screen, exams and retakes, live courses, notices with surveys, and class-code binding.
 * openTasks closes any pager left from before, builds a new one, waits for the TSKQUE permission,
 * clicks the section entry until expandable lists appear, and runs the clock until plans load. The
 * first list found is the plans and the second the records. Tests expand groups, click flat
 * positions, read started intents through open and assertOpens, answer dialogs with clickText, and
 * force reloads with pull. The static mainController is shared with tearDown, which destroys the
 * pager after each test.
 */
package com.ralrano.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.galnotec.phone.CoursVideoActivity;
import com.android.galnotec.phone.TaskAttendActivity;
import com.android.galnotec.phone.TestDetailOfflineActivity;
import com.android.galnotec.phone.TestDetailOfflineActivityTest;
import com.android.galnotec.phone.TestResultActivity;
import com.android.galnotec.phone.TestResultActivityTest;
import com.android.galnotec.phone.service.NetStateService;
import com.android.gikoomlp.phone.NoticeActivity;
import com.android.gikoomlp.phone.NoticeSurveyActivity;
import com.android.gikoomlp.phone.entity.NoticeEntity;
import com.android.gikoomlp.phone.entity.LearnRecordEntity;
import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;
import com.ralrano.common.Intents;
import com.ralrano.common.LoginTools;
import com.ralrano.oem.ui.HUAWEI_CourseBindingPager;
import com.ralrano.oem.ui.HUAWEI_CourseDetailPager;
import com.ralrano.ui.HUAWEI_ExamDetailDisplay;
import com.ralrano.ui.MPSHuaWeiMainPager;

import galnotec.core.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** My tasks, as the side menu opens it: plans listed, expanded, items opened by type. */
@RunWith(RobolectricTestRunner.class)
public class MPSHuaWeiTaskFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts as test01 with an empty request log; tests needing another user log in
        // again.
        AppEnv.login("test01", "secret01");
        AppEnv.backend().received.clear();
    }

    @Test
    public void menuOpensPlansAndRecordsCachedThenFromServer() {
        ExpandableListView list = openTasks();
        LearnRecordEntity.Results first = (LearnRecordEntity.Results) list.getExpandableListAdapter().getGroup(0);
        assertEquals("New starter plan", first.getTitle());
        // expandGroup returns true only when the group was collapsed, so this also shows nothing
        // had expanded it before.
        assertTrue(list.expandGroup(0));
        // The six children sit at flat positions 1 to 6 while group 0 is expanded, which is how
        // the other tests click them.
        assertEquals(6, list.getExpandableListAdapter().getChildrenCount(0));
        // lists returns the expandable lists in view-tree order, so index 1 is the records list
        // after the plans.
        ExpandableListView records = lists(list.getRootView()).get(1);
        AppEnv.waitUntil(() -> records.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("Induction 2025", ((LearnRecordEntity.Results) records.getExpandableListAdapter().getGroup(0)).getTitle());

        AppEnv.backend().received.clear();
        // The second openTasks builds a new pager, and its plans appear from the cache without
        // another ongoing-plan request.
        ExpandableListView again = openTasks();
        assertTrue(again.getExpandableListAdapter().getGroupCount() >= 2);
        assertFalse(AppEnv.backend().received.contains("GET notification/learner/usertask/ongoing-plan/"));
        // pull sets the wrapper refreshing, which makes the section ask the server for ongoing
        // plans again.
        pull(again);
        AppEnv.waitUntil(() -> AppEnv.backend().received.contains("GET notification/learner/usertask/ongoing-plan/"));
    }

    @Test
    public void planWaitingForAnotherPlanDoesNotOpen() {
        ExpandableListView list = openTasks();
        // Group 1 is a plan waiting for group 0's plan: it stays collapsed, and a toast names that
        // plan between << and >>.
        list.expandGroup(1);
        assertFalse(list.isGroupExpanded(1));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("<<New starter plan>>"));
    }

    @Test
    public void itemsOpenTheirScreensWithTheirExtras() {
        ExpandableListView list = openTasks();
        list.expandGroup(0);
        // The list's context is the main pager, which starts every item's screen.
        Activity main = (Activity) list.getContext();

        // The course item opens its detail with task, course and name extras, and from_module 2
        // with from_record false marks a start from the plan list.
        Intent course = assertOpens(open(list, 1), HUAWEI_CourseDetailPager.class, "task_id", "101", "course_id", "131", "course_name", "Safe Handling Basics");
        assertEquals(2, course.getIntExtra("from_module", 0));
        assertFalse(course.getBooleanExtra("from_record", true));
        assertEquals(4, LibrarySectionsTest.chapters(course));
        // The exam item first shows a dialog and starts the exam only after its OK button is
        // clicked.
        list.performItemClick(null, 2, 0);
        clickText(ShadowDialog.getLatestDialog(), main.getString(R.string.huawei_task_ok_btn));
        assertOpens(shadowOf(main).getNextStartedActivity(), TestDetailOfflineActivity.class, "exam_id", "401", "exam_result", "411", "exam_type", "test");
        // The survey item opens the same offline test screen directly, with exam_type survey.
        assertOpens(open(list, 3), TestDetailOfflineActivity.class, "exam_id", "451", "exam_result", "461", "exam_type", "survey");
        // The notice's start is polled because it comes after an asynchronous step; it carries a
        // serialized NoticeEntity and the notice result id.
        list.performItemClick(null, 4, 0);
        AppEnv.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent notice = shadowOf(main).getNextStartedActivity();
        assertEquals(Intents.ACTION_NOTICE_EDIT, notice.getAction());
        assertEquals("Welcome to the team", ((NoticeEntity) notice.getSerializableExtra("notice_entity")).getName());
        assertEquals("5113", notice.getStringExtra("notice_result"));
        assertOpens(open(list, 5), TaskAttendActivity.class, "task_id", "114", "apply_system_id", "141");
        // The live-course intent must not carry live_course_ratio_false at all.
        assertFalse(assertOpens(open(list, 6), CoursVideoActivity.class, "task_id", "115", "live_course_id", "151").hasExtra("live_course_ratio_false"));

        ExpandableListView records = lists(list.getRootView()).get(1);
        AppEnv.waitUntil(() -> records.getExpandableListAdapter().getGroupCount() == 1);
        records.expandGroup(0);
        // With group 0 of the records expanded, flat position 2 is its second item, a finished
        // exam whose dialog offers to view the answers.
        records.performItemClick(null, 2, 0);
        clickText(ShadowDialog.getLatestDialog(), main.getString(R.string.huawei_task_dialog_view_answer));
        Intent result = assertOpens(shadowOf(main).getNextStartedActivity(), TestResultActivity.class, "exam_id", "402", "exam_result", "412");
        // Score 100 against a pass mark of 60 comes through as passed.
        assertEquals(100, result.getIntExtra("exam_score", 0));
        assertEquals(60, result.getIntExtra("exam_passmark", 0));
        assertTrue(result.getBooleanExtra("exam_if_passed", false));
        TestResultActivity shown = Robolectric.buildActivity(TestResultActivity.class, result).setup().get();
        // The radar chart's data must list each question type with its score.
        TestResultActivityTest.assertRadar((WebView) shown.findViewById(R.id.spider_webview),
                "[{\"name\":\"Single choice\",\"value\":100},{\"name\":\"True or false\",\"value\":100}]");
        // The bottom bar starts the answer sheet, which shows two pages for the exam's two
        // questions.
        shown.findViewById(R.id.bottom_bar).performClick();
        TestDetailOfflineActivity sheet = Robolectric.buildActivity(TestDetailOfflineActivity.class, shadowOf(shown).getNextStartedActivity()).setup().get();
        AppEnv.waitUntil(() -> TestDetailOfflineActivityTest.pages(sheet).getAdapter().getCount() == 2);
    }

    @Test
    public void examTakenFromTheListReachesItsItem() {
        ExpandableListView list = openTasks();
        // Binding HW2027 adds a third plan, group 2; the binding screen must finish before the
        // list is checked.
        AppEnv.waitUntil(bind(list, "HW2027")::isFinishing);
        AppEnv.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        list.expandGroup(2);
        Activity main = (Activity) list.getContext();
        // Groups 0 and 1 are collapsed at flat 0 and 1 and group 2 is at flat 2, so flat 4 is its
        // child 1, the same item that getChild(2, 1) reads.
        list.performItemClick(null, 4, 0);
        clickText(ShadowDialog.getLatestDialog(), main.getString(R.string.huawei_task_ok_btn));
        takeExam(shadowOf(main).getNextStartedActivity(), 1); // one of two right: 50, under the pass mark
        // A pull reloads the plans so the child's ratio reflects the score of 50.
        pull(list);
        AppEnv.waitUntil(() -> ((LearnRecordEntity.ResultContents) list.getExpandableListAdapter().getChild(2, 1)).getRatio() == 50);

        // Once attempted, flat 4 opens HUAWEI_ExamDetailDisplay, whose text is formatted from 60,
        // 50 and 1.
        HUAWEI_ExamDetailDisplay retry = Robolectric.buildActivity(HUAWEI_ExamDetailDisplay.class, open(list, 4)).setup().get();
        assertEquals(retry.getString(R.string.huawei_task_more_limit_and_show_pass_and_show_score, 60, 50, 1),
                ((TextView) retry.findViewById(R.id.exam_resutl_textView)).getText().toString());
        // The retake button starts a new attempt, which is taken with both answers right to bring
        // the ratio to 100.
        retry.findViewById(R.id.exam_result_do_exam).performClick();
        Intent again = shadowOf(retry).getNextStartedActivity();
        takeExam(again, 0);
        pull(list);
        AppEnv.waitUntil(() -> ((LearnRecordEntity.ResultContents) list.getExpandableListAdapter().getChild(2, 1)).getRatio() == 100);
        list.performItemClick(null, 4, 0);
        clickText(ShadowDialog.getLatestDialog(), main.getString(R.string.huawei_task_dialog_view_answer));
        // The answers now shown are those of the new attempt, matched by its exam_result id, with
        // left_spend_time "0".
        Intent result = assertOpens(shadowOf(main).getNextStartedActivity(), TestResultActivity.class,
                "exam_id", "402", "exam_result", again.getStringExtra("exam_result"), "left_spend_time", "0");
        assertEquals(100, result.getIntExtra("exam_score", 0));
        assertTrue(result.getBooleanExtra("exam_if_passed", false));
    }

    /** Takes the exam as the task list starts it: the first question answered with option first, the second right. */
    private static void takeExam(Intent intent, int first) {
        // Clearing first means the final wait is met only by this attempt's answer POST.
        AppEnv.backend().received.clear();
        TestDetailOfflineActivity exam = Robolectric.buildActivity(TestDetailOfflineActivity.class, intent).setup().get();
        // The exam is answered only after both question pages have loaded.
        AppEnv.waitUntil(() -> TestDetailOfflineActivityTest.pages(exam).getAdapter().getCount() == 2);
        TestDetailOfflineActivityTest.option(exam, first).performClick();
        exam.findViewById(R.id.Testnextpage).performClick();
        TestDetailOfflineActivityTest.option(exam, 1).performClick();
        // Submitting asks for confirmation, which is clicked by its core-library text.
        exam.findViewById(R.id.submit).performClick();
        clickText(ShadowDialog.getLatestDialog(), exam.getString(ralrano.core.R.string.dialog_btn_confirm));
        AppEnv.waitUntil(() -> AppEnv.backend().received.contains("POST quiz/v2/learner/exam/answer/"));
    }

    @Test
    public void liveCourseShowsItsLinkAndReportsProgress() {
        Robolectric.buildService(NetStateService.class).create(); // as the main pager starts it
        ExpandableListView list = openTasks();
        list.expandGroup(0);
        // Flat position 6 is the live-course item of group 0.
        ActivityController<CoursVideoActivity> live = Robolectric.buildActivity(CoursVideoActivity.class, open(list, 6)).setup();
        TextView link = (TextView) live.get().findViewById(R.id.cv_link);
        // The link text arrives asynchronously, so it is polled before the copy button is used.
        AppEnv.waitUntil(() -> "https://live.tenant21.example/room/151".contentEquals(link.getText()));
        live.get().findViewById(R.id.copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) live.get().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the same link on the clipboard.
        assertEquals("https://live.tenant21.example/room/151", clipboard.getText().toString());
        // While the screen is open, progress goes to the user task of item 115.
        AppEnv.waitUntil(() -> AppEnv.backend().received.contains("POST notification/user-task/115/"));
        live.pause().stop();
        // After pause and stop, child index 5, which is flat position 6, shows a ratio of 100.
        AppEnv.waitUntil(() -> ((LearnRecordEntity.ResultContents) list.getExpandableListAdapter().getChild(0, 5)).getRatio() == 100);
    }

    @Test
    public void noticeShowsItsPartsAndItsSurveyIsAnswered() throws Exception {
        // test02's plan holds a notice with video, PDF and survey parts.
        AppEnv.login("test02", "secret02");
        ExpandableListView list = openTasks();
        list.expandGroup(0);
        Activity main = (Activity) list.getContext();
        list.performItemClick(null, 4, 0);
        AppEnv.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Welcome to the team", ((TextView) notice.findViewById(R.id.notice_title)).getText().toString());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.notice_check_video).getVisibility());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.notice_check_pdf).getVisibility());
        // The survey part starts NoticeSurveyActivity.
        notice.findViewById(R.id.notice_check_survey).performClick();

        NoticeSurveyActivity survey = Robolectric.buildActivity(NoticeSurveyActivity.class, shadowOf(notice).getNextStartedActivity()).setup().get();
        RadioGroup choices = (RadioGroup) survey.findViewById(R.id.survey_radiogroup_rg);
        // The survey has two choices; the second is picked and the confirmation accepted, after
        // which the screen finishes.
        assertEquals(2, choices.getChildCount());
        choices.getChildAt(1).performClick();
        survey.findViewById(R.id.survey_submit_tv).performClick();
        clickText(ShadowDialog.getLatestDialog(), survey.getString(ralrano.core.R.string.dialog_btn_confirm));
        AppEnv.waitUntil(survey::isFinishing);
        // The answer is stored with a PUT on the notice result id that the notice intent carried.
        assertTrue(AppEnv.backend().received.contains("PUT survey/notice/noticeresult/5113/"));

        pull(list);
        // Child 3 of group 0 is the notice item at flat 4, and its ratio reaches 100 after a
        // reload.
        AppEnv.waitUntil(() -> ((LearnRecordEntity.ResultContents) list.getExpandableListAdapter().getChild(0, 3)).getRatio() == 100);
    }

    @Test
    public void classCodeBindsItsPlanIntoTheList() {
        ExpandableListView list = openTasks();
        // The code is given padded and in lower case, yet it still binds the plan that appears as
        // group 2.
        HUAWEI_CourseBindingPager binding = bind(list, " hw2027 ");
        AppEnv.waitUntil(binding::isFinishing);
        AppEnv.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        assertEquals("Class: Store Rules", ((LearnRecordEntity.Results) list.getExpandableListAdapter().getGroup(2)).getTitle());
    }

    @Test
    public void wrongClassCodeIsTold() {
        ExpandableListView list = openTasks();
        HUAWEI_CourseBindingPager wrong = bind(list, "NOPE42");
        String message = wrong.getString(R.string.huawei_course_bind_no_class);
        // This findText returns a View, so a match is a non-null result.
        AppEnv.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), message) != null);
        // The binding screen stays open after a refused code.
        assertFalse(wrong.isFinishing());
    }

    @Test
    public void emptyClassCodeIsRefusedBeforeSending() {
        // Built without an intent, since the check happens before any request.
        HUAWEI_CourseBindingPager empty = Robolectric.buildActivity(HUAWEI_CourseBindingPager.class).setup().get();
        ((EditText) empty.findViewById(R.id.course_edit)).setText("  ");
        clickAccepted(empty.findViewById(R.id.btn_ok));
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), empty.getString(R.string.huawei_course_bind_class_input)));
        assertFalse(AppEnv.backend().received.contains("POST user/bind-course/"));
    }

    /** The title button of the section opens the binding screen; the code is entered and sent. */
    private static HUAWEI_CourseBindingPager bind(ExpandableListView list, String code) {
        Activity main = (Activity) list.getContext();
        // title_operator on the main pager starts the binding screen.
        main.findViewById(R.id.title_operator).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        HUAWEI_CourseBindingPager binding = Robolectric.buildActivity(HUAWEI_CourseBindingPager.class, intent).setup().get();
        ((EditText) binding.findViewById(R.id.course_edit)).setText(code);
        // Returns once a dialog shows, before the server replies, so callers wait on isFinishing
        // or on the dialog's text.
        clickAccepted(binding.findViewById(R.id.btn_ok));
        return binding;
    }

    /** Clicks until the screen takes the click (it drops a click within 500 ms of the last one): a dialog shows. */
    private static void clickAccepted(View button) {
        // reset clears the latest dialog, so a dialog from an earlier step cannot end the wait at
        // once.
        ShadowDialog.reset();
        AppEnv.waitUntil(() -> {
            if (ShadowDialog.getLatestDialog() == null) {
                // Clicks only while no dialog is showing, so clicking stops after the first one is
                // accepted.
                button.performClick();
            }
            return ShadowDialog.getLatestDialog() != null;
        });
    }

    /**
     * Checks the started component and then the extras given as name and value pairs, each read
     * with getStringExtra; callers check extras of other types themselves.
     */
    private static Intent assertOpens(Intent intent, Class<?> screen, String... extras) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], intent.getStringExtra(extras[i]));
        }
        return intent;
    }

    /**
     * Clicks a flat position with id 0 and returns the consumed intent that the list's activity
     * started, or null if none was started.
     */
    private static Intent open(ExpandableListView list, int flatPosition) {
        list.performItemClick(null, flatPosition, 0);
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    /**
     * Public so other tests can answer dialogs by button text; if no view shows the text, findText
     * returns null and the click throws.
     */
    public static void clickText(Dialog dialog, String text) {
        findText(dialog.getWindow().getDecorView(), text).performClick();
    }

    /**
     * Depth-first search that returns the first TextView with exactly this text, or null.
     */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Static so that the static openTasks can store the pager it builds and tearDown can close it.
     */
    private static ActivityController<MPSHuaWeiMainPager> mainController;

    /** The main pager's menu listeners are static: a pager left open would take the next test's clicks. */
    @After
    public void tearDown() {
        closeMain();
    }

    private static void closeMain() {
        // The null check makes a call with no open pager do nothing, and clearing the field
        // afterwards lets closeMain be called again.
        if (mainController != null) {
            mainController.pause().stop().destroy();
            mainController = null;
        }
    }

    static ExpandableListView openTasks() {
        // Closing any earlier pager first leaves only one pager whose menu listeners take clicks.
        closeMain();
        mainController = Robolectric.buildActivity(MPSHuaWeiMainPager.class).setup();
        MPSHuaWeiMainPager main = mainController.get();
        // The section entry is clicked only after the TSKQUE permission is loaded.
        AppEnv.waitUntil(() -> LoginTools.checkUserPermissions("TSKQUE"));
        // the menu drops a click within 500 ms of the last one: click until the section shows
        AppEnv.waitUntil(() -> {
            if (lists(main.getWindow().getDecorView()).isEmpty()) {
                // Calls onClick directly with the layout_wdrw view, as the menu's own click would.
                main.onClick(main.findViewById(R.id.layout_wdrw));
            }
            return !lists(main.getWindow().getDecorView()).isEmpty();
        });
        // the first load starts 300 ms after the list shows: let the clock run until plans show
        ExpandableListView list = lists(main.getWindow().getDecorView()).get(0);
        AppEnv.waitUntil(() -> {
            // Each poll advances the clock by 50 ms, so the 300 ms delay has passed after about
            // six polls.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return list.getExpandableListAdapter().getGroupCount() > 0;
        });
        return list;
    }

    private static void pull(View list) {
        // Walks up the parents to the pull-to-refresh wrapper; a view with no such ancestor
        // reaches a null parent and throws NullPointerException.
        while (!(list instanceof PullToRefreshExpandableListView)) {
            list = (View) list.getParent();
        }
        ((PullToRefreshExpandableListView) list).setRefreshing(true);
    }

    /**
     * Collects expandable lists in depth-first order and does not search inside a list once it has
     * been found.
     */
    static List<ExpandableListView> lists(View view) {
        List<ExpandableListView> found = new ArrayList<>();
        if (view instanceof ExpandableListView) {
            found.add((ExpandableListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(lists(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
