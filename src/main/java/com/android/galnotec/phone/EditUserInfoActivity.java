/*
 * Shows the user's profile in a list backed by one JSON object. That object is filled first from
 * stored login values, then merged with the account the server returns, whose attributes fill a
 * footer. A tap is handled by position: it opens the avatar picker, the password screen, or an
 * edit dialog for email or phone. Every write ends in updateAccount. It PUTs the fields, merges
 * them into the object and stores each under its own key in Preferences. For an icon, it also
 * updates the list and the menu and TEI header listeners. One wait dialog spans each chain of
 * requests, and the shared ErrorListener closes it on failure.
 */
package com.android.galnotec.phone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.galnotec.phone.adapter.UserInfoAdapter;
import com.android.galnotec.phone.adapter.UserInfoFootAdapter;
import com.android.galnotec.phone.util.UploadImageUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.engine.BaseActivity;
import com.ralrano.listeners.OnChangeHeadListener;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.ui.fragments.MPSMenuFragment;
import com.ralrano.ui.fragments.TEIFragment;

import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.MPSWaitDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's profile, opened from the menu header and the TEI screens. The rows (avatar,
 * account, password, name, email, phone, organization) come from the account
 * (user/account/flat/{ue_id}/), followed by its extra attributes. The avatar is replaced by a
 * picture from the gallery or the camera; email and phone are changed after the server has
 * confirmed that no other account uses them. A new avatar is passed on to the menu and TEI
 * headers.
 */
public class EditUserInfoActivity extends BaseActivity {

	private static final String TAG = "EditUserInfoActivity";
	private static final int REQUEST_GALLERY = 1;
	private static final int REQUEST_CAMERA = 2;

	/**
	 * Positions in the list. A tap on any other position does nothing.
	 */
	private static final int ROW_HEAD = 0;
	private static final int ROW_PASSWORD = 2;
	private static final int ROW_EMAIL = 4;
	private static final int ROW_PHONE = 5;

	private ListView mListView;
	private LinearLayout mFootLayout;
	private UserInfoAdapter mAdapter;
	/**
	 * Holds the account fields. mergeAccount overwrites keys in place, and the email and phone
	 * dialog reads the current value from here.
	 */
	private JSONObject mAccount;
	private PopupWindow mHeadWindow;

	private String mUeId;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;

	/**
	 * Receives the address of the uploaded avatar from UploadImageUtil.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The uploaded image address is saved as the account icon. The wait dialog opened in
			// onActivityResult stays up through the PUT.
			if (msg.what == UploadImageUtil.MSG_IMAGE_URL) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("icon", msg.getData().getString(UploadImageUtil.KEY_IMAGE_URL));
				updateAccount(params, ralrano.core.R.string.modify_success, ralrano.core.R.string.modify_failed);
			} else if (msg.what == UploadImageUtil.MSG_IMAGE_FAILED) {
				mDialog.dismiss();
				MsgHelper.createSimpleMsg(EditUserInfoActivity.this, ralrano.core.R.string.upload_fail, AppMsg.STYLE_ALERT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user_info);
		mUeId = Preferences.getString("ue_id", "");
		mRequestHelper = new VolleyRequestHelper(this, TAG);
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});

		findViewById(R.id.edit_user_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.edit_user_list);
		mFootLayout = new LinearLayout(this);
		mFootLayout.setOrientation(LinearLayout.VERTICAL);
		// The footer is added once and cannot be selected, so footer taps never reach the item
		// listener. showAttributes refills it on each load.
		mListView.addFooterView(mFootLayout, null, false);

		// Until the server answers, the rows show what was stored at login.
		mAccount = new JSONObject();
		try {
			mAccount.put("account_name", Preferences.getString("account_name", ""));
			mAccount.put("real_name", Preferences.getString("real_name", ""));
			mAccount.put("email", Preferences.getString("email", ""));
			mAccount.put("phone", Preferences.getString("phone", ""));
		} catch (JSONException e) {
		}
		mAdapter = new UserInfoAdapter(this, mAccount);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == ROW_HEAD) {
					showHeadWindow();
				} else if (position == ROW_PASSWORD) {
					startActivity(new Intent(EditUserInfoActivity.this, ChangePassWordActivity.class));
				} else if (position == ROW_EMAIL) {
					showEditDialog(true);
				} else if (position == ROW_PHONE) {
					showEditDialog(false);
				}
			}
		});
		loadAccount();
	}

	private void loadAccount() {
		mDialog.show();
		// The same account path serves this GET and the PUT in updateAccount. A null reply closes
		// the dialog and leaves the stored login values shown.
		mRequestHelper.getJSONObject4Get(AppHttpUrls.URL_CHANGE_EMAIL_OR_PHONE + mUeId + "/", 180000, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mDialog.dismiss();
						if (response != null) {
							mergeAccount(response);
							showAttributes(response.optJSONArray("attributes"));
						}
					}
				}, new ErrorListener(ralrano.core.R.string.get_data_fail));
	}

	private void mergeAccount(JSONObject values) {
		// Copies every top-level key, overwriting existing ones. A JSON null is stored as
		// JSONObject.NULL, and optString then gives "null", which showEditDialog turns into an
		// empty field.
		Iterator<?> keys = values.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			try {
				mAccount.put(key, values.opt(key));
			} catch (JSONException e) {
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The account's extra attributes ({attribute, content[]}) go under the fixed rows.
	 */
	private void showAttributes(JSONArray attributes) {
		// Clearing first keeps a reload from doubling the attribute views. A missing attributes
		// array leaves the footer empty.
		mFootLayout.removeAllViews();
		if (attributes == null) {
			return;
		}
		UserInfoFootAdapter footAdapter = new UserInfoFootAdapter(this, attributes);
		for (int i = 0; i < footAdapter.getCount(); i++) {
			// Every attribute view is built at once with no recycling, since the footer is a plain
			// LinearLayout inside the list.
			mFootLayout.addView(footAdapter.getView(i, null, mFootLayout));
		}
	}

