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
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.galnotec.phone.CoursVideoActivity;
import com.android.galnotec.phone.TaskAttendActivity;
import com.android.galnotec.phone.TestDetailOfflineActivity;
import com.android.galnotec.phone.TestResultActivity;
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
import com.ralrano.ui.MPSHuaWeiMainPager;

import galnotec.core.pulltorefresh.library.PullToRefreshExpandableListView;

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
        AppEnv.login("test01", "secret01");
        AppEnv.backend().received.clear();
    }

    @Test
    public void menuOpensPlansAndRecordsCachedThenFromServer() {
        ExpandableListView list = openTasks();
        AppEnv.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() >= 2);
        LearnRecordEntity.Results first = (LearnRecordEntity.Results) list.getExpandableListAdapter().getGroup(0);
        assertEquals("New starter plan", first.getTitle());
        assertTrue(list.expandGroup(0));
        assertEquals(6, list.getExpandableListAdapter().getChildrenCount(0));
        ExpandableListView records = lists(list.getRootView()).get(1);
        AppEnv.waitUntil(() -> records.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("Induction 2025", ((LearnRecordEntity.Results) records.getExpandableListAdapter().getGroup(0)).getTitle());

        AppEnv.backend().received.clear();
        ExpandableListView again = openTasks();
        assertTrue(again.getExpandableListAdapter().getGroupCount() >= 2);
        assertFalse(AppEnv.backend().received.contains("GET notification/learner/usertask/ongoing-plan/"));
        find(again.getRootView(), PullToRefreshExpandableListView.class).setRefreshing(true);
        AppEnv.waitUntil(() -> AppEnv.backend().received.contains("GET notification/learner/usertask/ongoing-plan/"));
    }

    @Test
    public void planWaitingForAnotherPlanDoesNotOpen() {
        ExpandableListView list = openTasks();
        AppEnv.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() >= 2);
        list.expandGroup(1);
        assertFalse(list.isGroupExpanded(1));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("<<New starter plan>>"));
    }

    @Test
    public void itemsOpenTheirScreensWithTheirExtras() {
        ExpandableListView list = openTasks();
        AppEnv.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() >= 2);
        list.expandGroup(0);
        Activity main = (Activity) list.getContext();

        Intent course = open(list, 1);
        assertEquals(HUAWEI_CourseDetailPager.class.getName(), course.getComponent().getClassName());
        assertEquals("101", course.getStringExtra("task_id"));
        assertEquals("301", course.getStringExtra("course_id"));
        assertEquals("Safe Handling Basics", course.getStringExtra("course_name"));
        assertEquals(2, course.getIntExtra("from_module", 0));
        assertFalse(course.getBooleanExtra("from_record", true));

        list.performItemClick(null, 2, 0);
        clickText(ShadowDialog.getLatestDialog(), main.getString(R.string.huawei_task_ok_btn));
        Intent exam = shadowOf(main).getNextStartedActivity();
        assertEquals(TestDetailOfflineActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("401", exam.getStringExtra("exam_id"));
        assertEquals("411", exam.getStringExtra("exam_result"));
        assertEquals("test", exam.getStringExtra("exam_type"));

        Intent survey = open(list, 3);
        assertEquals(TestDetailOfflineActivity.class.getName(), survey.getComponent().getClassName());
        assertEquals("451", survey.getStringExtra("exam_id"));
        assertEquals("461", survey.getStringExtra("exam_result"));
        assertEquals("survey", survey.getStringExtra("exam_type"));

        list.performItemClick(null, 4, 0);
        AppEnv.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent notice = shadowOf(main).getNextStartedActivity();
        assertEquals(Intents.ACTION_NOTICE_EDIT, notice.getAction());
        assertEquals("Welcome to the team", ((NoticeEntity) notice.getSerializableExtra("notice_entity")).getName());
        assertEquals("501", notice.getStringExtra("notice_id"));
        assertEquals("5113", notice.getStringExtra("notice_result"));

        Intent signUp = open(list, 5);
        assertEquals(TaskAttendActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("114", signUp.getStringExtra("task_id"));
        assertEquals("141", signUp.getStringExtra("apply_system_id"));

        Intent live = open(list, 6);
        assertEquals(CoursVideoActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("115", live.getStringExtra("task_id"));
        assertEquals("151", live.getStringExtra("live_course_id"));
        assertFalse(live.hasExtra("live_course_ratio_false"));

        ExpandableListView records = lists(list.getRootView()).get(1);
        AppEnv.waitUntil(() -> records.getExpandableListAdapter().getGroupCount() == 1);
        records.expandGroup(0);
        records.performItemClick(null, 2, 0);
        clickText(ShadowDialog.getLatestDialog(), main.getString(R.string.huawei_task_dialog_view_answer));
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(TestResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("402", result.getStringExtra("exam_id"));
        assertEquals("412", result.getStringExtra("exam_result"));
        assertEquals(80, result.getIntExtra("exam_score", 0));
        assertEquals(60, result.getIntExtra("exam_passmark", 0));
        assertTrue(result.getBooleanExtra("exam_if_passed", false));
    }

    @Test
    public void liveCourseShowsItsLinkAndReportsProgress() {
        Robolectric.buildService(NetStateService.class).create(); // as the main pager starts it
        ExpandableListView list = openTasks();
        AppEnv.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() >= 2);
        list.expandGroup(0);
        ActivityController<CoursVideoActivity> live = Robolectric.buildActivity(CoursVideoActivity.class, open(list, 6)).setup();
        TextView link = (TextView) live.get().findViewById(R.id.cv_link);
        AppEnv.waitUntil(() -> "https://live.tenant21.example/room/151".contentEquals(link.getText()));
        live.get().findViewById(R.id.copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) live.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://live.tenant21.example/room/151", clipboard.getText().toString());
        AppEnv.waitUntil(() -> AppEnv.backend().received.contains("POST notification/user-task/115/"));
        live.pause().stop();
        AppEnv.waitUntil(() -> ((LearnRecordEntity.ResultContents) list.getExpandableListAdapter().getChild(0, 5)).getRatio() == 100);
    }

    @Test
    public void noticeShowsItsPartsAndItsSurveyIsAnswered() throws Exception {
        AppEnv.login("test02", "secret02");
        ExpandableListView list = openTasks();
        AppEnv.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() >= 1);
        list.expandGroup(0);
        Activity main = (Activity) list.getContext();
        list.performItemClick(null, 4, 0);
        AppEnv.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Welcome to the team", ((TextView) notice.findViewById(R.id.notice_title)).getText().toString());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.notice_check_video).getVisibility());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.notice_check_pdf).getVisibility());
        notice.findViewById(R.id.notice_check_survey).performClick();

        NoticeSurveyActivity survey = Robolectric.buildActivity(NoticeSurveyActivity.class, shadowOf(notice).getNextStartedActivity()).setup().get();
        RadioGroup choices = (RadioGroup) survey.findViewById(R.id.survey_radiogroup_rg);
        assertEquals(2, choices.getChildCount());
        choices.getChildAt(1).performClick();
        survey.findViewById(R.id.survey_submit_tv).performClick();
        clickText(ShadowDialog.getLatestDialog(), survey.getString(ralrano.core.R.string.dialog_btn_confirm));
        AppEnv.waitUntil(survey::isFinishing);
        assertTrue(AppEnv.backend().received.contains("PUT survey/notice/noticeresult/5113/"));

        find(main.getWindow().getDecorView(), PullToRefreshExpandableListView.class).setRefreshing(true);
        AppEnv.waitUntil(() -> ((LearnRecordEntity.ResultContents) list.getExpandableListAdapter().getChild(0, 3)).getRatio() == 100);
    }

    @Test
    public void classCodeBindsItsPlanIntoTheList() {
        ExpandableListView list = openTasks();
        AppEnv.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() >= 2);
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
        AppEnv.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), message) != null);
        assertFalse(wrong.isFinishing());
    }

    @Test
    public void emptyClassCodeIsRefusedBeforeSending() {
        HUAWEI_CourseBindingPager empty = Robolectric.buildActivity(HUAWEI_CourseBindingPager.class).setup().get();
        ((EditText) empty.findViewById(R.id.course_edit)).setText("  ");
        clickAccepted(empty.findViewById(R.id.btn_ok));
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), empty.getString(R.string.huawei_course_bind_class_input)));
        assertFalse(AppEnv.backend().received.contains("POST user/bind-course/"));
    }

    /** The title button of the section opens the binding screen; the code is entered and sent. */
    private static HUAWEI_CourseBindingPager bind(ExpandableListView list, String code) {
        Activity main = (Activity) list.getContext();
        main.findViewById(R.id.title_operator).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        HUAWEI_CourseBindingPager binding = Robolectric.buildActivity(HUAWEI_CourseBindingPager.class, intent).setup().get();
        ((EditText) binding.findViewById(R.id.course_edit)).setText(code);
        clickAccepted(binding.findViewById(R.id.btn_ok));
        return binding;
    }

    /** Clicks until the screen takes the click (it drops a click within 500 ms of the last one): a dialog shows. */
    private static void clickAccepted(View button) {
        ShadowDialog.reset();
        AppEnv.waitUntil(() -> {
            if (ShadowDialog.getLatestDialog() == null) {
                button.performClick();
            }
            return ShadowDialog.getLatestDialog() != null;
        });
    }

    private static Intent open(ExpandableListView list, int flatPosition) {
        list.performItemClick(null, flatPosition, 0);
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    static void clickText(Dialog dialog, String text) {
        View button = findText(dialog.getWindow().getDecorView(), text);
        button.performClick();
    }

    static View findText(View view, String text) {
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

    static ExpandableListView openTasks() {
        MPSHuaWeiMainPager main = Robolectric.buildActivity(MPSHuaWeiMainPager.class).setup().get();
        AppEnv.waitUntil(() -> LoginTools.checkUserPermissions("TSKQUE"));
        // the menu drops a click within 500 ms of the last one: click until the section shows
        AppEnv.waitUntil(() -> {
            if (find(main.getWindow().getDecorView(), ExpandableListView.class) == null) {
                main.onClick(main.findViewById(R.id.layout_wdrw));
            }
            return find(main.getWindow().getDecorView(), ExpandableListView.class) != null;
        });
        // the first load starts 300 ms after the list shows: let the clock run until plans show
        ExpandableListView list = find(main.getWindow().getDecorView(), ExpandableListView.class);
        AppEnv.waitUntil(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return list.getExpandableListAdapter().getGroupCount() > 0;
        });
        return list;
    }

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
