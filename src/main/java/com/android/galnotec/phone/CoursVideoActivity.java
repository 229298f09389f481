/*
 * Shows one live course's details fetched from the server and reports the linked task's progress.
 * onCreate builds the request helper and a cancellable wait dialog, then calls initUI and
 * initData. initUI reads the intent extras and may start a progress submission. initData requests
 * the course JSON, keeps it in allData and posts INIT_DATA so the handler fills the text views. A
 * progress post that is offline or fails writes 100 under the task id in the ratio preferences; a
 * successful post removes that entry and asks CourseDetailActivity to refresh. Stopping the screen
 * tells two task fragments' listeners to update.
 */
package com.android.galnotec.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.galnotec.phone.service.NetStateService;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.gikoomlp.phone.CourseDetailActivity;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnUpdateListener;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.fragments.HUAWEI_CourseTaskFragment;
import com.ralrano.ui.fragments.MPSHuaWeiTaskFragment;

import ralrano.core.component.MPSWaitDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CoursVideoActivity extends Activity{
	private Context context;
	private static final int INIT_DATA = 0;
	private TextView courseTitleTxt;//课程标题
	private String token;// 用户登录标识
	private TextView classStartTime;//开始时间
	private TextView classEndTime;//结束时间
	private TextView cvLink;//视频链接
	private TextView courseDes;//课程描述
	private Button copyBtn;//复制按钮
	private ImageButton back;//返回按钮
	private JSONObject allData;//所有数据
	private String taskID;//任务id
	private String liveCourseID;//直播课程的id
	/**
	 * Sent as the string "ratio" in the POST body, while the offline and failure paths store the
	 * int 100 locally instead.
	 */
	private String submitRatio = "100";// 活动进度百分比
	/**
	 * Comes from the "live_course_ratio_false" extra; when it is true, initUI skips doSubmitRatio
	 * entirely.
	 */
	private boolean liveCourseRatioFalse = false;//为true时不提交进度
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mWaitDialog;
	private static final String TAG = CoursVideoActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_video);
		mRequestHelper = new VolleyRequestHelper(this, TAG);
		
		// Cancelling the wait dialog cancels the requests issued through mRequestHelper.
		mWaitDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
			
		});
		// initUI must run first: it sets liveCourseID, which builds initData's URL, and context,
		// which showToast uses.
		initUI();	
		initData();
	}
	@Override
	protected void onStop() {
		// Each listener is null-checked because a fragment may have registered none; calling
		// onUpdate lets the task lists reload after the user leaves this screen.
		OnUpdateListener courseTaskListener = (OnUpdateListener) HUAWEI_CourseTaskFragment.listeners.getListener();
		if (courseTaskListener != null)
			courseTaskListener.onUpdate();
		OnUpdateListener taskListener = (OnUpdateListener) MPSHuaWeiTaskFragment.listeners.getListener();
		if (taskListener != null)
			taskListener.onUpdate();
		super.onStop();
	}
	  
	@Override
	protected void onDestroy() {
		// Cancels pending requests so their callbacks are not delivered to a finished activity.
		mRequestHelper.cancelRequest();
		super.onDestroy();
	}
	
	
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity and updates views there.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_DATA:
				// optString yields an empty string for a missing key, so absent fields show as
				// blank text.
				courseTitleTxt.setText(allData.optString("name"));
				classStartTime.setText(allData.optString("begin_time"));
				classEndTime.setText(allData.optString("end_time"));
				cvLink.setText(allData.optString("trial_url"));
				courseDes.setText(allData.optString("description"));
				break;
			}
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		GeneralTools.updateLanguageConfiguration(this);
	}
	private void initData(){
		// For liveCourseID "42" the path ends in "course/livecourse/42/"; a missing extra puts
		// "null" in the path.
		String url = AppConfig.getHost() + "course/livecourse/" + liveCourseID + "/";
		mWaitDialog.show();
		// The timeout of 180000 ms is three minutes.
		mRequestHelper.getJSONObject4Get(url, 180000, 
				true, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mWaitDialog.dismiss();
				allData = response;
				// A null response leaves the views untouched and only dismisses the dialog.
				if(allData != null){
					handler.sendEmptyMessage(INIT_DATA);
				}				
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				mWaitDialog.dismiss();
				// The generic failure toast appears only when checkTokenExpired returns false for
				// this error.
				boolean isTokenExpired = GeneralTools.checkTokenExpired(CoursVideoActivity.this, error);
				if (!isTokenExpired)
					showToast(ralrano.core.R.string.get_data_fail);
			}
		});
	}
	
	
	protected void showToast(int stringResId) {
		Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
	}

	private void initUI(){
		context = this;
		token = Preferences.getString("token", "");
		// The extras supply the task id, the course id and the skip flag; the progress submission
		// starts here, before the course fetch.
		Bundle bundle = getIntent().getExtras();
		taskID = bundle.getString("task_id");
		liveCourseID = bundle.getString("live_course_id");
		liveCourseRatioFalse = bundle.getBoolean("live_course_ratio_false");
		courseTitleTxt = (TextView) findViewById(R.id.course_title);
		classStartTime = (TextView) findViewById(R.id.cv_start_time);
		classEndTime = (TextView) findViewById(R.id.cv_end_time);
		
		courseDes = (TextView) findViewById(R.id.course_video_description);
		copyBtn = (Button) findViewById(R.id.copy_btn);
		cvLink = (TextView) findViewById(R.id.cv_link);
		back = (ImageButton) findViewById(R.id.course_video_back);
		if(!liveCourseRatioFalse)
			doSubmitRatio();
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		copyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showToast(ralrano.core.R.string.course_video_copy_success);
				// Copies the link text as shown, which is empty until the course data arrives.
				copy(cvLink.getText().toString().trim(), context);
			}
		});
	}
	
	
	@SuppressLint("NewApi")
	public static void copy(String content, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// content is trimmed again here, so callers may pass untrimmed text.
		cmb.setText(content.trim());
	}
	
	
	/**
	 * 提交进度百分比
	 */
	private void doSubmitRatio() {
		// 处理网络未连接的逻辑
		boolean state = NetStateService.getState();
		// When NetStateService reports no connection, progress is stored locally rather than
		// posted; the write is skipped if the preferences are null.
		if (!state) {
			// 网络未连接情况，首先获取提交百分比的存储可操作文件，并且存入相应的key-value
			SharedPreferences sp_ratio = NetStateService.getRatioPreferences();
			if (sp_ratio != null) {
				// 进行相应的存储操作
				sp_ratio.edit().putInt(taskID, 100).commit();
			}
		} else {

			String url = AppConfig.getHost() + "notification/user-task/" + taskID
					+ "/";
			Map<String, Object> mParams = new HashMap<String, Object>();
			mParams.put("ratio", String.valueOf(submitRatio));
			// 提交任务进度
			mRequestHelper.getJSONObject4PostWithJsonParam(url, mParams, 180000, 
					true, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// Success clears the pending entry for this task, then refreshes
							// CourseDetailActivity only if its static context is set.
							SharedPreferences sp_ratio = NetStateService.getRatioPreferences();
							sp_ratio.edit().remove(taskID).commit();
							if (CourseDetailActivity.context != null)
								((CourseDetailActivity) CourseDetailActivity.context).notifyRefreshData();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// 提交失败时按未连接处理，存入本地以便之后提交
							SharedPreferences sp_ratio = NetStateService.getRatioPreferences();
							if (sp_ratio != null) {
								// A failed post is handled like being offline: 100 is stored under
								// the task id.
								sp_ratio.edit().putInt(taskID, 100).commit();
							}
						}
					});
		}

	}
}
