/*
 * Robolectric tests of the course detail screen: playing a chapter full screen, offline downloads
 * of videos and PDFs through ServiceOffline, retries and drops of failed downloads, a PDF held
 * back on mobile data, opening an encrypted PDF, and the library course check. Static helpers are
 * shared with other test classes. open builds the screen from a Bundle, and chapters, row and
 * deleteShown lay out and read the chapter list. press clicks a button in the latest dialog, wifi
 * and network fake storage and connectivity, runService hands the last started service intent to a
 * ServiceOffline, and status reads download_table. setUp clears the request log and the downloads
 * these tests share.
 */
package com.android.gikoomlp.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.android.galnotec.phone.ActivityVideoPlayer;
import com.android.gikoomlp.phone.data.DataHandler;
import com.android.gikoomlp.phone.service.ServiceOffline;
import com.android.gikoomlp.phone.util.Tools;
import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;
import com.ralrano.part.ebook.PDFOpenHelper;
import com.ralrano.ui.MPSPDFPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.robolectric.shadows.ShadowDialog;

/** The generic course screen: chapters, the full-screen player, the course check and offline downloads. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.login("test01", "secret01");
        // The request log is shared by all tests, so it is emptied before each one.
        AppEnv.backend().received.clear();
        // The app's database outlives a test (one per process): each test starts with no downloads.
        DataHandler.deleteAll(RuntimeEnvironment.getApplication(), "download_table");
    }

    /**
     * The task id and account name are fixed whatever account is logged in; from_course_lib true
     * is the case where the course check button shows.
     */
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

    /**
     * Waits for the adapter to hold exactly count chapters, then lays the list out at 480 by 2000
     * so its child views exist for clicks and row reads.
     */
    static ListView chapters(CourseDetailActivity activity, int count) {
        ListView list = (ListView) activity.findViewById(R.id.frame_list);
        AppEnv.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals the given text;
     * contentEquals compares any CharSequence, styled text included.
     */
    public static boolean hasText(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Works on the most recently shown dialog only; when no button has the label, nothing is
     * clicked and no error is raised.
     */
    public static void press(String text) {
        press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static boolean press(View v, String text) {
        // Only Buttons count, and the first match in depth-first order is clicked; its
        // performClick result ends the search.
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
        CourseDetailActivity activity = open("312", false);
        chapters(activity, 1).performItemClick(null, 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityVideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("2", play.getStringExtra("play_type"));
        ActivityVideoPlayer player = Robolectric.buildActivity(ActivityVideoPlayer.class, play).setup().get();
        android.widget.VideoView video = (android.widget.VideoView) ((ViewGroup) player.findViewById(R.id.surface_view)).getChildAt(0);
        assertEquals(AppEnv.backend().host() + "media/intro.mp4", shadowOf(video).getVideoPath());
        // Nothing really plays, so the player's own completion listener is called by hand; it must
        // send the progress PUT for user task 604 and close the player.
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        AppEnv.waitUntil(() -> AppEnv.backend().received.contains("PUT notification/user-task/604/"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void chapterDownloadsPlaysOfflineAndIsDeleted() throws Exception {
        wifi();
        CourseDetailActivity activity = open("312", false);
        ListView list = chapters(activity, 1);
        // Download is tapped and confirmed. Robolectric only records startService, so runService
        // delivers that intent to the service by hand.
        row(list, 0).findViewById(R.id.download_btn).performClick();
        press(activity.getString(ralrano.core.R.string.dialog_btn_confirm));
        runService(null);
        File file = Tools.getVideoFile("604");
        AppEnv.waitUntil(() -> "缓存完成".equals(status("604")));
        // The stored file must have the served file's length but differ at byte 0 and match at
        // byte 300, so only its start is changed on disk.
        byte[] source = Files.readAllBytes(new File("stubs/server/media/intro.mp4").toPath());
        byte[] stored = Files.readAllBytes(file.toPath());
        assertEquals(source.length, stored.length);
        assertTrue(source[0] != stored[0] && source[300] == stored[300]);

        // A finished download swaps the row's button to the delete drawable; tapping the row then
        // plays the local file with play_type "1".
        AppEnv.waitUntil(() -> deleteShown(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", play.getStringExtra("play_type"));
        assertEquals(file.getAbsolutePath(), play.getStringExtra("video_url"));

        // The offline screen must list exactly the one download just made.
        ActivityOffline offline = Robolectric.buildActivity(ActivityOffline.class).setup().get();
        ListView downloads = (ListView) offline.findViewById(R.id.offline_list);
        AppEnv.waitUntil(() -> downloads.getAdapter().getCount() == 1);

        // The same button now deletes; its dialog uses the "confirm" label, not
        // dialog_btn_confirm, and the service must remove both the file and the table row.
        row(list, 0).findViewById(R.id.download_btn).performClick();
        press(activity.getString(ralrano.core.R.string.confirm));
        runService(null);
        AppEnv.waitUntil(() -> !file.exists() && status("604") == null);
    }

    /**
     * Measures exactly at 480 by 2000 before layout. getChildAt counts on-screen children, so
     * position equals the adapter position only while the list is scrolled to the top.
     */
    public static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(position);
    }

    /**
     * Lays the list out again so adapter changes reach the views, then reports false when there is
     * no row or the first row's button is not the delete drawable.
     */
    public static boolean deleteShown(ListView list) {
        list.layout(0, 0, 480, 2000);
        android.graphics.drawable.Drawable icon = list.getChildCount() == 0 ? null
                : ((ImageView) row(list, 0).findViewById(R.id.download_btn)).getDrawable();
        return icon != null && shadowOf(icon).getCreatedFromResId() == R.drawable.course_detail_delete;
    }

    @Test
    public void failedDownloadIsDroppedNotRestarted() throws Exception {
        // Course 313 has two chapters whose files the backend does not serve: a video and a PDF.
        wifi();
        CourseDetailActivity activity = open("313", false);
        ListView list = chapters(activity, 2);
        row(list, 0).findViewById(R.id.download_btn).performClick();
        press(activity.getString(ralrano.core.R.string.dialog_btn_confirm));
        runService(null);
        // Each poll lets 3 seconds of main-looper time pass so the retry delays elapse; the wait
        // ends when the failed row is gone from download_table.
        AppEnv.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return status("605") == null;
        });
        // Ten more idle seconds give time for any further retry, so the count of 4 shows the
        // retries really stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // One try and three retries, then no more.
        assertEquals(4, AppEnv.backend().received.stream().filter("GET media/missing.mp4"::equals).count());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.download_btn).getVisibility());

        // A PDF that fails is dropped too, so a second tap fetches it again.
        for (long tries = 1; tries <= 2; tries++) {
            // The lambda needs an effectively final copy of the loop counter; tap n must end with
            // exactly n requests for the PDF and no row left.
            long n = tries;
            row(list, 1).findViewById(R.id.download_btn).performClick();
            press(activity.getString(ralrano.core.R.string.dialog_btn_confirm));
            AppEnv.waitUntil(() -> status("607") == null
                    && AppEnv.backend().received.stream().filter("GET media/missing.pdf"::equals).count() == n);
        }
    }

    @Test
    public void onMobileDataQueuedPdfWaitsForWifiAndIsFetchedAsPdf() throws Exception {
        // test02's course 311 has four chapters. wifi() prepares storage first, then the network
        // is switched to mobile data.
        AppEnv.login("test02", "secret02");
        wifi();
        network(ConnectivityManager.TYPE_MOBILE);
        CourseDetailActivity activity = open("311", false);
        ListView list = chapters(activity, 4);
        String confirm = activity.getString(ralrano.core.R.string.dialog_btn_confirm);
        row(list, 0).findViewById(R.id.download_btn).performClick();
        // Two presses answer two dialogs shown one after the other; if the second is missing, the
        // press does nothing.
        press(confirm);
        press(confirm);
        ServiceOffline service = runService(null);
        row(list, 3).findViewById(R.id.download_btn).performClick();
        press(confirm);
        press(confirm);
        // The running service is reused so the PDF joins the same queue behind the video instead
        // of starting a new service.
        runService(service);
        assertEquals("等待缓存", status("603"));
        // The video ends; on mobile data the waiting PDF is paused until wifi comes.
        AppEnv.waitUntil(() -> "暂停 ".equals(status("603")));
        network(ConnectivityManager.TYPE_WIFI);
        // Switching the active network alone notifies no one, so the connectivity broadcast is
        // sent by hand to resume the paused PDF.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppEnv.waitUntil(() -> "缓存完成".equals(status("603")));
        // The PDF must be saved under the PDF folder and must not be written as a video file.
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), PDFOpenHelper.PDF_SAVE_PATH + "603.pdf").exists());
        assertTrue(!Tools.getVideoFile("603").exists());
    }

    @Test
    public void downloadedPdfOpensFromItsEncryptedFileOrSaysItIsGone() throws Exception {
        AppEnv.login("test02", "secret02");
        wifi();
        CourseDetailActivity activity = open("311", false);
        ListView list = chapters(activity, 4);
        row(list, 3).findViewById(R.id.download_btn).performClick();
        press(activity.getString(ralrano.core.R.string.dialog_btn_confirm));
        File cipher = new File(android.os.Environment.getExternalStorageDirectory(), PDFOpenHelper.PDF_SAVE_PATH + "encrypt-603.pdf");
        File clear = new File(cipher.getParentFile(), "603.pdf");
        // Done means the encrypted copy exists, no plain 603.pdf is left beside it, and the row is
        // marked finished.
        AppEnv.waitUntil(() -> cipher.exists() && !clear.exists() && "缓存完成".equals(status("603")));
        list.performItemClick(null, 3, 3);
        // The PDF may open after the click returns, so the test waits for the start instead of
        // reading it at once.
        AppEnv.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(MPSPDFPager.class.getName(), read.getComponent().getClassName());
        // The reader must get a file as long as the original guide.pdf, which is a restored plain
        // copy and not the encrypted one.
        assertEquals(new File("stubs/server/media/guide.pdf").length(), new File(read.getData().getPath()).length());

        // The stored file is gone (storage cleared): a message, not a crash.
        cipher.delete();
        // With the encrypted file deleted, the same tap must show the filenoexist message in a
        // dialog.
        list.performItemClick(null, 3, 3);
        assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(ralrano.core.R.string.filenoexist)));
    }

    /** A device on wifi with mounted storage that has room. */
    public static void wifi() {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks, with 50000 free and 50000 available, for the download folder,
        // so space checks pass.
        ShadowStatFs.registerStats(Tools.getFile(), 100000, 50000, 50000);
        network(ConnectivityManager.TYPE_WIFI);
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected, available network of the given type with subtype 0 becomes the active one
        // that the app reads.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the offline service (the running one, if given) with the intent the app last started it with. */
    static ServiceOffline runService(ServiceOffline running) {
        // Takes the oldest startService intent not yet taken; if none is pending, the service gets
        // a null intent. startId 1 is passed with flags 0.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceOffline service = running != null ? running : Robolectric.buildService(ServiceOffline.class).create().get();
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    /** The download_table status of a chapter, or null without a row. */
    static String status(String fvid) {
        // The cursor is read at once without moving it, so DataHandler.select must return it
        // already on its first row, or null when no row matches.
        Cursor c = DataHandler.select(RuntimeEnvironment.getApplication(), "download_table", new String[]{"status"},
                "fvid = ?", new String[]{fvid}, null, null, null, null);
        if (c == null) {
            return null;
        }
        String status = c.getString(0);
        c.close();
        return status;
    }

    @Test
    public void libraryCourseIsCheckedBeforeItOpens() throws Exception {
        AppEnv.login("test02", "secret02");
        CourseDetailActivity activity = open("312", true);
        chapters(activity, 1);
        View check = activity.findViewById(R.id.course_check_btn);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        press(activity.getString(ralrano.core.R.string.alert_yes1));
        AppEnv.waitUntil(() -> check.getVisibility() == View.GONE);
        assertTrue(AppEnv.backend().received.contains("POST trade/course/purchase/"));
    }
}
