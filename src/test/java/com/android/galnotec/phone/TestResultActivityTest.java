/*
 * Robolectric tests, logged in as test02, of the two screens that show exam result 413 of exam
 * 401: the result screen reached from a task, and the exam detail display reached from a learning
 * record. Each test builds its activity from an intent shaped like its caller's and checks the
 * formatted result sentence. It then passes the chart WebView to assertRadar, which fires the
 * page-finished callback and waits for the JavaScript call that carries RADAR. Last, one tap is
 * followed through the next started activity: either the read-only answer sheet or a retake.
 */
package com.android.galnotec.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.gikoomlp.phone.entity.LearnRecordEntity;
import com.galnotec.phone.huawei.R;
import com.google.gson.Gson;
import com.ralrano.AppEnv;
import com.ralrano.ui.HUAWEI_ExamDetailDisplay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The result of a marked exam (test02's result 413 of exam 401): sentence, radar chart, answers, retake. */
@RunWith(RobolectricTestRunner.class)
public class TestResultActivityTest {

    /**
     * The exact JSON expected inside the chart's javascript: URL, with multiple choice at 0 and
     * the other three types at 100. It is matched as a substring, so the entry order, names and
     * spacing must equal what the screen builds.
     */
    static final String RADAR = "[{\"name\":\"Single choice\",\"value\":100},{\"name\":\"Multiple choice\",\"value\":0},"
            + "{\"name\":\"True or false\",\"value\":100},{\"name\":\"Sort\",\"value\":100}]";

    @Before
    public void setUp() throws Exception {
        // Runs before each test so both screens load as test02.
        AppEnv.login("test02", "secret02");
    }

    @Test
    public void resultShowsSentenceRadarAndAnswers() {
        // A score of 60 against a pass mark of 60, with the passed flag and every show flag on,
        // selects the passed, show-pass and show-score sentence, formatted with 60 and 60.
        Intent intent = new Intent().putExtra("usertask_id", "105").putExtra("exam_id", "401").putExtra("exam_result", "413")
                .putExtra("exam_score", 60).putExtra("exam_passmark", 60).putExtra("is_show_pass", true)
                .putExtra("is_show_score", true).putExtra("exam_if_passed", true).putExtra("is_show_answer", true)
                .putExtra("is_exam_upload", true);
        // setup() drives the activity through create, start and resume, so its views and the chart
        // page load exist before the asserts.
        TestResultActivity a = Robolectric.buildActivity(TestResultActivity.class, intent).setup().get();
        assertEquals(a.getString(R.string.huawei_task_record_is_passed_and_show_pass_and_show_score, 60, 60),
                ((TextView) a.findViewById(R.id.exam_result)).getText().toString());
        assertRadar((WebView) a.findViewById(R.id.spider_webview), RADAR);

        // The bottom bar must start the answer sheet with exam_type "answer", and that recorded
        // intent is what builds the sheet below.
        a.findViewById(R.id.bottom_bar).performClick();
        Intent answers = shadowOf(a).getNextStartedActivity();
        assertEquals("answer", answers.getStringExtra("exam_type"));
        TestDetailOfflineActivity sheet = Robolectric.buildActivity(TestDetailOfflineActivity.class, answers).setup().get();
        // The sheet's pages load asynchronously, so the test waits for all 5; submit and timer
        // must be hidden because answers are only being viewed.
        AppEnv.waitUntil(() -> TestDetailOfflineActivityTest.pages(sheet).getAdapter().getCount() == 5);
        assertEquals(View.GONE, sheet.findViewById(R.id.submit).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.timer).getVisibility());
    }

    @Test
    public void examDetailShowsResultChartAndRetakes() {
        // left_spent_time 2 becomes the third format argument of the "more limit" sentence checked
        // below, after score and pass mark.
        LearnRecordEntity.ResultContents content = new Gson().fromJson("{\"id\":105,\"type\":\"exam\",\"ratio\":60,\"content\":"
                + "{\"id\":401,\"score\":60,\"passmark\":60,\"exam_result\":\"413\",\"left_spent_time\":2,\"is_passed\":true,"
                + "\"show_pass\":true,\"show_score\":true}}", LearnRecordEntity.ResultContents.class);
        Intent intent = new Intent().putExtra(HUAWEI_ExamDetailDisplay.DISPLAY_EXAM_DETAIL_DATA, content);
        HUAWEI_ExamDetailDisplay a = Robolectric.buildActivity(HUAWEI_ExamDetailDisplay.class, intent).setup().get();
        assertEquals(a.getString(R.string.huawei_task_more_limit_and_show_pass_and_show_score, 60, 60, 2),
                ((TextView) a.findViewById(R.id.exam_resutl_textView)).getText().toString());
        assertRadar((WebView) a.findViewById(R.id.exam_result_webView), RADAR);

        // A retake must start with exam_type "test" and carry the same result id 413, and the
        // detail screen must finish itself.
        a.findViewById(R.id.exam_result_do_exam).performClick();
        Intent retake = shadowOf(a).getNextStartedActivity();
        assertEquals("test", retake.getStringExtra("exam_type"));
        assertEquals("413", retake.getStringExtra("exam_result"));
        assertTrue(a.isFinishing());
    }

    /** The page loaded, the radar values computed from the answers are handed to it. */
    public static void assertRadar(WebView web, String radar) {
        // The chart must first load the English chart page from the app's assets.
        ShadowWebView shadow = shadowOf(web);
        assertEquals("file:///android_asset/armchart/armChart_en.html", shadow.getLastLoadedUrl());
        // Robolectric runs no page script and reports no load, so onPageFinished is called by
        // hand; the screen answers it by loading a javascript: URL calling window.UserStudyCanvas.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        AppEnv.waitUntil(() -> shadow.getLastLoadedUrl().startsWith("javascript:window.UserStudyCanvas("));
        // The URL itself is the failure message, so a mismatch shows the radar the screen actually
        // sent.
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().contains(radar));
    }
}
