/*
 * Manages the published plan tasks in two pages, uncompleted learners and good works, kept in step
 * with two radio tabs. onCreate registers this activity with the static listeners proxy and
 * refreshes with the wait dialog shown. A refresh fetches the task list, takes its first entry,
 * and then loads that task's uncompleted learners and its good works at the same time. Each result
 * is pushed to the listener that the matching fragment registered. Uncompleted data is also cached
 * in mUncompletedData. Errors dismiss the dialog and push the cached data again.
 */
package com.ralrano.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.engine.BaseActivity;
import com.ralrano.listeners.PlanTaskDataChangeListener;
import com.ralrano.listeners.PlanTaskRefreshListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.ui.fragments.PlanTaskGoodFragment;
import com.ralrano.ui.fragments.PlanTaskUnCompletedFragment;

import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.MPSWaitDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The plan tasks the user has published: the newest one's learners who have not finished it and
 * its good works, in two pages. A pull on the uncompleted page asks this screen to reload
 * through the static listeners.
 */
public class PlanTaskManagerPager extends BaseActivity implements PlanTaskRefreshListener, View.OnClickListener {

	private static final String TAG = "PlanTaskManagerPager";

	/**
	 * This activity is added in onCreate and removed in onDestroy, so the proxy holds it only
	 * while the screen exists.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(PlanTaskRefreshListener.class);

	private View mBack;
	private View mCreate;
	private TextView mTitle;
	private RadioButton mTabUncompleted;
	private RadioButton mTabGood;
	private ViewPager mViewPager;

	/**
	 * Null until the first uncompleted load, or when there is no task. Kept across errors so it
	 * can be pushed again.
	 */
	private JSONArray mUncompletedData;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plantask_manager_pager);
		mRequestHelper = new VolleyRequestHelper(this, TAG);
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});

		mBack = findViewById(R.id.plantask_manager_back);
		mCreate = findViewById(R.id.plantask_manager_create);
		mTitle = (TextView) findViewById(R.id.plantask_manager_title);
		mTabUncompleted = (RadioButton) findViewById(R.id.plantask_tab_uncompleted);
		mTabGood = (RadioButton) findViewById(R.id.plantask_tab_good);
		mViewPager = (ViewPager) findViewById(R.id.plantask_manager_pager);
		mBack.setOnClickListener(this);
		mCreate.setOnClickListener(this);

		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Position 0 is the uncompleted page and position 1 is the good-works page,
				// matching getCount's 2.
				return position == 0 ? new PlanTaskUnCompletedFragment() : new PlanTaskGoodFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		// Swiping checks the matching tab, and checking a tab moves the pager, so tabs and pages
		// stay in step either way.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				(position == 0 ? mTabUncompleted : mTabGood).setChecked(true);
			}
		});
		((RadioGroup) findViewById(R.id.plantask_tabs)).setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						mViewPager.setCurrentItem(checkedId == R.id.plantask_tab_good ? 1 : 0);
					}
				});
		// Checking the first tab fires the tab listener, which shows page 0.
		mTabUncompleted.setChecked(true);

		listeners.addListener(this);
		onRefresh(true);
	}

	/**
	 * The uncompleted learners of the shown task, for a page created after they arrived.
	 */
	public JSONArray getCurrentCompletedData() {
		return mUncompletedData;
	}

	/**
	 * Loads the published plan tasks, then the uncompleted learners and the good works of the
	 * newest one, and hands each list to its page.
	 */
	@Override
	public void onRefresh(boolean showDialog) {
		if (showDialog) {
			mDialog.show();
		}
		mRequestHelper.getJSONObject4Get(AppHttpUrls.URL_PLAN_TASK, 180000, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						JSONArray results = response == null ? null : response.optJSONArray("results");
						// Only the first entry of "results" is used; a null reply, missing results
						// or an empty list all lead to the no-task branch.
						JSONObject task = results == null ? null : results.optJSONObject(0);
						if (task == null) {
							// With no task, the dialog is closed and the uncompleted page is told
							// there is no data.
							mDialog.dismiss();
							notifyUncompleted(null);
							return;
						}
						mTitle.setText(task.optString("title"));
						// Both loads run at the same time. Only the uncompleted reply dismisses
						// the wait dialog; the good-works reply does not.
						loadUncompleted(task.optString("id"));
						loadGood(task.optString("id"));
					}
				}, new ErrorListener());
	}

	private void loadUncompleted(String taskId) {
		mRequestHelper.getJSONObject4Get(AppHttpUrls.URL_UNCOMPLETE_PLANTASK + taskId, 180000, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mDialog.dismiss();
						notifyUncompleted(response == null ? null : response.optJSONArray("results"));
					}
				}, new ErrorListener());
	}

	private void loadGood(String taskId) {
		// The task id and is_good=1 are sent as a query, for example "?task=7&is_good=1".
		mRequestHelper.getJSONObject4Get(AppHttpUrls.URL_GOOD_PLANTASK + "?task=" + taskId + "&is_good=1",
				180000, true, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						PlanTaskDataChangeListener good = (PlanTaskDataChangeListener) PlanTaskGoodFragment.listeners.getListener();
						// Unlike uncompleted data, good works are not cached. If the page has not
						// registered or the reply is null, they are dropped.
						if (good != null && response != null) {
							good.onPlanTaskDataChanged(response.optJSONArray("results"));
						}
					}
				}, new ErrorListener());
	}

	private void notifyUncompleted(JSONArray data) {
		// The data is cached before the listener is called, so it is stored even when no page is
		// registered yet.
		mUncompletedData = data;
		PlanTaskDataChangeListener uncompleted = (PlanTaskDataChangeListener) PlanTaskUnCompletedFragment.listeners.getListener();
		if (uncompleted != null) {
			uncompleted.onPlanTaskDataChanged(data);
		}
	}

	private class ErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			mDialog.dismiss();
			// On any failed request, the uncompleted page receives the last good data again, so it
			// always gets an answer.
			notifyUncompleted(mUncompletedData);
			if (!GeneralTools.checkTokenExpired(PlanTaskManagerPager.this, error)) {
				MsgHelper.createSimpleMsg(PlanTaskManagerPager.this,
						ralrano.core.R.string.plantask_getdata_failed, AppMsg.STYLE_ALERT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			finish();
		} else if (v == mCreate) {
			startActivity(new Intent(this, PlanTaskCreatePager.class));
		}
	}

	@Override
	protected void onDestroy() {
		mRequestHelper.cancelRequest();
		// Removing this activity keeps the static proxy from holding a destroyed activity.
		listeners.removeListener(this);
		super.onDestroy();
	}
}
