/*
 * Drives the plan-task screens end to end under Robolectric against the backend that AppEnv
 * provides. A planner opens the manager from the main pager's right menu, previews a good work and
 * posts a review, while another user's review is refused. A task is created through its form and
 * then shows in a fresh manager. An invite is either refused for a known phone or hands off to an
 * SMS intent, and a learner's submitted work then appears in history. Each test logs in through
 * AppEnv, polls with AppEnv.waitUntil for asynchronous loads, and checks server traffic through
 * the backend's received list of request lines.
 */
package com.ralrano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;
import com.ralrano.common.Intents;
import com.ralrano.common.Preferences;
import com.ralrano.ui.fragments.PlanTaskUnCompletedFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Plan tasks from the right menu: manage and review works, create in four steps, invite by SMS. */
@RunWith(RobolectricTestRunner.class)
public class PlanTaskTest {

    /**
     * Runs after every test, failed ones included, so MPSMainPagerTest's cleanup is never skipped.
     */
    @After
    public void tearDown() {
        MPSMainPagerTest.closeMain();
    }

    @Test
    public void managerShowsUndoneLearnersAndGoodWorksWhichTheReviewerComments() throws Exception {
        // Reads the private mListeners list of the static PlanTaskUnCompletedFragment.listeners by
        // reflection and keeps its size, so the test can compare it again after the manager is
        // destroyed.
        List<?> undoneLists = ReflectionHelpers.getField(PlanTaskUnCompletedFragment.listeners, "mListeners");
        int listening = undoneLists.size();
        // fromRightMenu logs in as the planner and returns the intent the right-menu button
        // started, so the manager is built exactly as the menu would open it.
        ActivityController<PlanTaskManagerPager> opened = Robolectric.buildActivity(PlanTaskManagerPager.class, fromRightMenu(R.id.secondarymenu_create_task)).setup();
        PlanTaskManagerPager manager = opened.get();
        TextView title = (TextView) manager.findViewById(R.id.plantask_manager_title);
        GridView undone = MPSMainPagerTest.list(manager, R.id.plantask_uncompleted_gridview);
        ListView good = (ListView) manager.findViewById(R.id.plantask_good_list);
        // The title and both lists fill from separate asynchronous loads, so all three are polled
        // together; the backend is expected to hold one uncompleted learner and one good work for
        // this task.
        AppEnv.waitUntil(() -> "Store visit report".contentEquals(title.getText()) && undone.getCount() == 1 && good.getCount() == 1);
        good.performItemClick(null, 0, 0);
        // The start is polled with peek, which leaves the intent in place; getNextStartedActivity
        // below then consumes it.
        AppEnv.waitUntil(() -> shadowOf(manager).peekNextStartedActivity() != null);
        Intent next = shadowOf(manager).getNextStartedActivity();
        PlanTaskPreviewPager preview = Robolectric.buildActivity(PlanTaskPreviewPager.class, next).setup().get();
        assertEquals("Shelves were full, staff friendly", ((TextView) preview.findViewById(R.id.plantask_preview_content)).getText().toString());
        MPSLoginPagerTest.set(preview, R.id.plantask_preview_comment, "Well observed");
        preview.findViewById(R.id.plantask_preview_comment_submit).performClick();
        // The success text comes from the core library's resources, and the test polls until that
        // exact text is shown.
        String done = preview.getString(ralrano.core.R.string.plantask_comment_success);
        AppEnv.waitUntil(() -> MPSLoginPagerTest.shown(preview, done));
        // received holds lines in "METHOD path" form, so this confirms the review went out as a
        // POST to the work-review endpoint.
        assertTrue(AppEnv.backend().received.contains("POST mobile/mobiletaskworkreview/"));
        // A closed manager's lists get no more data.
        opened.pause().stop().destroy();
        // The list must be back to its starting size, so whatever listener opening the manager
        // added has been removed by destroying it.
        assertEquals(listening, undoneLists.size());
    }

    @Test
    public void onlyThePlannerMayReviewAWork() throws Exception {
        // Logs in as a user other than the planner that fromRightMenu uses, so the review below is
        // expected to be refused.
        AppEnv.login("fresh01", "start01");
        // The preview takes its task straight from a JSON net_conf extra, with only id, title and
        // content set, rather than from the manager.
        Intent intent = new Intent().putExtra("net_conf", "{\"id\": 160, \"title\": \"Store visit report\", \"content\": \"x\"}");
        PlanTaskPreviewPager preview = Robolectric.buildActivity(PlanTaskPreviewPager.class, intent).setup().get();
        MPSLoginPagerTest.set(preview, R.id.plantask_preview_comment, "Nice");
        preview.findViewById(R.id.plantask_preview_comment_submit).performClick();
        String failed = preview.getString(ralrano.core.R.string.plantask_comment_failed);
        // The test passes once the failure text is shown; it makes no request or activity check.
        AppEnv.waitUntil(() -> MPSLoginPagerTest.shown(preview, failed));
    }

