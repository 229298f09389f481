/*
 * A single Robolectric test, logged in as test01, of the local video list. It gives the device
 * mounted storage through CourseDetailActivityTest.wifi() and copies intro.mp4 into
 * Gikoo_Upload/2014 on that storage. The test opens VideoListActivity and waits until it lists
 * exactly that one clip. Long-pressing the clip and confirming the dialog must open the
 * full-screen player on the copied file's path.
 */
package com.android.gikoomlp.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.galnotec.phone.ActivityVideoPlayer;
import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** The local video list: finds recorded videos and previews one in the full-screen player. */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    @Test
    public void listsLocalVideoAndPreviewsIt() throws Exception {
        AppEnv.login("test01", "secret01");
        // Mounts external storage and registers free space; the copy and the list's scan both need
        // that storage.
        CourseDetailActivityTest.wifi();
        File clip = new File(Environment.getExternalStorageDirectory(), "Gikoo_Upload/2014/clip.mp4");
        clip.getParentFile().mkdirs();
        // The served intro.mp4 becomes the recorded clip; Files.copy throws if clip.mp4 already
        // exists.
        Files.copy(new File("stubs/server/media/intro.mp4").toPath(), clip.toPath());
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.videoList);
        AppEnv.waitUntil(() -> list.getAdapter().getCount() == 1);
        // The long-click listener is called directly with position 0 and no row view, so no list
        // layout is needed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The player may be started after the click returns, so the test waits for it.
        AppEnv.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityVideoPlayer.class.getName(), preview.getComponent().getClassName());
        ActivityVideoPlayer player = Robolectric.buildActivity(ActivityVideoPlayer.class, preview).setup().get();
        android.widget.VideoView video = (android.widget.VideoView) ((ViewGroup) player.findViewById(R.id.surface_view)).getChildAt(0);
        // The player must be given the clip's absolute path, not a server URL.
        assertEquals(clip.getAbsolutePath(), shadowOf(video).getVideoPath());
    }
}
