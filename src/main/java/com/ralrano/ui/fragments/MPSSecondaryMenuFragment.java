/*
 * Shows a secondary menu with a create-plan-task button and an invite button. On activity creation
 * it asks the plan-task endpoint whether any tasks exist and records a non-empty answer in
 * preferences. onClick later reads that flag to open either the task manager or the task creator.
 * The create button is visible only with plan permission, and updateCreateTaskBtnVisibility
 * reapplies that rule. The request is cancelled on pause.
 */
package com.ralrano.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.ui.PlanTaskCreatePager;
import com.ralrano.ui.PlanTaskManagerPager;
import com.ralrano.ui.SMSInvitePager;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPSSecondaryMenuFragment extends Fragment implements View.OnClickListener{
	
	public static final String TAG = MPSSecondaryMenuFragment.class.getSimpleName();
	private ImageView mInviteBtn;
	private RelativeLayout mCreateTaskBtn;
	private VolleyRequestHelper mRequestHelper;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mainpager_secondarymenu_items, null);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}
	
	private void initViews() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// The request result goes only to preferences, so it can start before the views are looked
		// up.
		judgeTaskCount();
		View self = getView();
		mCreateTaskBtn = (RelativeLayout)self.findViewById(R.id.secondarymenu_create_task);
		mInviteBtn = (ImageView)self.findViewById(R.id.secondarymenu_invite_task);
		// The create button is shown only when the app reports plan permission.
		if(AppConfig.hasPlanPermission()){
			mCreateTaskBtn.setVisibility(View.VISIBLE);
		}else{
			mCreateTaskBtn.setVisibility(View.GONE);
		}
		
		// The button artwork depends on whether the device language is Chinese.
		if (GeneralTools.isZhLanguage(getActivity())) {
			mCreateTaskBtn.setBackgroundResource(R.drawable.plantask_zh_icon_selector);
		}else{
			mCreateTaskBtn.setBackgroundResource(R.drawable.plantask_en_icon_selector);
		}
		
		mCreateTaskBtn.setOnClickListener(this);
		mInviteBtn.setOnClickListener(this);
	}
	
	/**
	 * Reapplies the permission rule after startup. If it runs before initViews, mCreateTaskBtn is
	 * null, and the exception is caught and printed.
	 */
	public void updateCreateTaskBtnVisibility(){
		try {
			if(AppConfig.hasPlanPermission()){
				mCreateTaskBtn.setVisibility(View.VISIBLE);
			}else{
				mCreateTaskBtn.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if(v == null) return;
		if (v == mCreateTaskBtn) {
			// The flag defaults to false, so the creator opens until judgeTaskCount has seen at
			// least one task.
			boolean hasMore = Preferences.getBoolean("has_more_plantask", false);
			if (hasMore) {
			     Intent intent = new Intent(getActivity(), PlanTaskManagerPager.class);
			     startActivity(intent);
			}else{
			     Intent intent = new Intent(getActivity(), PlanTaskCreatePager.class);
			     startActivity(intent);
			}
		} else if (v == mInviteBtn) {
			Intent intent = new Intent(getActivity(), SMSInvitePager.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Sets has_more_plantask to true when "results" is non-empty; it never sets false, so an empty
	 * or failed response leaves the stored value as it was. A 401 sends the user to log in again.
	 */
	private void judgeTaskCount() {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					JSONArray jsonArr = response.optJSONArray("results");
					if (jsonArr != null && jsonArr.length() > 0) {
						Preferences.putBoolean("has_more_plantask", true);
					}
				}
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
					GeneralTools.loginWhenTokenExpired(getActivity());
				}
			}
		};
		mRequestHelper.getJSONObject4Get(AppHttpUrls.URL_PLAN_TASK, 180000 ,true, success, error);
	}
	

	@Override
	public void onPause() {
		super.onPause();
		mRequestHelper.cancelRequest();
	}
	
}
