/*
 * Robolectric tests open NewsDetailPager with the extras the home carousel would give it. The
 * first test checks the web content and title, then the praise toast and PUT, a comment written in
 * the input dialog that raises the comment count, the comment list screen, and the share report
 * POST. The second test overrides the news id so that posting a comment fails, and checks that a
 * retry dialog appears and the count stays at 0. Every tap goes through tap(), which waits past
 * the double-tap guard and then drains the main looper so that posted work runs before the
 * asserts.
 */
package com.ralrano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One news item opened as the home carousel opens it: content, praise, comments and the share report. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailPagerTest {

    @Test
    public void showsItemPraisesCommentsAndReportsShare() throws Exception {
        AppEnv.login("test01", "secret01");
        ActivityController<NewsDetailPager> controller = Robolectric.buildActivity(NewsDetailPager.class, carouselIntent()).setup();
        NewsDetailPager pager = controller.get();
        LinearLayout container = (LinearLayout) pager.findViewById(R.id.news_webview_container);
        // The web view is the container's first child.
        WebView web = (WebView) container.getChildAt(0);
        // The loadDataWithBaseURL record is set only once the item's content has been loaded.
        AppEnv.waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Certification exams are now taken"));
        assertTrue(((TextView) pager.findViewById(R.id.news_info)).getText().toString().contains("Exam centre moves online"));

        tap(pager, R.id.news_praise_btn);
        AppEnv.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(pager.getString(ralrano.core.R.string.act_notice_praise_add), ShadowToast.getTextOfLatestToast());
        // The praise request carries the numeric news id in its path.
        assertTrue(AppEnv.backend().received.stream().anyMatch(r -> r.matches("PUT news/praise/\\d+/")));

        tap(pager, R.id.news_feedback_btn);
        // The feedback button opens the comment input dialog, which is the latest dialog shown.
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.write_dialog_input)).setText("Great news");
        box.findViewById(R.id.write_dialog_done).performClick();
        TextView count = (TextView) pager.findViewById(R.id.news_comment_btn);
        // getText returns a CharSequence, so contentEquals is used; the count goes from 0 to 1
        // after the comment is posted.
        AppEnv.waitUntil(() -> "1".contentEquals(count.getText()));

        tap(pager, R.id.news_comment_btn);
        Intent comments = shadowOf(pager).getNextStartedActivity();
        // The comment screen gets the same id, 702, that came from carouselIntent.
        assertEquals(702, comments.getIntExtra("news_id", 0));
        NewsCommentPager list = Robolectric.buildActivity(NewsCommentPager.class, comments).setup().get();
        ListView view = (ListView) list.findViewById(R.id.news_comment_list);
        AppEnv.waitUntil(() -> view.getAdapter().getCount() == 1);
        // The one comment row is inflated with the list as its parent and searched for the posted
        // text.
        assertTrue(MPSHuaWeiLoginPagerTest.findText(view.getAdapter().getView(0, null, view), "Great news"));

        tap(pager, R.id.news_share_btn);
        // Choosing a share target sends the share report POST checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.shareToWeixin).performClick();
        AppEnv.waitUntil(() -> AppEnv.backend().received.contains("POST social/sharenotice/"));
        controller.pause().stop().destroy();
    }

    @Test
    public void failedCommentOffersRetry() throws Exception {
        AppEnv.login("test01", "secret01");
        // Overrides the 702 from carouselIntent with an id whose comment post fails in this test.
        Intent gone = carouselIntent().putExtra("news_id", 799);
        ActivityController<NewsDetailPager> controller = Robolectric.buildActivity(NewsDetailPager.class, gone).setup();
        NewsDetailPager pager = controller.get();
        tap(pager, R.id.news_feedback_btn);
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.write_dialog_input)).setText("Hello");
        box.findViewById(R.id.write_dialog_done).performClick();
        String failed = pager.getString(ralrano.core.R.string.act_notice_comment_failed);
        // The failure dialog is a new dialog, so the wait requires one other than the input box
        // that shows the failure text.
        AppEnv.waitUntil(() -> ShadowDialog.getLatestDialog() != box
                && MPSHuaWeiLoginPagerTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), failed));
        assertTrue(MPSHuaWeiLoginPagerTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                pager.getString(ralrano.core.R.string.act_notice_comment_again)));
        // The failed comment leaves the count at 0.
        assertEquals("0", ((TextView) pager.findViewById(R.id.news_comment_btn)).getText().toString());
        controller.pause().stop().destroy();
    }

    /** The extras NewsHeaderAdapter puts for the newest English item. */
    private static Intent carouselIntent() {
        // The same keys and types the detail screen reads, with 702 as an int.
        Bundle bundle = new Bundle();
        bundle.putInt("news_id", 702);
        bundle.putString("news_title", "Exam centre moves online");
        bundle.putString("news_create_time", "2026-12-12 10:30:00");
        // An empty cover URL, so no cover image is given.
        bundle.putString("news_cover_url", "");
        bundle.putString("news_abstract", "All certification exams can be taken in the app.");
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), NewsDetailPager.class).putExtras(bundle);
    }

    private static void tap(NewsDetailPager pager, int id) throws InterruptedException {
        Thread.sleep(510); // past the 500 ms double-tap guard
        pager.findViewById(id).performClick();
        // Idling runs the work the click posted to the main looper before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
