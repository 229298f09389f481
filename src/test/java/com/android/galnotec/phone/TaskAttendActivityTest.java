/*
 * Drives TaskAttendActivity for sign-up items, each opened as a fresh activity from task_id and
 * apply_system_id extras. Each test logs in, waits until the button or status shows an expected
 * string, taps an action, confirms the latest dialog through its forward button and waits for the
 * result toast. It then opens the item again, so the checked state comes from the backend rather
 * than the old screen. The tests cover a sign-up under two audit levels, a withdrawal, and a full
 * item at 5/5.
 */
package com.android.galnotec.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ralrano.ui.fragments.MPSHuaWeiTaskFragmentTest.clickText;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A sign-up item of a plan: sign up (audited, so it waits for review at its levels) and withdraw. */
@RunWith(RobolectricTestRunner.class)
public class TaskAttendActivityTest {

    @Test
    public void signUpWaitsForReviewAtItsAuditLevels() throws Exception {
        AppEnv.login("test02", "secret02");
        TaskAttendActivity task = open();
        waitFor(task, R.id.attend_btn, ralrano.core.R.string.task_attend_wanna_sign);
        // attend_num reads "taken/limit"; only the part before the slash is compared later.
        String before = text(task, R.id.attend_num);
        task.findViewById(R.id.attend_btn).performClick();
        // The dialog's button is found by its label text, not by id.
        confirm(task.getString(ralrano.core.R.string.alert_forward));
        AppEnv.waitUntil(() -> task.getString(ralrano.core.R.string.task_attend_joined_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(task.getString(ralrano.core.R.string.task_attend_review), text(task, R.id.attend_status));

        TaskAttendActivity again = open();
        waitFor(again, R.id.attend_status, ralrano.core.R.string.task_attend_review);
        // Read from a reopened item, so "3/10" before must become "4/10" here.
        assertEquals(Integer.parseInt(before.split("/")[0]) + 1, Integer.parseInt(text(again, R.id.attend_num).split("/")[0]));
        // two audit levels: level 1 reviewing (a bar and a gap), level 2 still to come
        LinearLayout levels = (LinearLayout) again.findViewById(R.id.level_infos_ll);
        assertEquals(View.VISIBLE, levels.getVisibility());
        // The layout params heights are 10 for the first child and 7 for the third.
        assertEquals(4, levels.getChildCount());
        assertEquals(10, levels.getChildAt(0).getLayoutParams().height);
        assertEquals(7, levels.getChildAt(2).getLayoutParams().height);
    }

    @Test
    public void withdrawIsSentAndShown() throws Exception {
        AppEnv.login("test01", "secret01");
        TaskAttendActivity task = open();
        waitFor(task, R.id.attend_btn, ralrano.core.R.string.task_attend_wanna_sign);
        task.findViewById(R.id.cancel_task).performClick();
        confirm(task.getString(ralrano.core.R.string.alert_forward));
        AppEnv.waitUntil(() -> task.getString(ralrano.core.R.string.task_attend_withdraw_success).equals(ShadowToast.getTextOfLatestToast()));
        // After a withdrawal, the cancel button is hidden on the same screen.
        assertEquals(View.GONE, task.findViewById(R.id.cancel_task).getVisibility());
        TaskAttendActivity again = open();
        waitFor(again, R.id.attend_btn, ralrano.core.R.string.task_attend_has_withdrawed);
        assertTrue(AppEnv.backend().received.contains("POST survey/applysystem/learner/"));
    }

    @Test
    public void signUpWithNoPlacesLeftIsRefused() throws Exception {
        AppEnv.login("test01", "secret01");
        // Item 119 with apply system 142 has every place taken.
        TaskAttendActivity task = open("119", "142");
        AppEnv.waitUntil(() -> text(task, R.id.attend_num).equals("5/5"));
        task.findViewById(R.id.attend_btn).performClick();
        confirm(task.getString(ralrano.core.R.string.alert_forward));
        AppEnv.waitUntil(() -> task.getString(ralrano.core.R.string.task_attend_over_num).equals(ShadowToast.getTextOfLatestToast()));
        // The button shows the rejected text here, yet reopening shows the sign-up text again with
        // the count still 5/5.
        assertEquals(task.getString(ralrano.core.R.string.task_attend_rejected), text(task, R.id.attend_btn));
        TaskAttendActivity again = open("119", "142");
        waitFor(again, R.id.attend_btn, ralrano.core.R.string.task_attend_wanna_sign);
        assertEquals("5/5", text(again, R.id.attend_num));
    }

    /** As the task list opens a sign-up item of plan 101. */
    private static TaskAttendActivity open() {
        // Item 114 with apply system 141, used by the first two tests.
        return open("114", "141");
    }

    private static TaskAttendActivity open(String taskId, String applySystemId) {
        Intent intent = new Intent().putExtra("task_id", taskId).putExtra("apply_system_id", applySystemId);
        // setup runs the create, start and resume steps so the views exist before the test reads
        // them.
        return Robolectric.buildActivity(TaskAttendActivity.class, intent).setup().get();
    }

    private static String text(TaskAttendActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitFor(TaskAttendActivity a, int id, int text) {
        // The expected text is resolved from the activity's resources, so the check follows the
        // running locale.
        AppEnv.waitUntil(() -> text(a, id).equals(a.getString(text)));
    }

    private static void confirm(String label) {
        // Presses the view in the latest dialog whose text equals the label.
        clickText(ShadowDialog.getLatestDialog(), label);
    }
}
