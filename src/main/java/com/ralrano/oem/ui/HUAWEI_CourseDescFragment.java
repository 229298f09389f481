/*
 * Fragment that shows a course description and its list of sections. The description comes from
 * the fragment arguments. The list is filled first from an ACache entry and then, when the network
 * is up, replaced by a fresh request whose results are written back under the same cache key. The
 * Volley helper created in onViewCreated is cancelled in onDestroy.
 */
package com.ralrano.oem.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.galnotec.cache.ACache;
import com.android.gikoomlp.phone.adapter.CourseDetailItemDetailAdapter;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class HUAWEI_CourseDescFragment extends Fragment {

	private static final String TAG = HUAWEI_CourseDescFragment.class.getSimpleName();
	private VolleyRequestHelper mRequestHelper;
	/**
	 * Prefix of the cache key; initData appends taskId, "_" and courseId, so task "7" and course
	 * "12" give KEY_COURSE_DESC + "7_12".
	 */
	private final String KEY_COURSE_DESC = "huawei_course_desc_";
	private TextView mCourseDesc;
	private ListView mListView;
	private CourseDetailItemDetailAdapter mAdapter;
	private ACache mACache;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.huawei_course_detail_desc, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mACache = ACache.get(getActivity(), "gikoo_huawei_cache_data");
		mRequestHelper = new VolleyRequestHelper(getActivity(), TAG);
		mCourseDesc = (TextView) view.findViewById(R.id.course_desc);
		mListView = (ListView) view.findViewById(R.id.list_view);
		mAdapter = new CourseDetailItemDetailAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		Bundle bundle = getArguments();
		// Without arguments nothing is loaded, and both the description and the list stay empty.
		if (bundle != null) {
			String courseDesc = bundle.getString("description");
			String courseId = bundle.getString("course_id");
			String taskId = bundle.getString("task_id");
			initData(courseDesc, taskId, courseId);
		}
		
	}

	private void initData(String courseDesc, final String taskId, final String courseId) {
		mCourseDesc.setText(courseDesc);
		// The cached list is shown at once, so without a network the last fetched sections still
		// appear.
		mAdapter.setDataArray(mACache.getAsJSONArray(KEY_COURSE_DESC + taskId + "_" + courseId));
		if(GeneralTools.isNetworkOk()){
			// Requests up to 999 sections whose parent is this course, ordered by create_time,
			// with descriptions included.
			String url = AppConfig.getHost() + "notification/user-task-for-mobile/?"
					+ "type=section&parent="+ courseId +"&order=create_time&count=999&description=1";
			mRequestHelper.getJSONObject4Get(url, 180000, true, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if(response != null){
						JSONArray jsonArray = response.optJSONArray("results");
						mAdapter.setDataArray(jsonArray);
						mACache.put(KEY_COURSE_DESC + taskId + "_" + courseId, jsonArray);
					}
				}
				
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError erro) {
					// A failed request is only logged, and the cached list stays on screen.
					Log.i(TAG, "get the description error ! ");
				}
			});
		}
		
	}
	
	@Override
	public void onDestroy() {
		mRequestHelper.cancelRequest();
		super.onDestroy();
	}
	
   
}
