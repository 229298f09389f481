/*
 * Robolectric tests, logged in as test01, of a plane's detail screen, each reached through open().
 * open() builds the message centre, switches to its find list and clicks the row whose question
 * text matches, as a user would. The backend's request log is cleared before each test, so request
 * checks only see that test's calls. The tests cover the header and pictures, posting a reply that
 * raises the reply count, toggling follow through a POST and a DELETE, and an empty reply that is
 * refused by a toast before sending. text() reads a TextView from the activity, or else from the
 * reply list's first adapter view.
 */
package com.android.gikoomlp.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.galnotec.phone.AirplaneImageShower;
import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import galnotec.core.pulltorefresh.library.PullToRefreshListView;

/** A plane's detail, opened from the message centre: question, pictures, replies, reply, follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class AirplaneObtainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.login("test01", "secret01");
        // The log records requests as "METHOD path" strings; without clearing, an earlier test's
        // request could satisfy a contains check here.
        AppEnv.backend().received.clear();
    }

    @Test
    public void showsQuestionPicturesAndRepliesAndTakesAReply() {
        AirplaneObtainActivity detail = open("How do I restart an exam I left half done?");
        assertEquals("Finn Fresh", text(detail, R.id.airplane_owner_name));
        GridView pics = detail.findViewById(R.id.airplane_owner_pics);
        assertEquals(2, pics.getAdapter().getCount());
        ListView replies = detail.findViewById(R.id.airplane_list);
        // The title reads "1 reply" or "N replies", and either ending means the reply count has
        // loaded.
        AppEnv.waitUntil(() -> text(detail, R.id.airplane_title_txt).endsWith("reply")
                || text(detail, R.id.airplane_title_txt).endsWith("replies"));
        // The count is the text before the first space, for example "3 replies" gives 3, and it
        // must equal the list's rows after its header views are taken off.
        int before = Integer.parseInt(text(detail, R.id.airplane_title_txt).split(" ")[0]);
        assertEquals(before, replies.getCount() - replies.getHeaderViewsCount());

        // Tapping the first picture must open the image shower with that picture's URL, and
        // building the shower must request the file from the backend.
        pics.performItemClick(null, 0, 0);
        Intent show = shadowOf(detail).getNextStartedActivity();
        assertEquals(AirplaneImageShower.class.getName(), show.getComponent().getClassName());
        assertTrue(show.getStringExtra("image_url").endsWith("media/plane801_1.png"));
        Robolectric.buildActivity(AirplaneImageShower.class, show).setup();
        AppEnv.waitUntil(() -> AppEnv.backend().received.contains("GET media/plane801_1.png"));

        // reply_txt shows the bottom reply bar that holds the edit box and submit button.
        detail.findViewById(R.id.reply_txt).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.airplane_bottom_reply).getVisibility());
        ((EditText) detail.findViewById(R.id.airplane_reply_eidt)).setText("Thanks, that worked.");
        detail.findViewById(R.id.airplane_reply_submit).performClick();
        // The expected title uses "replies", so this check holds only when the plane had at least
        // one reply before.
        AppEnv.waitUntil(() -> text(detail, R.id.airplane_title_txt).equals((before + 1) + " replies"));
        AppEnv.waitUntil(() -> replies.getCount() - replies.getHeaderViewsCount() == before + 1);
        // The new reply must be the list's last item; getItemAtPosition counts header views in the
        // position and returns the reply entity.
        Object last = replies.getItemAtPosition(replies.getCount() - 1);
        assertEquals("Thanks, that worked.", ((com.android.gikoomlp.phone.entity.AirPlaneGetReplyEntity.ReplyResults) last).getContent());
    }

    @Test
    public void followsAndUnfollows() {
        AirplaneObtainActivity detail = open("Question 24 about the course library");
        // The label switches between "Follow" and "Following"; following posts to parking-apron,
        // and unfollowing deletes a path ending in a numeric id.
        assertEquals("Follow", text(detail, R.id.attention_txt));
        detail.findViewById(R.id.attention_txt).performClick();
        AppEnv.waitUntil(() -> "Following".equals(text(detail, R.id.attention_txt)));
        assertTrue(AppEnv.backend().received.contains("POST social/plane/parking-apron/"));
        detail.findViewById(R.id.attention_txt).performClick();
        AppEnv.waitUntil(() -> "Follow".equals(text(detail, R.id.attention_txt)));
        assertTrue(AppEnv.backend().received.stream().anyMatch(s -> s.matches("DELETE social/plane/parking-apron/\\d+/")));
    }

    @Test
    public void emptyReplyIsRefusedBeforeSending() {
        AirplaneObtainActivity detail = open("Where are the offline downloads kept?");
        detail.findViewById(R.id.reply_txt).performClick();
        detail.findViewById(R.id.airplane_reply_submit).performClick();
        // The empty reply must be stopped by a toast, and no discuss POST may reach the backend.
        assertEquals("Please write a reply first.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppEnv.backend().received.contains("POST social/plane/discuss/"));
    }

    /** Opens the plane with this text from the find list of the message centre, as the user does. */
    private static AirplaneObtainActivity open(String content) {
        // open(): builds the message centre, switches it to the find list, and waits until the
        // list shows at least one data row.
        MyMessageCenterActivity center = Robolectric.buildActivity(MyMessageCenterActivity.class).setup().get();
        center.findViewById(R.id.find_switch_btn).performClick();
        ListView list = ((PullToRefreshListView) center.findViewById(R.id.find_refresh_listview)).getRefreshableView();
        // Done once the list holds more items than its header and footer views together, which
        // means at least one data row.
        AppEnv.waitUntil(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Footer positions are skipped. Each row is built fresh with a null convertView so its
        // text can be read without a layout, and rows without tip_question are passed over.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView tip = row.findViewById(R.id.tip_question);
            if (tip != null && content.equals(tip.getText().toString())) {
                // The click starts the detail screen, and the recorded intent is what builds it,
                // so it carries what the centre really passes.
                list.performItemClick(row, i, 0);
                return Robolectric.buildActivity(AirplaneObtainActivity.class,
                        shadowOf(center).getNextStartedActivity()).setup().get();
            }
        }
        // Fails the test with the searched text when no row matches.
        throw new AssertionError("no row " + content);
    }

    /**
     * text() reads a TextView by id. When the activity does not find the id, it reads from a fresh
     * view for position 0 of airplane_list's adapter. If neither holds the id, reading the text
     * throws.
     */
    private static String text(AirplaneObtainActivity detail, int id) {
        View v = detail.findViewById(id);
        if (v == null) {
            v = ((ListView) detail.findViewById(R.id.airplane_list)).getAdapter().getView(0, null, null).findViewById(id);
        }
        return ((TextView) v).getText().toString();
    }
}
