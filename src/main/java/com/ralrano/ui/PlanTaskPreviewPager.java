/*
 * Builds a preview of a plan task work, or of a task, and sends two kinds of request from it.
 * onCreate reads the intent: the conf JSON fills the title, text and image list and decides
 * whether the comment box shows. A serialized task row, when given, then overwrites the title and
 * text and may reveal the work box. The comment box posts the typed comment with the conf id and
 * the good flag. The work box posts the text as a material, then posts the work using the id from
 * that response. Both share one wait dialog, whose cancel button and onDestroy cancel the helper's
 * requests.
 */
package com.ralrano.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.gikoomlp.phone.entity.LearnRecordEntity;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.Intents;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.engine.BaseActivity;
import com.ralrano.oem.AppHttpUrls;

import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.MPSWaitDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a plan task work from its downloaded conf ("net_conf": its title, text and pictures)
 * under the title given by "title_res_id", and lets the reviewer comment on it and mark it good.
 * Started from a task list with "results" (the plan task row), it shows the task instead; with the
 * edit action the learner hands in a work: its text as a material, then the work naming it.
 */
public class PlanTaskPreviewPager extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "PlanTaskPreviewPager";

	private View mBack;
	private EditText mCommentEdit;
	private CheckBox mGoodCheck;
	private View mCommentSubmit;

	private JSONObject mConf;
	private LearnRecordEntity.Results mTask;
	private EditText mWorkEdit;
	private View mWorkSubmit;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plantask_preview_pager);
		mRequestHelper = new VolleyRequestHelper(this, TAG);
		// Cancelling the wait dialog cancels the pending request through the helper, so the user
		// can abandon a slow post.
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});

		mBack = findViewById(R.id.plantask_preview_back);
		TextView barTitle = (TextView) findViewById(R.id.plantask_preview_bar_title);
		TextView title = (TextView) findViewById(R.id.plantask_preview_title);
		TextView content = (TextView) findViewById(R.id.plantask_preview_content);
		LinearLayout images = (LinearLayout) findViewById(R.id.plantask_preview_images);
		View commentLayout = findViewById(R.id.plantask_preview_comment_layout);
		mCommentEdit = (EditText) findViewById(R.id.plantask_preview_comment);
		mGoodCheck = (CheckBox) findViewById(R.id.plantask_preview_good);
		mCommentSubmit = findViewById(R.id.plantask_preview_comment_submit);
		mBack.setOnClickListener(this);
		mCommentSubmit.setOnClickListener(this);

		// The bar title comes from a string resource id in the intent and falls back to the plan
		// task preview title; a task row replaces it further down.
		int titleRes = getIntent().getIntExtra("title_res_id", ralrano.core.R.string.plantask_preview_title);
		barTitle.setText(titleRes);

		try {
			String conf = getIntent().getStringExtra("net_conf");
			// A missing conf is taken as an empty object only when a task row is passed. Any
			// failure while reading the conf shows the invalid-conf alert and falls back to an
			// empty object, so the opt calls below still work and the comment box stays hidden.
			mConf = conf == null && getIntent().hasExtra("results") ? new JSONObject() : new JSONObject(conf);
		} catch (Exception e) {
			MsgHelper.createSimpleMsg(this, ralrano.core.R.string.plantask_comment_conf_invalid, AppMsg.STYLE_ALERT).show();
			mConf = new JSONObject();
		}
		title.setText(mConf.optString("title"));
		// The text comes from "content", else from "description", else it is empty.
		content.setText(mConf.optString("content", mConf.optString("description")));
		JSONArray pics = mConf.optJSONArray("images");
		if (pics != null) {
			for (int i = 0; i < pics.length(); i++) {
				JSONObject pic = pics.optJSONObject(i);
				// Each entry may be an object with a "url" field or a bare string. For example,
				// [{"url":"a"},"b"] adds two images, while an object without a url or an empty
				// string is skipped.
				String url = pic != null ? pic.optString("url") : pics.optString(i);
				if (TextUtils.isEmpty(url)) {
					continue;
				}
				// Images are added in conf order as full-width views that keep their aspect ratio.
				ImageView image = new ImageView(this);
				image.setAdjustViewBounds(true);
				images.addView(image, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				MPSImageLoader.showHttpImage(url, image);
			}
		}
		// The good box starts from the conf's flag and is unchecked when the flag is absent.
		mGoodCheck.setChecked(mConf.optBoolean("is_good"));
		// Only a work (a conf with an id) can be commented on.
		commentLayout.setVisibility(mConf.has("id") ? View.VISIBLE : View.GONE);

		// A task row overrides what the conf set: the title and text come from its first content
		// entry, which must exist.
		mTask = (LearnRecordEntity.Results) getIntent().getSerializableExtra("results");
		if (mTask != null) {
			barTitle.setText(ralrano.core.R.string.plantask_see_task);
			title.setText(mTask.getTitle());
			LearnRecordEntity.ResultContents item = mTask.getContent().get(0);
			content.setText(item.getContent().getDescription());
			mWorkEdit = (EditText) findViewById(R.id.plantask_work_content);
			mWorkSubmit = findViewById(R.id.plantask_work_submit);
			mWorkSubmit.setOnClickListener(this);
			// The work box shows only for the edit action and when the first entry's status is not
			// 3. Without a task row, mWorkEdit and mWorkSubmit stay null, so the work branch in
			// onClick is never taken.
			boolean edit = Intents.PLANTASK_EDIT.equals(getIntent().getAction()) && item.getStatus() != 3;
			findViewById(R.id.plantask_work_layout).setVisibility(edit ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			finish();
		} else if (v == mCommentSubmit) {
			comment();
		} else if (v == mWorkSubmit) {
			submitWork();
		}
	}

	/**
	 * Posts a comment on the conf's work; it is reachable only through the comment box, which is
	 * shown only when the conf has an id.
	 */
	private void comment() {
		String text = mCommentEdit.getText().toString().trim();
		// A blank or whitespace-only comment is refused before any request is made.
		if (TextUtils.isEmpty(text)) {
			MsgHelper.createSimpleMsg(this, ralrano.core.R.string.plantask_comment_edit_tip, AppMsg.STYLE_ALERT).show();
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("work", mConf.opt("id"));
		params.put("content", text);
		params.put("is_good", mGoodCheck.isChecked());
		mDialog.show();
		mRequestHelper.getJSONObject4PostWithJsonParam(AppHttpUrls.URL_PLANTASK_COMMENT, params, 180000, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mDialog.dismiss();
						mCommentEdit.setText("");
						try {
							// The conf keeps the flag just sent so it matches the checkbox; the
							// text box is cleared but the checkbox is left as it is.
							mConf.put("is_good", mGoodCheck.isChecked());
						} catch (JSONException e) {
						}
						MsgHelper.createSimpleMsg(PlanTaskPreviewPager.this,
								ralrano.core.R.string.plantask_comment_success, AppMsg.STYLE_INFO).show();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mDialog.dismiss();
						// The failure message shows only when checkTokenExpired returns false for
						// the error.
						if (!GeneralTools.checkTokenExpired(PlanTaskPreviewPager.this, error)) {
							MsgHelper.createSimpleMsg(PlanTaskPreviewPager.this,
									ralrano.core.R.string.plantask_comment_failed, AppMsg.STYLE_ALERT).show();
						}
					}
				});
	}

	/**
	 * Hands in the work in two posts, where the second is built from the first one's answer. The
	 * wait dialog stays up across both and is closed by the final success or by the shared error
	 * listener.
	 */
	private void submitWork() {
		final String text = mWorkEdit.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			MsgHelper.createSimpleMsg(this, ralrano.core.R.string.plantask_edit_des_tip, AppMsg.STYLE_ALERT).show();
			return;
		}
		// One error listener serves both steps, so a failure at either step closes the dialog and
		// shows the upload-failed message while the typed text stays for a retry.
		final Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (!GeneralTools.checkTokenExpired(PlanTaskPreviewPager.this, error)) {
					MsgHelper.createSimpleMsg(PlanTaskPreviewPager.this,
							ralrano.core.R.string.plantask_upload_failed, AppMsg.STYLE_ALERT).show();
				}
			}
		};
		HashMap<String, Object> material = new HashMap<String, Object>();
		material.put("type", "text");
		material.put("content", text);
		mDialog.show();
		// Step one stores the text as a material of type "text".
		mRequestHelper.getJSONObject4PostWithJsonParam(AppHttpUrls.URL_SUBMIT_PLANTASK_STEP1, material, 180000, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						HashMap<String, Object> work = new HashMap<String, Object>();
						// Step two names the task, the first content entry's id and the material
						// id returned by step one, and repeats the text.
						work.put("task", mTask.getTask());
						work.put("mobiletask", mTask.getContent().get(0).getId());
						work.put("material", response.opt("id"));
						work.put("content", text);
						mRequestHelper.getJSONObject4PostWithJsonParam(AppHttpUrls.URL_SUBMIT_PLANTASK_STEP2, work, 180000, true,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										// The screen closes with a completion toast only after
										// step two succeeds.
										mDialog.dismiss();
										GeneralTools.showToast(PlanTaskPreviewPager.this, ralrano.core.R.string.plantask_completed);
										finish();
									}
								}, error);
					}
				}, error);
	}

	@Override
	protected void onDestroy() {
		// Requests still pending, whether for the comment or the work, are cancelled as the screen
		// goes.
		mRequestHelper.cancelRequest();
		super.onDestroy();
	}
}
