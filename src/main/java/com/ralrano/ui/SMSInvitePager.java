/*
 * Sends an invitation in two stages. invite posts the phone number, plus the name when one is
 * typed, and a success answer that carries a link hands both on to sendSms, which opens the
 * messaging app with the text prefilled. The contact button starts a phone picker whose result
 * fills the phone and name boxes. Server errors are mapped from their HTTP status to messages. The
 * wait dialog's cancel button and onDestroy cancel the helper's requests.
 */
package com.ralrano.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.engine.BaseActivity;
import com.ralrano.oem.AppHttpUrls;

import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.MPSWaitDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Invites a colleague by phone: the server opens an account for the number and answers with the
 * sign-in link, which is then sent by SMS from the phone's messaging app. The number can be typed
 * or picked from the contacts.
 */
public class SMSInvitePager extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SMSInvitePager";
	/**
	 * Request code that ties the contacts picker's result back to onActivityResult.
	 */
	private static final int REQUEST_PICK_PHONE = 1;

	private View mBack;
	private View mContact;
	private EditText mPhoneEdit;
	private EditText mNameEdit;
	private View mInvite;

	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_invite_pager);
		mRequestHelper = new VolleyRequestHelper(this, TAG);
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});
		mBack = findViewById(R.id.invite_back);
		mContact = findViewById(R.id.invite_contact);
		mPhoneEdit = (EditText) findViewById(R.id.invite_phone);
		mNameEdit = (EditText) findViewById(R.id.invite_name);
		mInvite = findViewById(R.id.invite_submit);
		mBack.setOnClickListener(this);
		mContact.setOnClickListener(this);
		mInvite.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			finish();
		} else if (v == mContact) {
			// Picking from the phone data URI returns a single phone row rather than a whole
			// contact.
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			startActivityForResult(intent, REQUEST_PICK_PHONE);
		} else if (v == mInvite) {
			invite();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request code, or a result without a row URI leaves the boxes
		// as they are.
		if (requestCode != REQUEST_PICK_PHONE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Cursor cursor = null;
		try {
			// The projection order fixes the columns: column 0 is the number and column 1 the
			// display name.
			cursor = getContentResolver().query(data.getData(), new String[] {
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Everything except digits and '+' is stripped, so "+1 (555) 010-0199" becomes
				// "+15550100199".
				mPhoneEdit.setText(cursor.getString(0).replaceAll("[^0-9+]", ""));
				mNameEdit.setText(cursor.getString(1));
			}
		} catch (Exception e) {
			// Any failure while reading the row shows the contact-failed alert, and the cursor is
			// still closed below.
			MsgHelper.createSimpleMsg(this, ralrano.core.R.string.invite_contact_failed, AppMsg.STYLE_ALERT).show();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void invite() {
		// Kept final so the success callback addresses the SMS to the number that was sent.
		final String phone = mPhoneEdit.getText().toString().trim();
		String name = mNameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			MsgHelper.createSimpleMsg(this, ralrano.core.R.string.input_is_empty, AppMsg.STYLE_ALERT).show();
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		// The name is optional and is left out of the request when blank.
		if (!TextUtils.isEmpty(name)) {
			params.put("real_name", name);
		}
		mDialog.show();
		mRequestHelper.getJSONObject4PostWithJsonParam(AppHttpUrls.URL_PHONE_INVITE, params, 180000, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mDialog.dismiss();
						String link = response == null ? null : response.optString("link");
						// A missing link reads as an empty string and a JSON null reads as the
						// text "null"; either one shows the empty-link alert instead of opening
						// SMS.
						if (TextUtils.isEmpty(link) || "null".equals(link)) {
							MsgHelper.createSimpleMsg(SMSInvitePager.this,
									ralrano.core.R.string.invite_link_empty, AppMsg.STYLE_ALERT).show();
							return;
						}
						sendSms(phone, link);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mDialog.dismiss();
						// A token-expired error is handled by checkTokenExpired and gets no
						// message here.
						if (GeneralTools.checkTokenExpired(SMSInvitePager.this, error)) {
							return;
						}
						// With no HTTP response, such as on a timeout, the status is 0 and falls
						// through to the general server error.
						int status = (error != null && error.networkResponse != null)
								? error.networkResponse.statusCode : 0;
						int res;
						// The status decides the message: 409 means the account exists, 400
						// invalid parameters, 405 no permission, 422 an invalid account, and
						// anything else a server error.
						if (status == 409) {
							res = ralrano.core.R.string.invite_account_existed;
						} else if (status == 400) {
							res = ralrano.core.R.string.invite_params_invalid;
						} else if (status == 405) {
							res = ralrano.core.R.string.invite_no_permission;
						} else if (status == 422) {
							res = ralrano.core.R.string.invite_account_invalid;
						} else {
							res = ralrano.core.R.string.invite_server_error;
						}
						MsgHelper.createSimpleMsg(SMSInvitePager.this, res, AppMsg.STYLE_ALERT).show();
					}
				});
	}

	/**
	 * Opens the messaging app on the number with the invitation text and link.
	 */
	private void sendSms(String phone, String link) {
		// The link sits between the two message parts: part one, then the link, then part two.
		String body = getString(ralrano.core.R.string.invite_message_1) + link
				+ getString(ralrano.core.R.string.invite_message_2);
		// The smsto URI addresses the number and sms_body prefills the text; the user still sends
		// the message from the messaging app.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", body);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Pending invite requests are cancelled as the screen goes.
		mRequestHelper.cancelRequest();
		super.onDestroy();
	}
}
