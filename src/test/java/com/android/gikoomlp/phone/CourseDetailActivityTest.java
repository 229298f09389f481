package com.android.gikoomlp.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.android.galnotec.phone.ActivityVideoPlayer;
import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The generic course screen: chapters, the full-screen player, the course check and offline downloads. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.login("test01", "secret01");
        AppEnv.backend().received.clear();
    }

    static CourseDetailActivity open(String courseId, boolean fromLib) {
        Bundle bundle = new Bundle();
        bundle.putString("task_id", "101");
        bundle.putString("account_name", "test01");
        bundle.putString("course_id", courseId);
        bundle.putString("big_cover", "");
        bundle.putString("description", "Rules of the store.");
        bundle.putString("course_name", "Store Rules");
        bundle.putBoolean("from_record", false);
        bundle.putBoolean("from_course_lib", fromLib);
        bundle.putInt("buy_status", 0);
        return Robolectric.buildActivity(CourseDetailActivity.class, new Intent().putExtras(bundle)).setup().get();
    }

    static ListView chapters(CourseDetailActivity activity, int count) {
        ListView list = (ListView) activity.findViewById(R.id.frame_list);
        AppEnv.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    static void press(String text) {
        press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static boolean press(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (press(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void chapterPlaysFullScreenAndSendsProgress() {
        CourseDetailActivity activity = open("302", false);
        chapters(activity, 1).performItemClick(null, 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityVideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("2", play.getStringExtra("play_type"));
        ActivityVideoPlayer player = Robolectric.buildActivity(ActivityVideoPlayer.class, play).setup().get();
        android.widget.VideoView video = (android.widget.VideoView) ((ViewGroup) player.findViewById(R.id.surface_view)).getChildAt(0);
        assertEquals(AppEnv.backend().host() + "media/intro.mp4", shadowOf(video).getVideoPath());
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        AppEnv.waitUntil(() -> AppEnv.backend().received.contains("PUT notification/user-task/604/"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void libraryCourseIsCheckedBeforeItOpens() throws Exception {
        AppEnv.login("test02", "secret02");
        CourseDetailActivity activity = open("302", true);
        chapters(activity, 1);
        View check = activity.findViewById(R.id.course_check_btn);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        press(activity.getString(ralrano.core.R.string.alert_yes1));
        AppEnv.waitUntil(() -> check.getVisibility() == View.GONE);
        assertTrue(AppEnv.backend().received.contains("POST trade/course/purchase/"));
    }
}
