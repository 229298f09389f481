/*
 * Exercises HUAWEI_CourseDetailPager through an intent carrying the extras the task list passes.
 * The open helper builds that intent and is shared by all three tests. setUp logs in before each
 * test. Each test opens course 311 and waits until the chapter list holds four rows. It then
 * checks one of three things: how rows render, video playback with its progress report, or
 * downloading, playing offline and deleting. Helpers from CourseDetailActivityTest drive the
 * network state, the rows and the confirmation dialogs.
 */
package com.ralrano.oem.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;
import com.android.gikoomlp.phone.CourseDetailActivityTest;
import com.android.gikoomlp.phone.util.Tools;
import com.ralrano.AppEnv;
import com.ralrano.common.GeneralTools;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The course screen of this build, opened as the task list opens it. */
@RunWith(RobolectricTestRunner.class)
public class HUAWEI_CourseDetailPagerTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.login("test01", "secret01");
        // Clearing the recorded requests lets each test check only the requests its own actions
        // caused.
        AppEnv.backend().received.clear();
    }

    /**
     * Only course_id varies; the task id, account, texts, from_record false and from_module 2 are
     * fixed. Robolectric's setup takes the activity through create, start and resume so its views
     * exist on return.
     */
    public static HUAWEI_CourseDetailPager open(String courseId) {
        Bundle bundle = new Bundle();
        bundle.putString("task_id", "101");
        bundle.putString("account_name", "test01");
        bundle.putString("course_id", courseId);
        bundle.putString("big_cover", "");
        bundle.putString("description", "How to handle goods safely.");
        bundle.putString("course_name", "Safe Handling Basics");
        bundle.putBoolean("from_record", false);
        bundle.putInt("from_module", 2);
        Intent intent = new Intent().putExtras(bundle);
        return Robolectric.buildActivity(HUAWEI_CourseDetailPager.class, intent).setup().get();
    }

    @Test
    public void showsChaptersWithStateAndDescription() {
        HUAWEI_CourseDetailPager pager = open("311");
        ListView list = (ListView) pager.findViewById(R.id.list_view);
        // The chapter list fills asynchronously, so the test polls until four rows exist: three
        // chapters plus the quiz row that follows Lifting.
        AppEnv.waitUntil(() -> list.getAdapter().getCount() == 4);
        // Without measuring and laying out the list in a tall frame it creates no child views, and
        // getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals("Lifting", ((TextView) list.getChildAt(1).findViewById(R.id.course_title)).getText().toString());
        // Welcome is passed (100), Lifting only played (40); the row after Lifting is its quiz.
        int passed = pager.getResources().getColor(R.color.huawei_course_text_color_passed);
        assertEquals(passed, ((TextView) list.getChildAt(0).findViewById(R.id.course_title)).getCurrentTextColor());
        assertTrue(passed != ((TextView) list.getChildAt(1).findViewById(R.id.course_title)).getCurrentTextColor());
        // The third row shows the class-work label rather than a chapter title.
        assertEquals(pager.getString(ralrano.core.R.string.course_detail_class_work),
                ((TextView) list.getChildAt(2).findViewById(R.id.course_title)).getText().toString());
        TextView desc = (TextView) pager.findViewById(R.id.course_desc);
        assertEquals("How to handle goods safely.", desc.getText().toString());
    }

    @Test
    public void chapterVideoPlaysAndSendsProgress() throws Exception {
        // Logs in again as test02, replacing setUp's test01 session for this test.
        AppEnv.login("test02", "secret02");
        HUAWEI_CourseDetailPager pager = open("311");
        ListView list = (ListView) pager.findViewById(R.id.list_view);
        AppEnv.waitUntil(() -> list.getAdapter().getCount() == 4);
        // Row 1 is the Lifting chapter; playing it puts a VideoView as the first child of
        // surface_view.
        list.performItemClick(null, 1, 1);
        android.widget.VideoView video = (android.widget.VideoView) ((ViewGroup) pager.findViewById(R.id.surface_view)).getChildAt(0);
        // The streamed path is the backend host, then the media path with a .gkpmp4 suffix
        // appended.
        assertEquals(AppEnv.backend().host() + "media/lesson.mp4.gkpmp4", shadowOf(video).getVideoPath());
        // Calling the completion listener directly stands for the video reaching its end, since
        // nothing actually plays under Robolectric.
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        // Completion raises the row's ratio to 100 and sends a PUT for user task 602.
        AppEnv.waitUntil(() -> ((JSONObject) list.getAdapter().getItem(1)).optInt("ratio") == 100);
        assertTrue(AppEnv.backend().received.contains("PUT notification/user-task/602/"));
    }

    @Test
    public void chapterDownloadsPlaysOfflineAndIsDeleted() {
        // CourseDetailActivityTest.wifi sets the network state before the pager opens, ahead of
        // the download started from row 0.
        CourseDetailActivityTest.wifi();
        HUAWEI_CourseDetailPager pager = open("311");
        ListView list = (ListView) pager.findViewById(R.id.list_view);
        AppEnv.waitUntil(() -> list.getAdapter().getCount() == 4);
        CourseDetailActivityTest.row(list, 0).findViewById(R.id.download_btn).performClick();
        // The download button asks for confirmation; press clicks the dialog button carrying the
        // dialog_btn_confirm text.
        CourseDetailActivityTest.press(pager.getString(ralrano.core.R.string.dialog_btn_confirm));
        // The row showing its delete state marks the download as finished.
        AppEnv.waitUntil(() -> CourseDetailActivityTest.deleteShown(list));
        String url = AppEnv.backend().host() + "media/intro.mp4";
        // The local name is encodeUrlName of the full URL, placed under Tools.getFilePath; its
        // length must equal that of the served file.
        File file = new File(Tools.getFilePath(GeneralTools.encodeUrlName(url)));
        assertEquals(new File("stubs/server/media/intro.mp4").length(), file.length());

        list.performItemClick(null, 0, 0);
        android.widget.VideoView video = (android.widget.VideoView) ((ViewGroup) pager.findViewById(R.id.surface_view)).getChildAt(0);
        // Once the chapter is downloaded, the player gets the local absolute path instead of the
        // URL.
        assertEquals(file.getAbsolutePath(), shadowOf(video).getVideoPath());

        CourseDetailActivityTest.row(list, 0).findViewById(R.id.download_btn).performClick();
        // Deleting is confirmed with the confirm string, not dialog_btn_confirm as the download
        // was.
        CourseDetailActivityTest.press(pager.getString(ralrano.core.R.string.confirm));
        // Both conditions are polled together: the file gone and the row no longer in its delete
        // state.
        AppEnv.waitUntil(() -> !file.exists() && !CourseDetailActivityTest.deleteShown(list));
    }
}
