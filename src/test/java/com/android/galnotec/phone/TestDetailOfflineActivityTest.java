/*
 * Runs TestDetailOfflineActivity under Robolectric for exams, surveys and quizzes, against the
 * AppEnv backend whose "exams" area records results and quiz scores. Each test starts the activity
 * with exam_id, exam_result and exam_type extras, waits for the ViewFlow to hold the expected page
 * count, answers through the option rows of the page shown, submits and presses a dialog button by
 * its label. The offline tests remove the active network, save answers locally, then restore it
 * and broadcast CONNECTIVITY_ACTION with NetStateService running so the saved answers are sent.
 */
package com.android.galnotec.phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;
import com.google.gson.JsonObject;
import com.android.galnotec.phone.service.NetStateService;
import com.android.galnotec.phone.util.QuestionEntity;
import com.ralrano.AppEnv;
import com.ralrano.oem.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import backend.ExamRoutes;
import galnotec.core.widget.viewflow.ViewFlow;

/** Exams, surveys and quizzes, started with the extras their task items pass. */
@RunWith(RobolectricTestRunner.class)
public class TestDetailOfflineActivityTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.login("test01", "secret01");
        // Clearing the recorded requests makes each later contains or assertFalse check refer to
        // this test alone.
        AppEnv.backend().received.clear();
    }

    @Test
    public void takeExamAllQuestionTypesAndSubmit() {
        TestDetailOfflineActivity a = start("401", "411", "test");
        // Five pages, one per question; reading pages before they load would find none.
        AppEnv.waitUntil(() -> pages(a).getAdapter().getCount() == 5);
        // The header formats exam_title_item with position 1 of 5.
        assertEquals(a.getString(ralrano.core.R.string.exam_title_item, 1, 5), ((TextView) a.findViewById(R.id.exam_select_btn)).getText().toString());
        GridView media = (GridView) page(a).findViewById(R.id.topic_imgs);
        // The first media cell is the question's video; tapping it starts ActivityVideoPlayer with
        // the file's URL.
        media.performItemClick(null, 0, 0);               // the question's video
        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityVideoPlayer.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra("video_url").endsWith("/media/fire_drill.mp4"));
        option(a, 1).performClick();                      // single: the green running man
        // Testnextpage moves on; option() finds the rows afresh each time because the shown page
        // changes.
        a.findViewById(R.id.Testnextpage).performClick();
        option(a, 0).performClick();                      // multiple: bandages and gloves
        option(a, 2).performClick();
        a.findViewById(R.id.Testnextpage).performClick();
        option(a, 1).performClick();                      // judge: false
        a.findViewById(R.id.Testnextpage).performClick();
        for (int i : new int[] {3, 1, 2}) {               // sort: C, A, B
            // For the sort question the click goes to each row's answer_bg, in index order 3, 1,
            // 2.
            option(a, i).findViewById(R.id.answer_bg).performClick();
        }
        a.findViewById(R.id.Testnextpage).performClick();
        ((EditText) page(a).findViewById(R.id.answer_content)).setText("By the car park gate.");
        a.findViewById(R.id.submit).performClick();
        // Submitting asks for confirmation; the confirm label is found among the dialog's texts.
        click(ShadowDialog.getLatestDialog(), a.getString(ralrano.core.R.string.dialog_btn_confirm));
        String marking = a.getString(ralrano.core.R.string.test_result_submit_success_marking);
        // The result dialog's text must include the marking notice before the score is read.
        AppEnv.waitUntil(() -> text(ShadowDialog.getLatestDialog()).contains(marking));
        // The backend stored a score of 80 for result 411.
        assertEquals(80, exams().results.get(411).get("score").getAsInt());
    }

    @Test
    public void subjectiveAnswerWithPhotoVideoAndVoice() throws Exception {
        TestDetailOfflineActivity a = start("401", "414", "test");
        AppEnv.waitUntil(() -> pages(a).getAdapter().getCount() == 5);
        a.findViewById(R.id.exam_select_btn).performClick();      // the question index: jump to 5
        ListView index = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.exam_pop_list);
        // Position 4 in the index popup is the fifth question.
        index.performItemClick(null, 4, 4);
        // The page is held once, so every upload below acts on question 5's views.
        View page = page(a);
        assertEquals(a.getString(ralrano.core.R.string.exam_title_item, 5, 5), ((TextView) a.findViewById(R.id.exam_select_btn)).getText().toString());

        page.findViewById(R.id.image_upload).performClick();      // photo from the camera
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.from_camare).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        // The test writes three bytes at the camera's EXTRA_OUTPUT path itself, then returns
        // RESULT_OK with no data.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(photo.getPath()).toPath(), new byte[] {1, 2, 3});
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        // The uploaded count shows "1" only once the photo's upload is done.
        AppEnv.waitUntil(() -> "1".equals(((TextView) page.findViewById(R.id.uploaded_img_num)).getText().toString()));
        page.findViewById(R.id.image_show).performClick();        // the photos, served back; one deleted
        AppEnv.waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent shower = shadowOf(a).getNextStartedActivityForResult().intent;
        // The shower gets the question as a serializable QuestionEntity; the first image URL is
        // fetched back.
        String url = ((QuestionEntity) shower.getSerializableExtra("question_entity")).getImageUrls().get(0).getImageUrl();
        // Equal bytes show the photo went up and is served back unchanged.
        assertArrayEquals(new byte[] {1, 2, 3}, new URL(url).openStream().readAllBytes());
        ImagesShowerActivity images = Robolectric.buildActivity(ImagesShowerActivity.class, shower).setup().get();
        images.findViewById(R.id.delete_btn).performClick();
        // The shower's own result code and intent are passed back to the exam, as Android would on
        // return.
        shadowOf(a).receiveResult(shower, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
        // With its only photo deleted, the count view turns invisible.
        AppEnv.waitUntil(() -> page.findViewById(R.id.uploaded_img_num).getVisibility() == View.INVISIBLE);

        page.findViewById(R.id.video_upload).performClick();      // a short video, recorded and uploaded
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(VideoCaptureActivity2.class.getName(), capture.getComponent().getClassName());
        // A result code of 7 with a video_url extra makes the short video view show.
        shadowOf(a).receiveResult(capture, 7, new Intent().putExtra("video_url", "http://cdn.example/v1.mp4"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.video_short).getVisibility());

        View record = page.findViewById(R.id.record_upload);       // push to talk
        // A long click starts recording; the start toast shows before the release is sent.
        record.performLongClick();
        AppEnv.waitUntil(() -> a.getString(ralrano.core.R.string.record_start_record).equals(ShadowToast.getTextOfLatestToast()));
        // The ACTION_UP event, made with zero times and coordinates, ends the recording.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppEnv.waitUntil(() -> page.findViewById(R.id.record_duration).getVisibility() == View.VISIBLE);

        a.findViewById(R.id.submit).performClick();
        // Not all questions are answered, so the dialog asks first; its OK label submits anyway.
        click(ShadowDialog.getLatestDialog(), a.getString(ralrano.core.R.string.test_notall_finished_ok));
        AppEnv.waitUntil(() -> exams().results.get(414).has("answers"));
        // Answer index 4 is question 5: the video URL as returned, a stored voice file and no
        // images after the delete.
        JsonObject answer = exams().results.get(414).getAsJsonArray("answers").get(4).getAsJsonObject();
        assertEquals("http://cdn.example/v1.mp4", answer.get("video").getAsString());
        assertTrue(answer.get("record").getAsString().contains("/media/"));
        assertEquals(0, answer.getAsJsonArray("images").size());
    }

    @Test
    public void videoCaptureKeepsAControlledQuizTimedAndAnotherUntimed() {
        // is_controled is true, and "quzi" is the type string the activity takes.
        Intent controlled = new Intent().putExtra("exam_id", "404").putExtra("exam_result", "404")
                .putExtra("exam_type", "quzi").putExtra("is_controled", true);
        TestDetailOfflineActivity a = Robolectric.buildActivity(TestDetailOfflineActivity.class, controlled).setup().get();
        AppEnv.waitUntil(() -> pages(a).getAdapter().getCount() == 1);
        page(a).findViewById(R.id.video_upload).performClick();
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        // Leaving the capture without recording must not stop the exam timer.
        shadowOf(a).receiveResult(capture, Activity.RESULT_CANCELED, null);   // left without recording
        TextView timer = (TextView) a.findViewById(R.id.timer);
        String before = timer.getText().toString();
        // Advancing the main looper three seconds lets a running timer change its text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(before, timer.getText().toString());

        // start() passes no is_controled, so this quiz is untimed.
        TestDetailOfflineActivity quiz = start("404", "404", "quzi");         // not controlled: untimed
        AppEnv.waitUntil(() -> pages(quiz).getAdapter().getCount() == 1);
        page(quiz).findViewById(R.id.video_upload).performClick();
        capture = shadowOf(quiz).getNextStartedActivityForResult().intent;
        shadowOf(quiz).receiveResult(capture, 7, new Intent().putExtra("video_url", "http://cdn.example/v2.mp4"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The timer stays hidden, and returning from capture does not submit the quiz.
        assertEquals(View.GONE, quiz.findViewById(R.id.timer).getVisibility());
        assertFalse(AppEnv.backend().received.contains("POST quiz/learner/exam/answer/"));
    }

    @Test
    public void answerSurveyAndCourseQuiz() {
        TestDetailOfflineActivity survey = start("451", "461", "survey");
        // Two survey pages: a choice, then a free text answer.
        AppEnv.waitUntil(() -> pages(survey).getAdapter().getCount() == 2);
        option(survey, 0).performClick();
        survey.findViewById(R.id.Testnextpage).performClick();
        ((EditText) page(survey).findViewById(R.id.answer_content)).setText("More examples");
        survey.findViewById(R.id.submit).performClick();
        click(ShadowDialog.getLatestDialog(), survey.getString(ralrano.core.R.string.dialog_btn_confirm));
        // A sent survey finishes the activity and shows its success toast.
        AppEnv.waitUntil(survey::isFinishing);
        assertEquals(survey.getString(ralrano.core.R.string.survey_result_submit_success), ShadowToast.getTextOfLatestToast());
        // Answer index 1 keeps the survey's free text exactly.
        assertEquals("More examples", exams().results.get(461).getAsJsonArray("answers").get(1).getAsJsonObject().get("answer").getAsString());

        TestDetailOfflineActivity quiz = start("403", "403", "quzi");
        AppEnv.waitUntil(() -> pages(quiz).getAdapter().getCount() == 2);
        assertTrue(((TextView) quiz.findViewById(R.id.test_detail_title)).getText().toString().startsWith("Chapter quiz"));
        option(quiz, 0).performClick();                   // true
        quiz.findViewById(R.id.Testnextpage).performClick();
        option(quiz, 1).performClick();                   // yearly: wrong
        quiz.findViewById(R.id.submit).performClick();
        click(ShadowDialog.getLatestDialog(), quiz.getString(ralrano.core.R.string.dialog_btn_confirm));
        // One right answer out of two gives the score "50" in the result dialog.
        String score = quiz.getString(ralrano.core.R.string.test_result_submit_success_score, "50");
        AppEnv.waitUntil(() -> text(ShadowDialog.getLatestDialog()).contains(score));
    }

    @Test
    public void answersSavedOfflineAreSentWhenNetworkReturns() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored; null as active network means
        // offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        TestDetailOfflineActivity a = start("402", "416", "test");
        AppEnv.waitUntil(() -> pages(a).getAdapter().getCount() == 2);
        option(a, 0).performClick();
        a.findViewById(R.id.Testnextpage).performClick();
        option(a, 1).performClick();
        a.findViewById(R.id.submit).performClick();
        // Choosing this button without a network saves the answers locally and finishes the
        // activity.
        click(ShadowDialog.getLatestDialog(), a.getString(ralrano.core.R.string.exam_submit_nonetwork_cancel));
        assertTrue(a.isFinishing());
        // Exactly one saved entry is waiting in the local database, and no answer POST was made.
        assertEquals(1, AppConfig.getDBManager().queryE().size());
        assertFalse(AppEnv.backend().received.contains("POST quiz/v2/learner/exam/answer/"));

        Robolectric.setupService(NetStateService.class);
        // A ratio of 100 is stored under key "105", the same id as the user-task POST awaited
        // below.
        NetStateService.getRatioPreferences().edit().putInt("105", 100).commit();
        shadowOf(cm).setActiveNetworkInfo(online);
        // The broadcast lets the running service notice the restored network and send the saved
        // answers.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The saved entry is gone and the user-task POST has arrived.
        AppEnv.waitUntil(() -> AppConfig.getDBManager().queryE().isEmpty()
                && AppEnv.backend().received.contains("POST notification/user-task/105/"));
        // The resent answers were scored 100 for result 416.
        assertEquals(100, exams().results.get(416).get("score").getAsInt());
    }

    @Test
    public void failedExamTellsAttemptsLeftThenRefusesWhenNoneLeft() {
        Intent intent = new Intent().putExtra("exam_id", "402").putExtra("exam_result", "415").putExtra("exam_type", "test");
        // Each wrong attempt builds a new activity from the same intent; the message carries the
        // attempts left, first 1, then 0.
        for (int left = 1; left >= 0; left--) {
            TestDetailOfflineActivity a = Robolectric.buildActivity(TestDetailOfflineActivity.class, intent).setup().get();
            AppEnv.waitUntil(() -> pages(a).getAdapter().getCount() == 2);
            option(a, 1).performClick();                  // eight ports: wrong
            a.findViewById(R.id.submit).performClick();
            click(ShadowDialog.getLatestDialog(), a.getString(ralrano.core.R.string.test_notall_finished_ok));
            // The message comes from the app's own resources, not the core library's.
            String message = a.getString(R.string.huawei_task_not_passed_limit_and_no_pass_and_no_score, left);
            AppEnv.waitUntil(() -> text(ShadowDialog.getLatestDialog()).contains(message));
        }
        // With no attempts left, a third opening finishes at once with the task_exam_worn toast.
        TestDetailOfflineActivity last = Robolectric.buildActivity(TestDetailOfflineActivity.class, intent).setup().get();
        AppEnv.waitUntil(last::isFinishing);
        assertEquals(last.getString(ralrano.core.R.string.task_exam_worn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quizSavedOfflineIsResentAsQuiz() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        TestDetailOfflineActivity quiz = start("403", "403", "quzi");
        AppEnv.waitUntil(() -> pages(quiz).getAdapter().getCount() == 2);
        option(quiz, 0).performClick();
        quiz.findViewById(R.id.Testnextpage).performClick();
        option(quiz, 0).performClick();
        quiz.findViewById(R.id.submit).performClick();
        click(ShadowDialog.getLatestDialog(), quiz.getString(ralrano.core.R.string.exam_submit_nonetwork_cancel));
        Robolectric.setupService(NetStateService.class);
        shadowOf(cm).setActiveNetworkInfo(online);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppEnv.waitUntil(() -> AppConfig.getDBManager().queryE().isEmpty());
        // Quiz scores are kept under "account/examId", so test01 on quiz 403 has "test01/403" with
        // 100.
        assertEquals(Integer.valueOf(100), exams().quizScores.get("test01/403"));
    }

    static ExamRoutes exams() {
        // The backend's areas map holds the exam routes under "exams"; the cast fails if another
        // type is stored there.
        return (ExamRoutes) AppEnv.backend().areas.get("exams");
    }

    /** As the task list opens a test (is_show_pass, is_show_score) or a survey, and a course its quiz. */
    static TestDetailOfflineActivity start(String examId, String result, String type) {
        // Only the "test" type gets is_show_pass and is_show_score; surveys and quizzes start
        // without them.
        Intent intent = new Intent().putExtra("exam_id", examId).putExtra("exam_result", result).putExtra("exam_type", type);
        if ("test".equals(type)) {
            intent.putExtra("is_show_pass", true).putExtra("is_show_score", true);
        }
        return Robolectric.buildActivity(TestDetailOfflineActivity.class, intent).setup().get();
    }

    public static ViewFlow pages(TestDetailOfflineActivity a) {
        return (ViewFlow) a.findViewById(R.id.viewflow);
    }

    /** The page shown: the view flow adds it last. */
    static View page(TestDetailOfflineActivity a) {
        ViewFlow flow = pages(a);
        // With no children this is getChildAt(-1), which yields null, so callers wait for the page
        // count first.
        return flow.getChildAt(flow.getChildCount() - 1);
    }

    public static View option(TestDetailOfflineActivity a, int i) {
        // i is a zero-based index into the answer rows of the page shown.
        return ((ViewGroup) page(a).findViewById(R.id.topic_answer_layout)).getChildAt(i);
    }

    /**
     * Gives one line for each TextView in the dialog, buttons included, since buttons are
     * TextViews.
     */
    static String text(Dialog d) {
        StringBuilder sb = new StringBuilder();
        collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * A depth-first walk; TextViews are tested before ViewGroups, so nested children are reached
     * only through groups.
     */
    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    static void click(Dialog d, String label) {
        View b = find(d.getWindow().getDecorView(), label);
        // Fails with the missing label rather than a NullPointerException.
        assertTrue("no button " + label, b != null);
        b.performClick();
    }

    private static View find(View v, String label) {
        // contentEquals compares the label with any CharSequence text, styled text included; a
        // view matches before its children are searched.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                // The first match in depth-first order wins, so a repeated label resolves to its
                // earliest view.
                if (f != null) {
                    return f;
                }
            }
        }
        // No view in this subtree has the label.
        return null;
    }
}