    @Test
    public void createdPlanTaskGoesThroughFourStepsToTheGroup() throws Exception {
        AppEnv.login("fresh01", "start01");
        PlanTaskCreatePager create = Robolectric.buildActivity(PlanTaskCreatePager.class).setup().get();
        MPSLoginPagerTest.set(create, R.id.plantask_create_title, "Window display");
        MPSLoginPagerTest.set(create, R.id.plantask_create_description, "Photograph your window");
        // The deadline field opens a DatePickerDialog, which is taken as the latest dialog and
        // confirmed with its positive button.
        create.findViewById(R.id.plantask_create_deadline).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2027, 1, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the groups request keeps the picker from being opened before the group list
        // has been fetched.
        AppEnv.waitUntil(() -> AppEnv.backend().received.contains("GET user/groupex/"));
        // The tap is repeated inside the poll until an alert dialog is actually showing, because
        // early taps can come before the groups are there.
        AppEnv.waitUntil(() -> {
            create.findViewById(R.id.plantask_create_groups).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        });
        // A choice cancelled with back is forgotten.
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(cancelled).clickOnItem(0);
        cancelled.cancel();
        // Idling the main looper lets the cancel's callbacks run before the picker is opened a
        // second time.
        shadowOf(Looper.getMainLooper()).idle();
        create.findViewById(R.id.plantask_create_groups).performClick();
        AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
        // Row 1 is checked and confirmed, and the field then shows that group's name.
        shadowOf(groups).clickOnItem(1);
        groups.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView chosen = (TextView) create.findViewById(R.id.plantask_create_groups);
        AppEnv.waitUntil(() -> "Service team".contentEquals(chosen.getText()));
        create.findViewById(R.id.plantask_create_publish).performClick();
        // The create screen finishes once publishing succeeds, so isFinishing is polled to wait
        // for the server's reply.
        AppEnv.waitUntil(create::isFinishing);
        // The same preference is what fromRightMenu waits on before tapping the right menu.
        assertTrue(Preferences.getBoolean("has_more_plantask", false));
        // A manager built without an intent is expected to show the new task with one uncompleted
        // learner.
        PlanTaskManagerPager manager = Robolectric.buildActivity(PlanTaskManagerPager.class).setup().get();
        TextView title = (TextView) manager.findViewById(R.id.plantask_manager_title);
        GridView undone = MPSMainPagerTest.list(manager, R.id.plantask_uncompleted_gridview);
        AppEnv.waitUntil(() -> "Window display".contentEquals(title.getText()) && undone.getCount() == 1);
    }

    @Test
    public void inviteSendsTheLinkBySmsAndRefusesAKnownPhone() throws Exception {
        Intent intent = fromRightMenu(R.id.secondarymenu_invite_task);
        SMSInvitePager invite = Robolectric.buildActivity(SMSInvitePager.class, intent).setup().get();
        // This phone is already known to the backend, so submit must show invite_account_existed
        // and start no activity.
        MPSLoginPagerTest.set(invite, R.id.invite_phone, "5550101");
        invite.findViewById(R.id.invite_submit).performClick();
        String existed = invite.getString(ralrano.core.R.string.invite_account_existed);
        AppEnv.waitUntil(() -> MPSLoginPagerTest.shown(invite, existed));
        // The second attempt uses a new phone and a name, and is expected to start an SMS
        // activity.
        MPSLoginPagerTest.set(invite, R.id.invite_phone, "5550199");
        MPSLoginPagerTest.set(invite, R.id.invite_name, "Paul Pal");
        invite.findViewById(R.id.invite_submit).performClick();
        AppEnv.waitUntil(() -> shadowOf(invite).peekNextStartedActivity() != null);
        Intent sms = shadowOf(invite).getNextStartedActivity();
        // The data URI is smsto: followed by the phone as typed, and the message body carries an
        // invite link.
        assertEquals("smsto:5550199", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("/invite/"));
    }

    @Test
    public void learnerHandsInTheWorkOfASentPlanTask() throws Exception {
        MPSMainPager pager = MPSMainPagerTest.main("fresh01", false);
        ExpandableListView list = MPSMainPagerTest.list(pager, R.id.home_list);
        AppEnv.waitUntil(() -> MPSMainPagerTest.titles(list).contains("Shelf check"));
        // The group index is looked up by title because the home list may hold other entries ahead
        // of the plan task.
        int group = MPSMainPagerTest.titles(list).indexOf("Shelf check");
        // performItemClick on an ExpandableListView takes a flat position, so the group index is
        // packed and converted with getFlatListPosition before clicking.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        Intent edit = shadowOf(pager).getNextStartedActivity();
        // The tap starts an intent with the PLANTASK_EDIT action, which is then handed to the
        // preview pager.
        assertEquals(Intents.PLANTASK_EDIT, edit.getAction());
        PlanTaskPreviewPager page = Robolectric.buildActivity(PlanTaskPreviewPager.class, edit).setup().get();
        MPSLoginPagerTest.set(page, R.id.plantask_work_content, "Two shelves were empty");
        page.findViewById(R.id.plantask_work_submit).performClick();
        // The page finishes once the work is accepted, so isFinishing marks the end of the upload.
        AppEnv.waitUntil(page::isFinishing);
        MPSMainPager again = Robolectric.buildActivity(MPSMainPager.class).setup().get();
        again.findViewById(R.id.menu_history).performClick();
        // refreshExpandList exists only once the history section is shown, so the view is polled
        // before the list is read from it.
        AppEnv.waitUntil(() -> again.findViewById(R.id.refreshExpandList) != null);
        ExpandableListView history = MPSMainPagerTest.list(again, R.id.refreshExpandList);
        AppEnv.waitUntil(() -> MPSMainPagerTest.titles(history).contains("Shelf check"));
    }

    /** Logs in the planner, opens the main pager and taps a button of its right menu. */
    private static Intent fromRightMenu(int button) throws Exception {
        AppEnv.login("test01", "secret01");
        MPSMainPager pager = Robolectric.buildActivity(MPSMainPager.class).setup().get();
        // The right menu is tapped only after the has_more_plantask preference turns true during
        // the main pager's startup.
        AppEnv.waitUntil(() -> Preferences.getBoolean("has_more_plantask", false));
        pager.findViewById(button).performClick();
        // The intent is consumed here, so callers build the target activity from the returned
        // value themselves.
        return shadowOf(pager).getNextStartedActivity();
    }
}
