/*
 * Tracks whether a network is available and, each time one appears, resends work that was saved
 * while offline. A connectivity receiver registered in onCreate sets the static connection flag.
 * On each reconnection it loads the database manager from AppConfig. It then resubmits cached
 * exam, survey and quiz answers, each on its own thread, and posts the progress ratios held in the
 * "ratio_cache" preferences. A cache entry is removed only after its server reply counts as a
 * success, so failed sends are retried on the next reconnection.
 */
package com.android.galnotec.phone.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.android.gikoomlp.cache.CacheDBManager;
import com.android.galnotec.cache.ExamCacheModel;
import com.android.volley.Response;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetStateService extends Service {

	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	private static SharedPreferences ratioPref = null;
	private BroadcastReceiver mNetReceiver;
	private VolleyRequestHelper mRequestHelper;
	private static final String TAG = NetStateService.class.getSimpleName();
	/**
	 * Starts as true, so getState reports connected until the first broadcast shows no available
	 * network.
	 */
	private static boolean isConnected = true;
	/**
	 * Cleared when a ratio post starts and set again when one succeeds, so with several posts in
	 * flight it reflects only the latest event.
	 */
	private static boolean oneSubmitCompleted = true;
	private static int itemSize = 0;
	private static int index = 0;
	private CacheDBManager mDBManager;

	public static boolean getState() {
		return isConnected;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static SharedPreferences getRatioPreferences() {
		return ratioPref;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mRequestHelper = new VolleyRequestHelper(this, TAG);
		Log.v("tbp", "Net state listener service has started.");
		// Maps each submit id to an integer ratio; checkUnsubmitRatio casts every stored value to
		// Integer.
		ratioPref = getSharedPreferences("ratio_cache",
				Context.MODE_PRIVATE);
		mNetReceiver = new NetStatusReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		NetStateService.this.registerReceiver(mNetReceiver, mFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		mRequestHelper.cancelRequest();
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mNetReceiver);
	}

	private class NetStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) NetStateService.this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// A null result means there is no active network, which is handled the same as an
				// unavailable one.
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					isConnected = true;
					// Fetched on every reconnection because checkUnsubmitExam uses the manager
					// right after this.
					mDBManager = AppConfig.getDBManager();
					checkUnsubmitExam();
					// Ratio posts are queued on the receiver's thread, while exam records are
					// handed to their own threads.
					checkUnsubmitRatio();
				} else {
					isConnected = false;
				}
			}
		}
	}

	/**
	 * Posts the ratio as a string to notification/user-task/{submitId}/ with a 180000 ms timeout.
	 * The error listener is null, so a failed post leaves its key in ratio_cache for the next
	 * reconnection.
	 */
	protected void updateVideoOrPdfRatio(final String submitId,
			int submitRatio) {
		oneSubmitCompleted = false;
		String url = AppConfig.getHost() + "notification/user-task/"
				+ submitId + "/";
		Log.v("stemp", "offline submit ratio url:" + url + " ,ratio:"
				+ submitRatio);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ratio", String.valueOf(submitRatio));

		mRequestHelper.getJSONObject4PostWithJsonParam(url, params,
				180000, true, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						SharedPreferences ratioPref = NetStateService
								.getRatioPreferences();
						// Removing the key stops this ratio from being sent again on a later
						// reconnection.
						ratioPref.edit().remove(submitId).commit();
						oneSubmitCompleted = true;
						index = index + 1;
					}
				}, null);

	}
	
	/** Sends the video and PDF progress kept in ratio_cache while offline. */
	private void checkUnsubmitRatio() {
		for (Map.Entry<String, ?> e : ratioPref.getAll().entrySet()) {
			// A value stored as anything other than an Integer throws ClassCastException here.
			updateVideoOrPdfRatio(e.getKey(), (Integer) e.getValue());
		}
	}

	private void checkUnsubmitExam() {
		try {
			long now = 0; 
			long startTime = 0;
			// Cached answers older than three days are discarded instead of submitted
			long oneDayTimes = 3 * 24 * 60 * 60 * 1000;
			List<ExamCacheModel> list = mDBManager.queryE();
			if (list != null && list.size() > 0) {
				for (final ExamCacheModel  model: list) {
					startTime = model.getSaveTime();
					now = System.currentTimeMillis();
					// For example, a record saved four days ago is deleted, while one saved two
					// days ago is submitted.
					if (now - startTime > oneDayTimes) {
						mDBManager.deleteE(model.getResultId(), model.getExamType());
					} else {
						new Thread() {
							@Override
							public void run() {
								submitCacheExam(model);
							}
						}.start();
					}
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Chooses the endpoint by exam type ("exam", "survey" or "quzi"). Records of any other type
	 * are left in the database untouched. A record is deleted only when its reply passes the check
	 * for its type.
	 */
	private void submitCacheExam(final ExamCacheModel model) {
		try {
			if ("exam".equals(model.getExamType())) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("exam_result", model.getResultId());
				// If the content is not a JSON array, a JSONException is thrown and caught below,
				// so the record stays cached.
				params.put("answers", new JSONArray(model.getContent()));
				String url = AppConfig.getHost() + "quiz/v2/learner/exam/answer/";
				mRequestHelper.getJSONObject4PostWithJsonParam(url, params, 180000, true,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject object) {
								if (object != null && object != null) {
									// optInt gives 0 when "code" is absent, so such a reply also
									// counts as success and deletes the record.
									int code = object.optInt("code");
									if (code == 0) {
										mDBManager.deleteE(model.getResultId(), model.getExamType());
									}
								}
							}
						}, null);
			} else if ("survey".equals(model.getExamType())) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("survey_result", model.getResultId());
				params.put("answers", new JSONArray(model.getContent()));
				String url = AppConfig.getHost() + "survey/learner/survey/answers/";
				mRequestHelper.getJSONObject4PostWithJsonParam(url, params, 180000, true,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject object) {
								if (object != null && object != null) {
									String detail = object.optString("detail");
									// Survey replies are checked by their "detail" text rather
									// than by a numeric code.
									if ("Success".equals(detail)) {
										mDBManager.deleteE(model.getResultId(), model.getExamType());
									}
								}
								
							}
						}, null);
			} else if ("quzi".equals(model.getExamType())) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("exam_result", model.getResultId());
				params.put("answers", new JSONArray(model.getContent()));
				String url = AppConfig.getHost() + "quiz/learner/exam/answer/";
				mRequestHelper.getJSONObject4PostWithJsonParam(url, params, 180000, true,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject object) {
								if (object != null && object != null) {
									int code = object.optInt("code");
									if (code == 0) {
										mDBManager.deleteE(model.getResultId(), model.getExamType());
									}
								}
								
							}
						}, null);
			}
		} catch (Exception e) {
			// The record is not deleted, so it is tried again on the next reconnection until it
			// ages past three days.
			e.printStackTrace();
		}
	}
}
