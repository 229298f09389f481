/*
 * Receives keywords through the static listeners proxy, loads matching courses into a grid page by
 * page, and buys then opens a course on tap. A new search cancels the running request and replaces
 * the list. Scrolling to the end follows the "next" URL of the last reply and appends that page.
 * mLoading blocks a second page load while one is in flight. The fragment registers in
 * onViewCreated, and onDestroy unregisters it and cancels pending requests.
 */
package com.ralrano.oem.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikoomlp.phone.adapter.HUAWEI_PublicCourseAdapter;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnSearchListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.HUAWEI_CourseDetailPager;

import ralrano.core.component.MPSWaitDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search results of HUAWEI_MainSearchPager: the courses of the library that match a keyword. A
 * tap purchases the course and opens its detail page, as the course library does.
 */
public class HUAWEI_CourseSearchFragment extends Fragment implements OnSearchListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	public static final String TAG = HUAWEI_CourseSearchFragment.class.getSimpleName();
	/**
	 * The search pager hands its keywords to the fragment registered here.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnSearchListener.class);

	private GridView mGridView;
	private TextView mEmptyView;
	/**
	 * Shared with the adapter and changed in place: cleared and filled, then notifyDataSetChanged.
	 * A new list object would not reach the adapter.
	 */
	private List<JSONObject> mDataList;
	private HUAWEI_PublicCourseAdapter mAdapter;
	/**
	 * The "next" value of the last reply; empty text or the text "null" means no more pages.
	 */
	private String mNextUrl;
	/**
	 * True from sending a page request until its reply or error arrives.
	 */
	private boolean mLoading;

	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mWaitDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_huawei_course_search, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRequestHelper = new VolleyRequestHelper(getActivity(), TAG);
		// Cancelling the wait dialog cancels the pending request too.
		mWaitDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		mGridView = (GridView) view.findViewById(R.id.grid_view);
		mEmptyView = (TextView) view.findViewById(R.id.empty_view);
		mEmptyView.setVisibility(View.GONE);
		mDataList = new ArrayList<JSONObject>();
		mAdapter = new HUAWEI_PublicCourseAdapter(getActivity(), mDataList);
		mAdapter.setType(true);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnScrollListener(this);
		// Registers only after the views exist, because onSearch needs the grid and the wait
		// dialog.
		listeners.addListener(this);
	}

	@Override
	public void onSearch(String keyword) {
		// The course library URL with "/v1" changed to "/custom", plus the trimmed keyword
		// form-encoded. For example, " java ui" becomes "&q=java+ui".
		String url = AppHttpUrls.URL_HUAWEI_COURSE_LIB.replace("/v1", "/custom")
				+ "&q=" + URLEncoder.encode(keyword.trim());
		// true: the first page of the new search replaces the old results.
		loadData(url, true);
	}

	/**
	 * isClear replaces the results with the first page; otherwise the page is appended.
	 */
	private void loadData(String url, final boolean isClear) {
		// Offline, nothing is sent: no dialog is shown and mLoading keeps its value.
		if (!GeneralTools.isNetworkOk()) {
			return;
		}
		if (isClear) {
			// Dropping the earlier request (a previous search or a page load) keeps its late reply
			// out of the new results. Only a new search shows the wait dialog; page loads run
			// without it.
			mRequestHelper.cancelRequest();
			mWaitDialog.show();
		}
		mLoading = true;
		// 180000 ms is three minutes, the same as WithoutRetryPolicy.DEFAULT_TIMEOUT_MS.
		mRequestHelper.getJSONObject4Get(url, 180000, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mLoading = false;
						mWaitDialog.dismiss();
						parseData(response, isClear);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoading = false;
						mWaitDialog.dismiss();
						// The load-error toast shows only when checkTokenExpired returns false.
						if (!GeneralTools.checkTokenExpired(getActivity(), error)) {
							Toast.makeText(getActivity(), R.string.public_course_error_tips, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void parseData(JSONObject jsonObject, boolean isClear) {
		// A null reply leaves the list and mNextUrl as they were.
		if (jsonObject == null) {
			return;
		}
		if (isClear) {
			mDataList.clear();
		}
		// optString gives "" for a missing key and the text "null" for a JSON null. That is why
		// onScrollStateChanged checks both.
		mNextUrl = jsonObject.optString("next");
		JSONArray resultArray = jsonObject.optJSONArray("results");
		if (resultArray != null) {
			for (int i = 0; i < resultArray.length(); i++) {
				mDataList.add(resultArray.optJSONObject(i));
			}
		}
		// The empty view depends on the whole list, so an empty appended page keeps the earlier
		// results visible.
		if (mDataList.isEmpty()) {
			mEmptyView.setVisibility(View.VISIBLE);
			mEmptyView.setText(R.string.public_course_no_data);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mDataList directly, since the adapter shows that same list.
		JSONObject course = mDataList.get(position);
		buyCourse(course.optString("id"), course.optString("big_cover"),
				course.optString("name"), course.optString("description"));
	}

	/**
	 * The purchase reply's "detail" holds the user task and the course the detail page opens.
	 */
	private void buyCourse(String courseId, final String bigCover, final String courseName, final String desc) {
		if (!GeneralTools.isNetworkOk()) {
			return;
		}
		// The purchase is sent as a JSON body {"course": id} to the host from AppConfig.
		String url = AppConfig.getHost() + "trade/course/purchase/";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("course", courseId);
		mWaitDialog.show();
		mRequestHelper.getJSONObject4PostWithJsonParam(url, param, 180000, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i(TAG, "response" + response);
						mWaitDialog.dismiss();
						// Code 0 means success; any other code shows the reply's "detail" text. A
						// success without a "detail" object only closes the dialog.
						if (response != null && response.optInt("code") == 0) {
							JSONObject detail = response.optJSONObject("detail");
							if (detail != null) {
								// "usertask" becomes the task_id extra and "parent" becomes
								// course_id. The cover, name and description come from the tapped
								// item.
								openCourseDetail(detail.optString("usertask"), detail.optString("parent"),
										bigCover, courseName, desc);
							}
						} else if (response != null) {
							Toast.makeText(getActivity(), response.optString("detail"), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mWaitDialog.dismiss();
						// A failed purchase only goes through the token check; no toast appears
						// here.
						GeneralTools.checkTokenExpired(getActivity(), error);
					}
				});
	}

	private void openCourseDetail(String taskId, String courseId, String bigCover,
								  String courseName, String desc) {
		Intent intent = new Intent(getActivity(), HUAWEI_CourseDetailPager.class);
		Bundle bundle = new Bundle();
		bundle.putString("task_id", taskId);
		bundle.putString("course_id", courseId);
		bundle.putString("big_cover", bigCover);
		bundle.putString("course_name", courseName);
		bundle.putString("description", desc);
		bundle.putBoolean("from_record", false);
		bundle.putInt("from_module", HUAWEI_CourseDetailPager.FROM_COURSE_PUBLIC);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads when scrolling stops on the last row.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& !mLoading && !TextUtils.isEmpty(mNextUrl) && !"null".equals(mNextUrl)) {
			// Example: with 20 results, an idle grid whose last visible position is 19 (count −
			// 1), no load running and a next URL set, the next page is appended.
			loadData(mNextUrl, false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onDestroy() {
		// Unregisters so keywords stop arriving, and cancels any request still pending.
		listeners.removeListener(this);
		mRequestHelper.cancelRequest();
		super.onDestroy();
	}
}
