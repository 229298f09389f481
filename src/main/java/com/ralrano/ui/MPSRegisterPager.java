/*
 * Registers a new user for the configured domain, with an organization and a position chosen from
 * lists the server supplies. When the network is up, onCreate fetches both lists; each reply fills
 * a spinner and a matching list of JSON entries, so a spinner position indexes straight into its
 * list. submit checks the fields in a fixed order, shows the first problem it finds, and posts the
 * entered values with the ids of the chosen entries. The server's reply code picks either the
 * success dialog, which closes the screen, or a failure message. Both the wait dialog's cancel and
 * onDestroy cancel the helper's requests.
 */
package com.ralrano.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;

import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers a new user of the login domain: name, phone, email and password, with an organization
 * and a position chosen from the lists the server gives for that domain.
 */
public class MPSRegisterPager extends Activity implements View.OnClickListener {

    public static final String TAG = MPSRegisterPager.class.getSimpleName();

    private EditText mNameEdit;
    private EditText mPhoneEdit;
    private EditText mEmailEdit;
    private EditText mPasswordEdit;
    private Spinner mOrgSpinner;
    private Spinner mPositionSpinner;
    private Button mSubmitBtn;
    private View mBackBtn;

    /**
     * Each list holds the entries of a server reply in the same order as the names its spinner
     * shows. Each stays empty until its reply arrives, and submit treats an empty list as no
     * choice made.
     */
    private final List<JSONObject> mOrgs = new ArrayList<JSONObject>();
    private final List<JSONObject> mPositions = new ArrayList<JSONObject>();

    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager_register);
        mRequestHelper = new VolleyRequestHelper(this, TAG);
        // The wait dialog can be cancelled; cancelling it asks the helper to cancel its requests,
        // so a slow registration can be abandoned.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });

        mNameEdit = (EditText) findViewById(R.id.register_name);
        mPhoneEdit = (EditText) findViewById(R.id.register_phone);
        mEmailEdit = (EditText) findViewById(R.id.register_email);
        mPasswordEdit = (EditText) findViewById(R.id.register_password);
        mOrgSpinner = (Spinner) findViewById(R.id.register_org);
        mPositionSpinner = (Spinner) findViewById(R.id.register_position);
        mSubmitBtn = (Button) findViewById(R.id.register_submit);
        mBackBtn = findViewById(R.id.register_back);
        mSubmitBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);

        // Offline, neither list is requested, so both spinners stay empty and submit stops at the
        // organization check.
        if (GeneralTools.isNetworkOk()) {
            // The domain is sent as a query string, for example "?domain=" plus the configured
            // domain appended to each list URL.
            String domain = "?domain=" + AppConfig.getDomain();
            loadChoices(AppHttpUrls.URL_REGISTER_ORG + domain, mOrgs, mOrgSpinner);
            loadChoices(AppHttpUrls.URL_REGISTER_POSITION + domain, mPositions, mPositionSpinner);
        }
    }

    /**
     * Fills the spinner with the "name" of each entry of the reply's "results".
     */
    private void loadChoices(String url, final List<JSONObject> items, final Spinner spinner) {
        mRequestHelper.getJSONObject4Get(url, 180000, true, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The list is cleared before it is refilled, so a repeated reply does not
                // duplicate entries. Index i of items and of names always refer to the same entry.
                items.clear();
                List<String> names = new ArrayList<String>();
                // A null reply or one without "results" leaves names empty, so the spinner is
                // given an empty adapter and shows nothing.
                JSONArray results = response == null ? null : response.optJSONArray("results");
                if (results != null) {
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject item = results.optJSONObject(i);
                        items.add(item);
                        names.add(item.optString("name"));
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MPSRegisterPager.this,
                        android.R.layout.simple_spinner_item, names);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed list load reuses the registration-failed message and leaves the spinner
                // as it was.
                MsgHelper.createSimpleMsg(MPSRegisterPager.this, ralrano.core.R.string.register_failed,
                        AppMsg.STYLE_ALERT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mBackBtn) {
            finish();
        } else if (v == mSubmitBtn) {
            submit();
        }
    }

    private void submit() {
        // Name, phone and email are trimmed, but the password is kept exactly as typed, including
        // any leading or trailing spaces.
        String name = mNameEdit.getText().toString().trim();
        String phone = mPhoneEdit.getText().toString().trim();
        String email = mEmailEdit.getText().toString().trim();
        String password = mPasswordEdit.getText().toString();
        // A spinner with no items reports -1 (AdapterView.INVALID_POSITION), which the range
        // checks below reject.
        int org = mOrgSpinner.getSelectedItemPosition();
        int position = mPositionSpinner.getSelectedItemPosition();

        // The checks run in order, and only the first failure sets worn. For example, an empty
        // phone together with a bad email shows only the phone message. worn stays 0 when every
        // check passes.
        int worn = 0;
        if (GeneralTools.isAnyEmpty(name, password)) {
            worn = ralrano.core.R.string.register_submit_worn;
        } else if (TextUtils.isEmpty(phone)) {
            worn = ralrano.core.R.string.register_phone_cannt_null;
        } else if (!Patterns.PHONE.matcher(phone).matches()) {
            worn = ralrano.core.R.string.register_phone_wrong;
        } else if (TextUtils.isEmpty(email)) {
            worn = ralrano.core.R.string.register_email_cannt_null;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            worn = ralrano.core.R.string.register_email_worn;
        } else if (org < 0 || org >= mOrgs.size()) {
            worn = ralrano.core.R.string.register_org_none;
        } else if (position < 0 || position >= mPositions.size()) {
            worn = ralrano.core.R.string.register_position_none;
        }
        if (worn != 0) {
            MsgHelper.createSimpleMsg(this, worn, AppMsg.STYLE_ALERT).show();
            return;
        }
        // With no network the form is left as it is and nothing is sent.
        if (!GeneralTools.isNetworkOk()) {
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("real_name", name);
        params.put("phone", phone);
        params.put("email", email);
        params.put("password", password);
        // The organization and position sent are the "id" fields of the chosen entries; optString
        // yields "" when an entry has no id.
        params.put("organization", mOrgs.get(org).optString("id"));
        params.put("attribute", mPositions.get(position).optString("id"));
        params.put("domain", AppConfig.getDomain());
        // The wait dialog is shown before the post, and both the success and error listeners
        // dismiss it.
        mDialog.show();
        mRequestHelper.getJSONObject4PostWithJsonParam(AppHttpUrls.URL_REGISTER_SUBMIT, params, 180000, false,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mDialog.dismiss();
                        // optInt reads a missing "code" as 0, so a reply without a code also takes
                        // the success path.
                        if (response != null && response.optInt("code") == 0) {
                            showSuccess();
                        } else {
                            // A null reply is reported as code 0, which falls through to the
                            // generic failure message.
                            onRegisterFailed(response == null ? 0 : response.optInt("code"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDialog.dismiss();
                        onRegisterFailed(0);
                    }
                });
    }

    /**
     * 4001 and 4002 name the phone or email that is taken; other failures have one message.
     */
    private void onRegisterFailed(int code) {
        int msg;
        if (code == 4001) {
            msg = ralrano.core.R.string.register_phone_has_exist;
        } else if (code == 4002) {
            msg = ralrano.core.R.string.register_email_has_exist;
        } else {
            msg = ralrano.core.R.string.register_failed;
        }
        MsgHelper.createSimpleMsg(this, msg, AppMsg.STYLE_ALERT).show();
    }

    private void showSuccess() {
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
        builder.setTitle(ralrano.core.R.string.dialog_general_title);
        builder.setMessage(ralrano.core.R.string.register_success);
        // Confirming dismisses the dialog and then finishes this screen.
        builder.setOnPositiveClickListener(ralrano.core.R.string.confirm,
                new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before the activity is torn down.
        mRequestHelper.cancelRequest();
        super.onDestroy();
    }
}