	private void showHeadWindow() {
		View content = getLayoutInflater().inflate(R.layout.head_dialog, null);
		// A new focusable popup is built on each tap and kept in mHeadWindow so onDestroy can
		// close it.
		mHeadWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHeadWindow.dismiss();
				if (v.getId() == R.id.from_gallery) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_GALLERY);
				} else if (v.getId() == R.id.from_camare) {
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
				}
			}
		};
		content.findViewById(R.id.from_gallery).setOnClickListener(listener);
		content.findViewById(R.id.from_camare).setOnClickListener(listener);
		// Cancel only closes the window, since its id matches neither branch of the listener.
		content.findViewById(R.id.cancle).setOnClickListener(listener);
		mHeadWindow.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one that returns no intent, ends here silently.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		InputStream in = null;
		try {
			if (requestCode == REQUEST_GALLERY && data.getData() != null) {
				in = getContentResolver().openInputStream(data.getData());
			} else if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
				// The camera hands back a small bitmap in "data".
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				if (bitmap != null) {
					// The camera bitmap is encoded as JPEG at quality 100 into memory and handed
					// to the uploader as a stream.
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					in = new ByteArrayInputStream(out.toByteArray());
				}
			}
		} catch (Exception e) {
			in = null;
		}
		// A failure to open the picked content and an empty result both show the same upload
		// failure message.
		if (in == null) {
			MsgHelper.createSimpleMsg(this, ralrano.core.R.string.upload_fail, AppMsg.STYLE_ALERT).show();
			return;
		}
		mDialog.show();
		// The wait dialog stays up until mHandler receives either the image address or the failure
		// message.
		new UploadImageUtil(this, mHandler).change2Local(in);
	}

	private void showEditDialog(final boolean email) {
		final EditText edit = new EditText(this);
		edit.setSingleLine(true);
		edit.setInputType(email ? InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT
				: InputType.TYPE_CLASS_PHONE);
		String current = mAccount.optString(email ? "email" : "phone");
		edit.setText("null".equals(current) ? "" : current);
		new AlertDialog.Builder(this)
				.setTitle(email ? ralrano.core.R.string.edit_user_modify_email : ralrano.core.R.string.edit_user_modify_phone)
				.setView(edit)
				.setPositiveButton(ralrano.core.R.string.dialog_btn_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The value is trimmed before the checks, so text made only of spaces is
						// rejected as empty.
						String value = edit.getText().toString().trim();
						if (email) {
							changeEmail(value);
						} else {
							changePhone(value);
						}
					}
				})
				.setNegativeButton(ralrano.core.R.string.dialog_btn_cancel, null)
				.show();
	}

	private void changeEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			MsgHelper.createSimpleMsg(this, ralrano.core.R.string.change_email_empty, AppMsg.STYLE_ALERT).show();
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			MsgHelper.createSimpleMsg(this, ralrano.core.R.string.edit_user_email_invalid, AppMsg.STYLE_ALERT).show();
		} else {
			checkThenUpdate(AppHttpUrls.URL_EMAIL_HAS_EXISTED, "email", email,
					ralrano.core.R.string.edit_user_email_exist,
					ralrano.core.R.string.change_email_success, ralrano.core.R.string.change_email_failed);
		}
	}

	/**
	 * Phone numbers are checked only for emptiness; emails also have to match the address pattern.
	 */
	private void changePhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			MsgHelper.createSimpleMsg(this, ralrano.core.R.string.change_phone_empty, AppMsg.STYLE_ALERT).show();
		} else {
			checkThenUpdate(AppHttpUrls.URL_PHONE_HAS_EXISTED, "phone", phone,
					ralrano.core.R.string.edit_user_phone_exist,
					ralrano.core.R.string.change_phone_success, ralrano.core.R.string.change_phone_failed);
		}
	}

	/**
	 * Asks whether another account already uses the value ({"exist": true}); a free value is
	 * saved on the account.
	 */
	private void checkThenUpdate(String checkUrl, final String key, final String value, final int existRes,
			final int successRes, final int failedRes) {
		String url;
		try {
			url = checkUrl + URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			url = checkUrl + value;
		}
		mDialog.show();
		mRequestHelper.getJSONObject4Get(url, 180000, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Only a true "exist" stops the change. A null reply or a missing flag
						// goes on to save the value, with the dialog left open for the PUT.
						if (response != null && response.optBoolean("exist")) {
							mDialog.dismiss();
							MsgHelper.createSimpleMsg(EditUserInfoActivity.this, existRes, AppMsg.STYLE_ALERT).show();
						} else {
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put(key, value);
							updateAccount(params, successRes, failedRes);
						}
					}
				}, new ErrorListener(failedRes));
	}

	/**
	 * PUTs the changed fields to the account; on success they are shown, stored with the login
	 * data, and a new avatar is handed to the headers that listen for it.
	 */
	private void updateAccount(final HashMap<String, Object> params, final int successRes, int failedRes) {
		// An open dialog from the check or the upload is reused rather than shown a second time.
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
		mRequestHelper.getJSONObject4Put(AppHttpUrls.URL_CHANGE_EMAIL_OR_PHONE + mUeId + "/", params, 180000, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mDialog.dismiss();
						// The local object and Preferences take the sent values, not the reply
						// body. For example, {"phone": "123"} is stored under the key "phone".
						mergeAccount(new JSONObject(params));
						for (String key : params.keySet()) {
							Preferences.putString(key, String.valueOf(params.get(key)));
						}
						if (params.containsKey("icon")) {
							String icon = (String) params.get("icon");
							mAdapter.setUserHead(icon);
							mAdapter.notifyDataSetChanged();
							// getListener may return null, in which case that header is skipped.
							OnChangeHeadListener menu = (OnChangeHeadListener) MPSMenuFragment.listeners.getListener();
							if (menu != null) {
								menu.changerHead(icon);
							}
							OnChangeHeadListener tei = (OnChangeHeadListener) TEIFragment.listeners.getListener();
							if (tei != null) {
								tei.changerHead(icon);
							}
						}
						MsgHelper.createSimpleMsg(EditUserInfoActivity.this, successRes, AppMsg.STYLE_INFO).show();
					}
				}, new ErrorListener(failedRes));
	}

	/**
	 * Shared failure path for every request here. It closes the wait dialog and shows its message
	 * unless checkTokenExpired returns true.
	 */
	private class ErrorListener implements Response.ErrorListener {
		private final int mFailedRes;

		ErrorListener(int failedRes) {
			mFailedRes = failedRes;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			mDialog.dismiss();
			if (!GeneralTools.checkTokenExpired(EditUserInfoActivity.this, error)) {
				MsgHelper.createSimpleMsg(EditUserInfoActivity.this, mFailedRes, AppMsg.STYLE_ALERT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		mRequestHelper.cancelRequest();
		// A popup still showing when the activity goes is closed here.
		if (mHeadWindow != null && mHeadWindow.isShowing()) {
			mHeadWindow.dismiss();
		}
		super.onDestroy();
	}
}
