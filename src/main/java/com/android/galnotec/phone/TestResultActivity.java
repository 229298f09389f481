/*
 * Shows the outcome of an exam and, when scores may be shown, a radar chart of the result.
 * onCreate sets up a shared request helper and a wait dialog, then initUI binds the views and
 * hands off to initData, which reads the exam ids and pass/score flags from the launching intent.
 * initData builds the result text and, only when scores are visible, starts initWebView.
 * initWebView loads a local chart page whose finished load triggers a server request; the response
 * is passed into the page's script. The bottom bar, shown only for answer-enabled uploaded exams,
 * opens the offline detail screen for the same exam.
 */
package com.android.galnotec.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.engine.BaseActivity;
import com.ralrano.oem.AppConfig;

import ralrano.core.component.MPSWaitDialog;

public class TestResultActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = TestResultActivity.class.getSimpleName();

    private TextView  mExamResult;
    private WebView mWebView;
    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mWaitDialog;
    private TextView mExamTips;
    private View mOnceMoreBtn;
    private ImageView mResultBack;
    /**
     * tid, eid and result are copied from the intent extras in initData. tid and eid later form
     * the chart request URL, and result is forwarded by onClick.
     */
    private String tid;
    private String eid;
    private String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_huawei_result);
        // One helper serves the whole screen, so the dialog's cancel listener and onDestroy both
        // cancel through the same object.
        this.mRequestHelper = new VolleyRequestHelper(this, TAG);
        this.mWaitDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        mRequestHelper.cancelRequest();
                    }
                });
        // initUI must run after setContentView, because it looks up views in that layout.
        initUI();
    }

    @Override
    protected void onDestroy() {
        // Cancels any chart request still pending through the helper before the activity is torn
        // down.
        this.mRequestHelper.cancelRequest();
        super.onDestroy();
    }

    private void initUI() {
        mWebView = (WebView) this.findViewById(R.id.spider_webview);
        mResultBack = (ImageView) findViewById(R.id.test_result_back);
        // The bottom bar is cast to RelativeLayout but kept as a plain View; onClick tells it
        // apart only by its id, R.id.bottom_bar.
        mOnceMoreBtn = (RelativeLayout) findViewById(R.id.bottom_bar);
        mExamTips = (TextView) findViewById(R.id.exam_tips);
        mExamResult = (TextView) findViewById(R.id.exam_result);

        boolean isShowAnswer = getIntent().getBooleanExtra("is_show_answer", false);
        boolean isExamUpload = getIntent().getBooleanExtra("is_exam_upload", false);
        // Both extras must be true for the button to show. For example, if is_show_answer is true
        // but is_exam_upload is absent, the default false hides it.
        mOnceMoreBtn.setVisibility((isShowAnswer && isExamUpload) ? View.VISIBLE : View.GONE);

        mResultBack.setOnClickListener(this);
        mOnceMoreBtn.setOnClickListener(this);

        // initData runs last because it writes into the views bound just above.
        initData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // This client's onPageFinished starts the data request, so the chart data is fetched only
        // after the page, and the function it calls, has loaded.
        mWebView.setWebViewClient(new SpiderWebViewClient());
        String lang = getResources().getConfiguration().locale.getLanguage();
        // Only a locale whose language is exactly "zh" gets the Chinese page; any other language,
        // such as "fr", gets the English one.
        if ("zh".equals(lang)) {
            mWebView.loadUrl("file:///android_asset/armchart/armChart.html");
        } else {
            mWebView.loadUrl("file:///android_asset/armchart/armChart_en.html");
        }
    }

    /**
     * Missing extras fall back to the Bundle defaults, 0 for ints and false for booleans. An
     * intent carrying only ids therefore shows the not-passed, no-pass, no-score text and hides
     * the chart.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        this.tid = bundle.getString("usertask_id");
        this.eid = bundle.getString("exam_id");
        this.result = bundle.getString("exam_result");

        mExamTips.setText(R.string.huawei_task_thanks_title);
        // This local shadows the result field, so the field keeps the raw exam_result extra that
        // onClick forwards.
        String result = "";

        int passmark = bundle.getInt("exam_passmark");
        int score = bundle.getInt("exam_score");
        boolean isPassed = bundle.getBoolean("exam_if_passed");
        boolean isShowPass = bundle.getBoolean("is_show_pass");
        boolean isShowScore = bundle.getBoolean("is_show_score");
        // Picks one of eight strings from three flags. For example, passed with isShowPass false
        // and isShowScore true, with score 85, uses the passed/no-pass/show-score string formatted
        // with 85 only.
        if (isPassed) {
            if (isShowPass && isShowScore) {
                result = getString(R.string.huawei_task_record_is_passed_and_show_pass_and_show_score, passmark, score);
            } else if (!isShowPass && isShowScore) {
                result = getString(R.string.huawei_task_record_is_passed_and_no_pass_and_show_score, score);
            } else if (isShowPass && !isShowScore) {
                result = getString(R.string.huawei_task_record_is_passed_and_show_pass_and_no_score, passmark);
            } else {
                result = getString(R.string.huawei_task_record_is_passed_and_no_pass_and_no_score);
            }
        } else {
            if (isShowPass && isShowScore) {
                result = getString(R.string.huawei_task_record_not_passed_and_show_pass_and_show_score, passmark, score);
            } else if (!isShowPass && isShowScore) {
                result = getString(R.string.huawei_task_record_not_passed_and_no_pass_and_show_score, score);
            } else if (isShowPass && !isShowScore) {
                result = getString(R.string.huawei_task_record_not_passed_and_show_pass_and_no_score, passmark);
            } else {
                result = getString(R.string.huawei_task_record_not_passed_and_no_pass_and_no_score);
            }
        }

        mExamResult.setText(result);
        if (isShowScore) {
            mWebView.setVisibility(View.VISIBLE);
            initWebView();
        } else {
            // INVISIBLE, unlike GONE, keeps the WebView's space in the layout; the page is never
            // loaded in this branch.
            mWebView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.test_result_back:
                finish();
                break;
            case R.id.bottom_bar:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Concatenating with "" turns a null eid into the text "null" rather than a null
                // extra.
                bundle.putString("exam_id", "" +  this.eid);
                bundle.putString("exam_type", "answer");
                bundle.putString("exam_result", this.result);
                intent.putExtras(bundle);
                intent.setClass(TestResultActivity.this, TestDetailOfflineActivity.class);
                startActivity(intent);
                break;
        }
    }

    class SpiderWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The ids are appended to the query as they are, without URL encoding.
            String httpUrl = AppConfig.getHost() + "quiz/examresult/radar/map/?"
                             + "exam_id=" +  eid + "&usertask_id=" + tid;
            // Each finished page load shows the dialog; both the success and the error listener
            // dismiss it.
            mWaitDialog.show();
            mRequestHelper.getStringObject4Get(httpUrl, 3 * 60 * 1000, true,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            mWaitDialog.dismiss();
                            // An empty or null body leaves the page without chart data.
                            if (TextUtils.isEmpty(response)) {
                                return;
                            }
                            // 转义后放入js单引号字符串，避免数据中的引号、反斜杠和换行破坏脚本
                            String data = response.replace("\\", "\\\\").replace("'", "\\'")
                                    .replace("\n", "\\n").replace("\r", "\\r");
                            // Backslashes are doubled before the quotes and line breaks are
                            // escaped, so the backslashes added for those are not doubled again.
                            // For example, it's becomes it\'s inside the single-quoted argument.
                            String js = "javascript:window.UserStudyCanvas('" + data + "')";
                            mWebView.loadUrl(js);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mWaitDialog.dismiss();
                            // Hands the error to GeneralTools.checkTokenExpired after the dialog
                            // is closed.
                            GeneralTools.checkTokenExpired(TestResultActivity.this, error);
                        }
                    });
        }
    }
}
