/*
 * Screen where the user types a class code to bind a course. onCreate binds the views and colors
 * one word of the tips text red, and onClick handles the back and OK buttons. submit posts the
 * trimmed code through a Volley helper while a cancelable wait dialog is shown. On success it asks
 * the task fragment's listener to update and the choice fragment's listener to switch to tab 0,
 * then finishes.
 */
package com.ralrano.oem.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.engine.BaseActivity;
import com.ralrano.listeners.OnTabPageChangedListener;
import com.ralrano.listeners.OnUpdateListener;
import com.ralrano.oem.AppConfig;
import com.ralrano.ui.fragments.MPSHuaWeiBaseChoiceFragment;
import com.ralrano.ui.fragments.MPSHuaWeiTaskFragment;

import ralrano.core.component.MPSWaitDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HUAWEI_CourseBindingPager extends BaseActivity implements View.OnClickListener {
	private EditText mEditText;
	private TextView mBindTipsTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_huawei_bind_course);
		mEditText = (EditText) findViewById(R.id.course_edit);
		mBindTipsTV = (TextView) findViewById(R.id.course_bind_tips);
		findViewById(R.id.menu_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		String bindTips = getString(R.string.huawei_course_bind_tips);
		// Only the first occurrence of the word is colored. If the tips string does not contain
		// it, indexOf returns -1 and the text is shown uncolored.
		int startIndex = bindTips.indexOf("Huawei");
		SpannableString sp = new SpannableString(bindTips);
		if (startIndex >= 0)
			sp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), startIndex, startIndex + "Huawei".length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mBindTipsTV.setText(sp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.menu_back: {
				finish();
			}
			break;
			case R.id.btn_ok: {
				// Taps for which isFastDoubleClick returns true are ignored. Input that is empty
				// after trimming, such as only spaces, shows a prompt instead of submitting.
				if (!GeneralTools.isFastDoubleClick()) {
					if (!TextUtils.isEmpty(mEditText.getText().toString().trim())) {
						submit();
					} else {
						GeneralTools.showMessage(this, R.string.huawei_course_bind_class_input);
					}
				}
			}
			break;
		}
	}

	private void submit() {
		// Each submit creates its own helper; cancelling the wait dialog cancels that helper's
		// request.
		final VolleyRequestHelper mRequestHelper = AppConfig.getRequestHelper("huawei");
		String url = AppConfig.getHost() + "user/bind-course/";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("class_code", mEditText.getText().toString().trim());
		final MPSWaitDialog dialog = new MPSWaitDialog(HUAWEI_CourseBindingPager.this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		dialog.show();
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.v("sample", "response:" + response);
				dialog.dismiss();
				if (response != null) {
					try {
						// Code 40208 shows the no-class message and keeps the screen open. Any
						// other code, including a missing one that optInt reads as 0, counts as
						// success. A null response only dismisses the dialog.
						int code = response.optInt("code");
						if (code == 40208) {
							dialog.dismiss();
							GeneralTools.showMessage(HUAWEI_CourseBindingPager.this, R.string.huawei_course_bind_no_class);
						} else {
							Toast.makeText(HUAWEI_CourseBindingPager.this, getResources().getString(R.string.huawei_course_bind_success), Toast.LENGTH_SHORT).show();
							// Either proxy may hold no listener, so each result is null-checked
							// before it is called.
							OnUpdateListener updateListener = (OnUpdateListener) MPSHuaWeiTaskFragment.listeners.getListener();
							if (updateListener != null) updateListener.onUpdate();
							OnTabPageChangedListener tabChanged = (OnTabPageChangedListener) MPSHuaWeiBaseChoiceFragment.listeners.getListener();
							if (tabChanged != null) tabChanged.onTabPageChanged(0);
							finish();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				// When checkTokenExpired returns true, no bind-failed toast is shown.
				if (!GeneralTools.checkTokenExpired(HUAWEI_CourseBindingPager.this, error)) {
					Toast.makeText(HUAWEI_CourseBindingPager.this, getResources().getString(ralrano.core.R.string.bind_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};
		mRequestHelper.getJSONObject4PostWithJsonParam(url, params, 180000, true, success, error);
	}

}
