/*
 * Builds and publishes a plan task. onCreate loads the selectable groups into mGroups, with a
 * parallel array mGroupChecked of flags that the group dialog edits. The date picker stores the
 * deadline string. publish checks the inputs and then chains four POSTs through Step callbacks.
 * Each step runs only after the previous reply and uses that reply's "id". Any failure dismisses
 * the wait dialog and shows one message. Success sets a preference and closes the screen.
 */
package com.ralrano.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.engine.BaseActivity;
import com.ralrano.oem.AppHttpUrls;

import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Creates a plan task: a title, a description, a deadline and the groups it goes to. Publishing
 * runs the four server steps in turn: the mobile task, the plan holding it, the task of that
 * plan with its deadline, and the sending of the task to the groups.
 */
public class PlanTaskCreatePager extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "PlanTaskCreatePager";

	private View mBack;
	private EditText mTitleEdit;
	private EditText mDescriptionEdit;
	private TextView mDeadlineText;
	private TextView mGroupsText;
	private View mPublish;

	/**
	 * The deadline stays null until a date is picked, which publish treats as missing. Once picked
	 * it has the form yyyy-MM-dd 23:59:59.
	 */
	private String mDeadline;
	private List<JSONObject> mGroups = new ArrayList<JSONObject>();
	/**
	 * The flags are kept the same length as mGroups once the groups load. The array starts empty,
	 * so before that no group can be selected or sent.
	 */
	private boolean[] mGroupChecked = new boolean[0];

	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plantask_create_pager);
		mRequestHelper = new VolleyRequestHelper(this, TAG);
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});
		mBack = findViewById(R.id.plantask_create_back);
		mTitleEdit = (EditText) findViewById(R.id.plantask_create_title);
		mDescriptionEdit = (EditText) findViewById(R.id.plantask_create_description);
		mDeadlineText = (TextView) findViewById(R.id.plantask_create_deadline);
		mGroupsText = (TextView) findViewById(R.id.plantask_create_groups);
		mPublish = findViewById(R.id.plantask_create_publish);
		mBack.setOnClickListener(this);
		mDeadlineText.setOnClickListener(this);
		mGroupsText.setOnClickListener(this);
		mPublish.setOnClickListener(this);
		loadGroups();
	}

	private void loadGroups() {
		mRequestHelper.getJSONObject4Get(AppHttpUrls.URL_PLAN_GROUPS, 180000, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						JSONArray results = response == null ? null : response.optJSONArray("results");
						mGroups.clear();
						if (results != null) {
							for (int i = 0; i < results.length(); i++) {
								mGroups.add(results.optJSONObject(i));
							}
						}
						// Each load replaces the flags with a new all-false array, so any earlier
						// selection is dropped.
						mGroupChecked = new boolean[mGroups.size()];
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (!GeneralTools.checkTokenExpired(PlanTaskCreatePager.this, error)) {
							MsgHelper.createSimpleMsg(PlanTaskCreatePager.this,
									ralrano.core.R.string.plantask_getdata_failed, AppMsg.STYLE_ALERT).show();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			finish();
		} else if (v == mDeadlineText) {
			// The picker opens on today's date.
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// DatePicker months count from 0, hence month + 1. For example, month 0 and
					// day 5 give "-01-05 23:59:59" after the year, the last second of that day.
					mDeadline = String.format(Locale.US, "%04d-%02d-%02d 23:59:59", year, month + 1, day);
					// Only the first 10 characters, the date part, are displayed.
					mDeadlineText.setText(mDeadline.substring(0, 10));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		} else if (v == mGroupsText) {
			showGroups();
		} else if (v == mPublish) {
			publish();
		}
	}

	private void showGroups() {
		// With no groups loaded, an info message is shown instead of the dialog.
		if (mGroups.isEmpty()) {
			MsgHelper.createSimpleMsg(this, ralrano.core.R.string.plantask_group_empty, AppMsg.STYLE_INFO).show();
			return;
		}
		String[] names = new String[mGroups.size()];
		for (int i = 0; i < names.length; i++) {
			// Null entries are listed with a blank name so indexes still line up with mGroups.
			names[i] = mGroups.get(i) == null ? "" : mGroups.get(i).optString("name");
		}
		// The dialog writes into mGroupChecked as boxes are toggled. This copy is put back on
		// cancel, so cancelling undoes the toggles.
		final boolean[] before = mGroupChecked.clone();
		new AlertDialog.Builder(this)
				.setTitle(ralrano.core.R.string.plantask_select_group)
				.setMultiChoiceItems(names, mGroupChecked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						mGroupChecked[which] = isChecked;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mGroupChecked = before;
					}
				})
				.setPositiveButton(ralrano.core.R.string.dialog_btn_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StringBuilder sb = new StringBuilder();
						// The text lists the checked names in group order. For example, with
						// groups A, B and C and the first and third checked, it reads "A, C".
						for (int i = 0; i < mGroupChecked.length; i++) {
							if (mGroupChecked[i] && mGroups.get(i) != null) {
								if (sb.length() > 0) {
									sb.append(", ");
								}
								sb.append(mGroups.get(i).optString("name"));
							}
						}
						mGroupsText.setText(sb.toString());
					}
				})
				.show();
	}

	/**
	 * Returns the ids of the checked, non-null groups in list order. opt keeps each id's JSON
	 * type.
	 */
	private JSONArray checkedGroupIds() {
		JSONArray ids = new JSONArray();
		for (int i = 0; i < mGroupChecked.length; i++) {
			if (mGroupChecked[i] && mGroups.get(i) != null) {
				ids.put(mGroups.get(i).opt("id"));
			}
		}
		return ids;
	}

	private void publish() {
		final String title = mTitleEdit.getText().toString().trim();
		final String description = mDescriptionEdit.getText().toString().trim();
		// The ids are gathered once here, so later changes in the group dialog do not affect a
		// publish already running.
		final JSONArray groups = checkedGroupIds();
		// The inputs are checked in the order title, description, deadline, groups; the first
		// missing one shows its message and stops the publish.
		if (TextUtils.isEmpty(title)) {
			MsgHelper.createSimpleMsg(this, ralrano.core.R.string.plantask_title_empty, AppMsg.STYLE_ALERT).show();
			return;
		}
		if (TextUtils.isEmpty(description)) {
			MsgHelper.createSimpleMsg(this, ralrano.core.R.string.plantask_description_empty, AppMsg.STYLE_ALERT).show();
			return;
		}
		if (TextUtils.isEmpty(mDeadline)) {
			MsgHelper.createSimpleMsg(this, ralrano.core.R.string.plantask_set_deadline, AppMsg.STYLE_ALERT).show();
			return;
		}
		if (groups.length() == 0) {
			MsgHelper.createSimpleMsg(this, ralrano.core.R.string.plantask_sendto_empty, AppMsg.STYLE_ALERT).show();
			return;
		}
		// The wait dialog stays up through all four steps and is dismissed only after the last
		// step or on a failure.
		mDialog.show();
		// Step 1: the mobile task itself.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("title", title);
		params.put("description", description);
		post(AppHttpUrls.URL_CREATE_PLANTASK_STEP1, params, new Step() {
			@Override
			public void next(JSONObject mobileTask) {
				// Step 2: a plan holding the mobile task.
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("title", title);
				params.put("mobiletask", mobileTask.opt("id"));
				post(AppHttpUrls.URL_CREATE_PLANTASK_STEP2, params, new Step() {
					@Override
					public void next(JSONObject plan) {
						// Step 3: the task of that plan with its deadline.
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("title", title);
						// The content type "plan" together with object_id ties this task to the
						// plan created in step 2.
						params.put("content_type", "plan");
						params.put("object_id", plan.opt("id"));
						params.put("expired_time", mDeadline);
						post(AppHttpUrls.URL_CREATE_PLANTASK_STEP3, params, new Step() {
							@Override
							public void next(JSONObject task) {
								// Step 4: send the task to the chosen groups.
								HashMap<String, Object> params = new HashMap<String, Object>();
								params.put("task", task.opt("id"));
								params.put("groups", groups);
								post(AppHttpUrls.URL_CREATE_PLANTASK_STEP4, params, new Step() {
									@Override
									public void next(JSONObject sent) {
										mDialog.dismiss();
										// The has_more_plantask preference is set to true before
										// the success message and finish.
										Preferences.putBoolean("has_more_plantask", true);
										MsgHelper.createSimpleMsg(PlanTaskCreatePager.this,
												ralrano.core.R.string.plantask_publish_success, AppMsg.STYLE_INFO).show();
										finish();
									}
								});
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Receives a step's non-null reply and starts the next step, so the four posts run strictly
	 * one after another.
	 */
	private interface Step {
		void next(JSONObject response);
	}

	private void post(String url, HashMap<String, Object> params, final Step step) {
		mRequestHelper.getJSONObject4PostWithJsonParam(url, params, 180000, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A null reply is handled like a request error, but with no error object.
						if (response == null) {
							failed(null);
						} else {
							step.next(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						failed(error);
					}
				});
	}

	/**
	 * Ends a failed publish: dismisses the wait dialog and shows the failure message unless
	 * checkTokenExpired returns true.
	 */
	private void failed(VolleyError error) {
		mDialog.dismiss();
		if (!GeneralTools.checkTokenExpired(this, error)) {
			MsgHelper.createSimpleMsg(this, ralrano.core.R.string.plantask_publish_failed, AppMsg.STYLE_ALERT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Pending requests are cancelled, so an unfinished chain stops at its current step.
		mRequestHelper.cancelRequest();
		super.onDestroy();
	}
}
