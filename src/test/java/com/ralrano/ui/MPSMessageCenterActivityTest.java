/*
 * Robolectric tests drive the message centre activity against the test backend reached through
 * AppEnv. Each test logs in, builds the activity and polls with AppEnv.waitUntil until the
 * asynchronous loads reach the pull-to-refresh lists. The private helpers unwrap a pull-to-refresh
 * widget to its inner ListView, read the text of a list's empty view, and find a row by the
 * content of its plane_info object. Row counts subtract footer views so that only data rows are
 * counted. One test builds the detail activity from the intent the centre started, and another
 * follows the expired-token path through the empty view, a toast and a delayed start of the login
 * screen.
 */
package com.ralrano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.gikoomlp.phone.AirplaneObtainActivity;
import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;
import com.ralrano.common.Preferences;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import galnotec.core.pulltorefresh.library.PullToRefreshListView;

/** The "Zhiliao" message centre: mine and find lists, the empty and error views, the reload on return. */
@RunWith(RobolectricTestRunner.class)
public class MPSMessageCenterActivityTest {

    @Test
    public void userFollowingNothingSeesEmptyMineAndAllQuestionsInFind() throws Exception {
        AppEnv.login("test02", "secret02");
        MPSMessageCenterActivity center = Robolectric.buildActivity(MPSMessageCenterActivity.class).setup().get();
        ListView mine = list(center, R.id.mine_refresh_listview);
        // The empty view's text is the signal that the mine list has finished loading for this
        // account.
        AppEnv.waitUntil(() -> "You follow no questions yet.".equals(emptyText(mine)));
        // With no data rows only footers remain, so the count minus the footers is 0.
        assertEquals(0, mine.getAdapter().getCount() - mine.getFooterViewsCount());
        // The find tab fills a separate list, so that list is fetched and polled on its own.
        center.findViewById(R.id.find_switch_btn).performClick();
        ListView find = list(center, R.id.find_refresh_listview);
        AppEnv.waitUntil(() -> find.getCount() - find.getFooterViewsCount() == 20);
    }

    @Test
    public void tappingTheLoadingRowOpensNothing() throws Exception {
        AppEnv.login("test01", "secret01");
        MPSMessageCenterActivity center = Robolectric.buildActivity(MPSMessageCenterActivity.class).setup().get();
        ListView mine = list(center, R.id.mine_refresh_listview);
        // Waiting for data rows makes sure the load has finished; position getCount() - 1 is then
        // the last entry, past every data row.
        AppEnv.waitUntil(() -> mine.getCount() - mine.getFooterViewsCount() > 1);
        mine.performItemClick(null, mine.getCount() - 1, 0);
        // No started intent means the click on that last entry opened no screen.
        assertNull(shadowOf(center).getNextStartedActivity());
    }

    @Test
    public void returningAfterUnfollowReloadsMineWithoutThePlane() throws Exception {
        AppEnv.login("test01", "secret01");
        ActivityController<MPSMessageCenterActivity> controller = Robolectric.buildActivity(MPSMessageCenterActivity.class).setup();
        MPSMessageCenterActivity center = controller.get();
        ListView mine = list(center, R.id.mine_refresh_listview);
        String content = "Question 23 about the course library";
        // row() returns -1 until the question is listed, so this waits for that particular row.
        AppEnv.waitUntil(() -> row(mine, content) >= 0);
        mine.performItemClick(null, row(mine, content), 0);
        // The detail activity is built from the intent the row click started, as the system would
        // start it.
        AirplaneObtainActivity detail = Robolectric.buildActivity(AirplaneObtainActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        // Calling getView with a null parent inflates the first row outside any list, which is
        // enough to reach its attention toggle.
        TextView attention = (TextView) ((ListView) detail.findViewById(R.id.airplane_list)).getAdapter()
                .getView(0, null, null).findViewById(R.id.attention_txt);
        assertEquals("Following", attention.getText().toString());
        attention.performClick();
        AppEnv.waitUntil(() -> "Follow".equals(attention.getText().toString()));
        // Clearing the request log here lets the next wait see only requests made after the
        // resume.
        AppEnv.backend().received.clear();
        // Pausing and resuming stands in for coming back from the detail screen, which makes the
        // centre reload the mine list.
        controller.pause().resume();
        // Both must hold: the mine list request went out, and the unfollowed question is no longer
        // a row.
        AppEnv.waitUntil(() -> AppEnv.backend().received.contains("GET social/plane/parking-apron/") && row(mine, content) < 0);
        // Other followed questions remain, so the list is reloaded, not emptied.
        assertTrue(mine.getCount() - mine.getFooterViewsCount() > 0);
    }

    @Test
    public void expiredLoginShowsErrorViewAndOpensLogin() throws Exception {
        AppEnv.backend().received.clear();
        AppEnv.login("test01", "secret01");
        // The login's own permission request has gone out with the valid token before the token expires.
        AppEnv.waitUntil(() -> AppEnv.backend().received.contains("GET user/get-user-permissions"));
        // Overwriting the stored token makes the centre's own requests fail with a token error.
        Preferences.putString("token", "expired");
        MPSMessageCenterActivity center = Robolectric.buildActivity(MPSMessageCenterActivity.class).setup().get();
        ListView mine = list(center, R.id.mine_refresh_listview);
        String error = center.getString(ralrano.core.R.string.task_network_error);
        AppEnv.waitUntil(() -> error.equals(emptyText(mine)));
        assertEquals(center.getString(ralrano.core.R.string.token_invalid), ShadowToast.getTextOfLatestToast());
        // Advancing the main looper by two seconds runs the delayed start of the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MPSHuaWeiLoginPager.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Preferences.getBoolean("is_first_login", false));
    }

    private static ListView list(MPSMessageCenterActivity center, int id) {
        // getRefreshableView gives the ListView inside the pull-to-refresh wrapper, which holds
        // the adapter and the empty view.
        return ((PullToRefreshListView) center.findViewById(id)).getRefreshableView();
    }

    private static String emptyText(ListView list) {
        return ((TextView) list.getEmptyView().findViewById(R.id.emptyViewDes)).getText().toString();
    }

    private static int row(ListView list, String content) {
        // Only data positions are scanned, so each item can be cast to JSONObject.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            JSONObject plane = ((JSONObject) list.getItemAtPosition(i)).optJSONObject("plane_info");
            if (content.equals(plane.optString("content"))) {
                return i;
            }
        }
        // -1 tells the callers that the question is not listed.
        return -1;
    }
}
