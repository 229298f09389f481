/*
 * Shows the result of one exam record passed in the intent. It fills a summary line from the pass
 * mark, score and remaining time, and draws a radar chart in a WebView from a bundled HTML page.
 * onCreate reads the record, caches its two ids in tid and eid, then builds the views, loads the
 * chart page and writes the summary. The chart data request starts only in onPageFinished, so the
 * data is injected after the page has loaded. The wait dialog and request helper are shared
 * between that request and the lifecycle: cancelling the dialog or destroying the activity cancels
 * the pending request.
 */
package com.ralrano.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.android.galnotec.phone.TestDetailOfflineActivity;
import com.android.gikoomlp.phone.entity.LearnRecordEntity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.engine.BaseActivity;
import com.ralrano.oem.AppConfig;

import ralrano.core.component.MPSWaitDialog;

import org.json.JSONObject;

/**
 * 考试详情
 *
 */
public class HUAWEI_ExamDetailDisplay extends BaseActivity {
	private static final String TAG = HUAWEI_ExamDetailDisplay.class
			.getSimpleName();
	private TextView mExamResultText;
	private WebView mExamResultDetail;
	private Button mExamResultCancel;
	private Button mExamResultDoExam;
	private LearnRecordEntity.ResultContents mContent;
	/**
	 * The caller must put a LearnRecordEntity.ResultContents under this key; onCreate casts and
	 * dereferences it directly.
	 */
	public static final String DISPLAY_EXAM_DETAIL_DATA = "display_exam_detail_data";
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mWaitDialog;
    /**
     * tid is the record's own id and eid is its content's id; they become the usertask_id and
     * exam_id query parameters of the radar request.
     */
    private int tid;
    private int eid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_detail_display);
		mRequestHelper = new VolleyRequestHelper(this, TAG);
		// Cancelling the wait dialog aborts the in-flight radar request through the helper tagged
		// with TAG.
		mWaitDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {

					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});
		// Order matters here: mContent must be set before initUI and initDetailData read it, and
		// initUI must run before initWebView, which uses mExamResultDetail.
		mContent = (LearnRecordEntity.ResultContents) getIntent()
				.getSerializableExtra(DISPLAY_EXAM_DETAIL_DATA);
        tid = mContent.getId();
        eid = mContent.getContent().getId();
		initUI();
		initWebView();
		initDetailData();
	}

	@Override
	protected void onDestroy(){
		// Cancels any pending radar request and dismisses the dialog so that neither outlives the
		// activity.
		mRequestHelper.cancelRequest();
		mWaitDialog.dismiss();
		super.onDestroy();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mExamResultDetail.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 支持js
		mExamResultDetail.getSettings().setJavaScriptEnabled(true);
		// 显示滚动条但不占用空间
		mExamResultDetail.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mExamResultDetail.setWebViewClient(new SpiderWebViewClient());
		// The page is chosen by device language, and loading it leads to
		// SpiderWebViewClient.onPageFinished, which starts the data request.
		if (GeneralTools.isZhLanguage(this)) {
			 mExamResultDetail.loadUrl("file:///android_asset/armchart/armChart.html");
		} else {
			 mExamResultDetail.loadUrl("file:///android_asset/armchart/armChart_en.html");
		}
	}

	private void initDetailData() {
		String message = "";

		// When this is 255, the "unlimit" strings are used and the time is not formatted in; any
		// other value is passed as the last format argument of the "limit" strings.
		int examLeftTime = mContent.getContent().getLeft_spent_time();//剩余考试时间
		if(255 == examLeftTime){
			// The show_pass and show_score flags pick which of pass mark and score are formatted
			// in. For example, with show_pass false, show_score true, score 80 and left time 3,
			// the limit branch formats only 80 and 3.
			if(mContent.getContent().isShow_pass() && mContent.getContent().isShow_score()){
				message = getString(R.string.huawei_task_more_unlimit_and_show_pass_and_show_score,
						mContent.getContent().getPassmark(),mContent.getContent().getScore());
			}else if(!mContent.getContent().isShow_pass() && mContent.getContent().isShow_score()){
				message = getString(R.string.huawei_task_more_unlimit_and_no_pass_and_show_score,
						mContent.getContent().getScore());
			}else if(mContent.getContent().isShow_pass() && !mContent.getContent().isShow_score()){
				message = getString(R.string.huawei_task_more_unlimit_and_show_pass_and_no_score,
						mContent.getContent().getPassmark());
			}else{
				message = getString(R.string.huawei_task_more_unlimit_and_no_pass_and_no_score);
			}
		}else{
			if(mContent.getContent().isShow_pass() && mContent.getContent().isShow_score()){
				message = getString(R.string.huawei_task_more_limit_and_show_pass_and_show_score,
						mContent.getContent().getPassmark(),mContent.getContent().getScore(),examLeftTime);
			}else if(!mContent.getContent().isShow_pass() && mContent.getContent().isShow_score()){
				message = getString(R.string.huawei_task_more_limit_and_no_pass_and_show_score,
						mContent.getContent().getScore(),examLeftTime);
			}else if(mContent.getContent().isShow_pass() && !mContent.getContent().isShow_score()){
				message = getString(R.string.huawei_task_more_limit_and_show_pass_and_no_score,
						mContent.getContent().getPassmark(),examLeftTime);
			}else{
				message = getString(R.string.huawei_task_more_limit_and_no_pass_and_no_score,examLeftTime);
			}
		}

		mExamResultText.setText(message);
	}

	private void initUI() {
		mExamResultText = (TextView) findViewById(R.id.exam_resutl_textView);
		mExamResultDetail = (WebView) findViewById(R.id.exam_result_webView);
		mExamResultCancel = (Button) findViewById(R.id.exam_result_cancel);
		mExamResultDoExam = (Button) findViewById(R.id.exam_result_do_exam);
		mExamResultCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Retake hands the exam id, the fixed type "test", the exam result and both display flags
		// to TestDetailOfflineActivity, then finishes so that this screen is not left under it.
		mExamResultDoExam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("exam_id",mContent.getContent().getId()+"");
				bundle.putString("exam_type", "test");//考试
				bundle.putString("exam_result",""+mContent.getContent().getExam_result());
				bundle.putBoolean("is_show_pass",mContent.getContent().isShow_pass());
				bundle.putBoolean("is_show_score",mContent.getContent().isShow_score());
				intent.putExtras(bundle);
				intent.setClass(HUAWEI_ExamDetailDisplay.this, TestDetailOfflineActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * Starts the radar-data request each time the WebView reports a finished page.
	 */
	class SpiderWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The URL is built on AppConfig.getHost() with the exam id and user task id; the
			// request below is given 180000 ms, which is three minutes.
			String httpUrl = AppConfig.getHost() + "quiz/examresult/radar/map/?exam_id="+eid+"&usertask_id="+tid;
			mWaitDialog.show();
			mRequestHelper.getJSONObject4Get(httpUrl,	180000, true, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject object) {
					mWaitDialog.dismiss();
					String js;
					// A null response only dismisses the dialog and leaves the chart without data.
					if(null != object){
						// 转义后放入js单引号字符串，避免数据中的引号破坏脚本
						String data = object.toString().replace("\\", "\\\\").replace("'", "\\'");
						js="javascript:window.UserStudyCanvas('"+data+"')";
						mExamResultDetail.loadUrl(js);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// On error, the dialog is closed and GeneralTools checks whether the failure
					// means the token expired; the chart gets no data.
					mWaitDialog.dismiss();
					GeneralTools.checkTokenExpired(HUAWEI_ExamDetailDisplay.this,error);
				}
			});
		}
	}

}
