/*
 * Checks that the player activity plays the URL from its intent, keeps the playback position when
 * it is left, and on reopening with the same intent shows a dialog offering to continue from
 * 01:05, which seeks back there. Both tests run one helper and differ only in whether playback is
 * paused by hand before leaving.
 */
package com.ralrano.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.gikoomlp.phone.CourseDetailActivityTest;
import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The study-area video player: plays the URL, saves the position on leave, offers to resume from it. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiVideoPlayerTest {

    @Test
    public void savesPositionOnLeaveAndOffersToResume() throws Exception {
        leaveAt65sAndReopen(false);
    }

    @Test
    public void savesAPositionPausedByHand() throws Exception {
        leaveAt65sAndReopen(true);
    }

    private static void leaveAt65sAndReopen(boolean pausedByHand) throws Exception {
        AppEnv.login("test01", "secret01");
        String url = AppEnv.backend().host() + "media/intro.mp4";
        Intent intent = new Intent().putExtra("video_url", url).putExtra("play_type", "2").putExtra("course_name", "Welcome");
        ActivityController<HuaweiVideoPlayer> first = Robolectric.buildActivity(HuaweiVideoPlayer.class, intent).setup();
        android.widget.VideoView video = inner(first.get());
        assertEquals(url, shadowOf(video).getVideoPath());
        // Robolectric does not prepare media, so the test fires the prepared listener itself; the
        // isPlaying check after it expects the player to start playback from that callback.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(video.isPlaying());
        // 65000 ms is 1 minute 5 seconds, which is the "01:05" the resume dialog must show.
        video.seekTo(65000);
        if (pausedByHand) {
            video.pause();
        }
        // Leaving runs pause, stop and destroy in order; with pausedByHand the video is already
        // paused here, and the position is still expected after reopening.
        first.pause().stop().destroy();

        // Built with the same intent, so setup should show the resume dialog that ShadowDialog
        // reports as the latest.
        HuaweiVideoPlayer again = Robolectric.buildActivity(HuaweiVideoPlayer.class, intent).setup().get();
        assertTrue(CourseDetailActivityTest.hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                again.getString(ralrano.core.R.string.continue_watch_message, "01:05")));
        CourseDetailActivityTest.press(again.getString(ralrano.core.R.string.continue_watch));
        assertEquals(65000, inner(again).getCurrentPosition());
    }

    private static android.widget.VideoView inner(HuaweiVideoPlayer player) {
        // The VideoView is the first child of the surface_view container, not that view itself.
        return (android.widget.VideoView) ((ViewGroup) player.findViewById(R.id.surface_view)).getChildAt(0);
    }
}
