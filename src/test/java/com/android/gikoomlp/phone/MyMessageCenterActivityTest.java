/*
 * One Robolectric test, logged in as test01, pages both lists of the message centre: the mine list
 * first, then the find list after the switch. openLastRowOfSecondPage waits for a full first page
 * of 20 rows and drives the list's scroll callbacks to its end. It then waits for the appended
 * rows, reads the last row's text and clicks it. The started AirplaneObtainActivity intent must
 * carry that row's entity and position, and the mine flag and attention id must match the list
 * used.
 */
package com.android.gikoomlp.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.gikoomlp.phone.entity.AirPlaneGetEntity;
import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import galnotec.core.pulltorefresh.library.PullToRefreshListView;

/** The message centre: both lists paged, and a row of a later page opens its own plane. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageCenterActivityTest {

    @Test
    public void bothListsPageAndARowOfTheSecondPageOpensItsPlane() throws Exception {
        AppEnv.login("test01", "secret01");
        MyMessageCenterActivity center = Robolectric.buildActivity(MyMessageCenterActivity.class).setup().get();
        openLastRowOfSecondPage(center, R.id.mine_refresh_listview, R.id.box_description, true);
        center.findViewById(R.id.find_switch_btn).performClick();
        openLastRowOfSecondPage(center, R.id.find_refresh_listview, R.id.tip_question, false);
    }

    private static void openLastRowOfSecondPage(MyMessageCenterActivity center, int listId, int textId, boolean mine) {
        PullToRefreshListView ptr = center.findViewById(listId);
        ListView list = ptr.getRefreshableView();
        // A first page is 20 rows; anything else fails by timeout rather than by assertion.
        AppEnv.waitUntil(() -> rows(list) == 20);
        // The user scrolls to the end of the list: the next page is loaded and appended.
        ptr.onScroll(list, 0, list.getCount(), list.getCount());
        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppEnv.waitUntil(() -> rows(list) > 20);
        // The adapter position counts header views, for example 1 header and 25 rows give position
        // 25 for the last row.
        int position = list.getHeaderViewsCount() + rows(list) - 1;
        // A fresh view is built for that position so its text can be read without a layout.
        String shown = ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
        list.performItemClick(null, position, 0);
        Intent intent = shadowOf(center).getNextStartedActivity();
        AirPlaneGetEntity entity = (AirPlaneGetEntity) intent.getSerializableExtra("entity_data");
        int index = intent.getIntExtra("position", 0);
        assertEquals(AirplaneObtainActivity.class.getName(), intent.getComponent().getClassName());
        // The intent passes a whole page entity plus an index into it, so the index must point at
        // the clicked row even on the second page.
        assertEquals(shown, entity.getResults().get(index).getContent());
        assertEquals(mine, intent.getBooleanExtra("from_zhiliao_mine_action", false));
        // Only rows from the mine list must carry a numeric mine_attention_id; find rows are not
        // checked for it.
        assertTrue(!mine || intent.getStringExtra("mine_attention_id").matches("\\d+"));
    }

    /**
     * Counts data rows only, leaving out header and footer views.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
