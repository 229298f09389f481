/*
 * Collects the old password and the new one twice, checks them locally, then posts both encrypted
 * behind a wait dialog that can be cancelled. A reply treated as success stores the new password,
 * clears the first-login flag and opens the main screen chosen by the app package. Any other
 * reply, or a request error that checkTokenExpired does not handle, shows a failure message.
 * Cancelling the dialog and destroying the activity both cancel the pending request through the
 * same helper.
 */
package com.android.galnotec.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.galnotec.phone.util.BlowfishECB;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.PYCF_MainPager;
import com.ralrano.ui.MPSHuaWeiMainPager;
import com.ralrano.ui.MPSMainPager;

import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.MPSWaitDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks a user who has just logged in for a new password: change_type 10 means the default
 * password is still in use, 20 that the current one must be changed. A changed password leads on
 * to the main screen.
 */
public class ChangePassWordActivity extends Activity implements View.OnClickListener {

	private static final String TAG = ChangePassWordActivity.class.getSimpleName();
	private EditText mOldPassword;
	private EditText mNewPassword;
	private EditText mReNewPassword;
	private Button mSubmitBtn;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		mRequestHelper = new VolleyRequestHelper(this, TAG);
		// Cancelling the wait dialog aborts the request made through the same helper.
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});

		TextView tip = (TextView) findViewById(R.id.change_password_tip);
		// A missing extra reads as 0. That falls to the current-password message, the same as 20.
		int changeType = getIntent().getIntExtra("change_type", 0);
		if (10 == changeType) {
			tip.setText(ralrano.core.R.string.change_default_pwd_worn);
		} else {
			tip.setText(ralrano.core.R.string.change_current_pwd_worn);
		}
		mOldPassword = (EditText) findViewById(R.id.old_password);
		mNewPassword = (EditText) findViewById(R.id.new_password);
		mReNewPassword = (EditText) findViewById(R.id.re_new_password);
		mSubmitBtn = (Button) findViewById(R.id.submit_btn);
		mSubmitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mSubmitBtn) {
			String oldPassword = mOldPassword.getText().toString();
			String newPassword = mNewPassword.getText().toString();
			String reNewPassword = mReNewPassword.getText().toString();
			// Checks run in order: any empty field, then a mismatch, then the network. When
			// isNetworkOk is false, nothing is sent from here.
			if (GeneralTools.isAnyEmpty(oldPassword, newPassword, reNewPassword)) {
				MsgHelper.createSimpleMsg(this, ralrano.core.R.string.change_password_empty, AppMsg.STYLE_ALERT).show();
			} else if (!newPassword.equals(reNewPassword)) {
				MsgHelper.createSimpleMsg(this, ralrano.core.R.string.change_password_not_equal, AppMsg.STYLE_ALERT).show();
			} else if (GeneralTools.isNetworkOk()) {
				changePassword(oldPassword, newPassword);
			}
		}
	}

	/**
	 * Both passwords go encrypted the way the login sends them: Blowfish keyed with the user name
	 * and "gikoo@2013".
	 */
	private void changePassword(String oldPassword, final String newPassword) {
		String username = Preferences.getString("username", "");
		BlowfishECB crypt = new BlowfishECB(username + "gikoo@2013");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("old_password", crypt.encrypt(oldPassword));
		params.put("new_password", crypt.encrypt(newPassword));
		mDialog.show();
		mRequestHelper.getJSONObject4PostWithJsonParam(AppHttpUrls.URL_CHANGE_PASSWORD, params, 180000, false,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mDialog.dismiss();
						Log.v(TAG, "change password response:" + response);
						// optInt gives 0 for a missing code, so a reply without a code counts as
						// success. Only a null reply or a non-zero code fails.
						if (response != null && response.optInt("code") == 0) {
							// The unencrypted new password replaces the stored one, and the
							// first-login flag is cleared before the main screen opens.
							Preferences.putString("password", newPassword);
							Preferences.putBoolean("is_first_login", false);
							GeneralTools.showToast(ChangePassWordActivity.this, ralrano.core.R.string.change_password_success);
							openMainPager();
						} else {
							MsgHelper.createSimpleMsg(ChangePassWordActivity.this,
									ralrano.core.R.string.change_password_failed, AppMsg.STYLE_ALERT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mDialog.dismiss();
						// The failure message shows only when checkTokenExpired returns false.
						if (!GeneralTools.checkTokenExpired(ChangePassWordActivity.this, error)) {
							MsgHelper.createSimpleMsg(ChangePassWordActivity.this,
									ralrano.core.R.string.change_password_failed, AppMsg.STYLE_ALERT).show();
						}
					}
				});
	}

	/**
	 * The main screen the login pagers open after a login that needs no change.
	 */
	private void openMainPager() {
		// Three package names lead to one main pager, PYCF_PACKAGE leads to another, and every
		// other package leads to MPSMainPager. finish then closes this screen.
		String p = AppConfig.getPackage();
		if (AppConfig.HUA_WEI_PACKAGE.equals(p) || AppConfig.HUAWEI_VGA_PACKAGE.equals(p)
				|| AppConfig.HUAWEI_TE_PACKAGE.equals(p)) {
			startActivity(new Intent(this, MPSHuaWeiMainPager.class));
		} else if (AppConfig.PYCF_PACKAGE.equals(p)) {
			startActivity(new Intent(this, PYCF_MainPager.class));
		} else {
			startActivity(new Intent(this, MPSMainPager.class));
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancels any request still pending when the activity goes.
		mRequestHelper.cancelRequest();
		super.onDestroy();
	}
}
