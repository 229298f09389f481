/*
 * Reads username and password, checks the network and empty fields, then calls LoginTools.doLogin
 * with this screen's request helper. The answer arrives in onLoginSuccess or onLoginError. That
 * works because onCreate registers the activity on its own proxy and on MPSHuaWeiLoginPager's, and
 * onDestroy removes it from both. A success stores the user info, opens either the password change
 * screen or MPSMainPager, and finishes this screen.
 */
package com.ralrano.oem.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.galnotec.phone.ChangePassWordActivity;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.LoginTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnLoginResponseListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppConfig;
import com.ralrano.ui.MPSHuaWeiLoginPager;
import com.ralrano.ui.MPSMainPager;

import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.LoginItemEditor;

import org.json.JSONObject;

/**
 * Login form of the RYBBABY package. LoginTools reports the answer of the login to the listener
 * registered on this screen's proxy.
 */
public class RYBBABY_MPSLoginPager extends Activity
        implements View.OnClickListener, OnLoginResponseListener {

    public static final String TAG = RYBBABY_MPSLoginPager.class.getSimpleName();

    /**
     * Static and shared: getListener() returns null when no login screen is registered.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnLoginResponseListener.class);

    private VolleyRequestHelper mRequestHelper;
    private LoginItemEditor mUsernameEditor;
    private LoginItemEditor mPasswordEditor;
    private Button mLoginBtn;

    /**
     * Kept from the click so that onLoginSuccess saves the same credentials that were sent, even
     * if the fields change while the request runs.
     */
    private String mUsername;
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listeners.addListener(this);
        // Outside the RYBBABY package LoginTools reports to the Huawei login screen's proxy.
        MPSHuaWeiLoginPager.listeners.addListener(this);
        // The helper is built with TAG, and onPause cancels its request.
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        setContentView(R.layout.rybbaby_pager_login);
        mUsernameEditor = (LoginItemEditor) findViewById(R.id.login_username_editor);
        mPasswordEditor = (LoginItemEditor) findViewById(R.id.login_password_editor);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(this);
        // Pre-fills the last stored username; the stored value is null if none was ever saved.
        mUsernameEditor.setContent(Preferences.getString("username", null));

        // The flag is written false before the alert opens, so the shortcut prompt appears on the
        // first launch only.
        boolean showShortcut = Preferences.getBoolean("show_shortcut_alert", true);
        if (showShortcut) {
            Preferences.putBoolean("show_shortcut_alert", false);
            LoginTools.doShortcutAlert(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GeneralTools.updateLanguageConfiguration(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        /* auto cancel login request when leaving the login page */
        mRequestHelper.cancelRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the activity from both proxies stops a destroyed screen from receiving later
        // login answers.
        listeners.removeListener(this);
        MPSHuaWeiLoginPager.listeners.removeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mLoginBtn) {
            // Nothing is read or sent while offline; only the alert is shown.
            if (!GeneralTools.isNetworkConnected()) {
                MsgHelper.createSimpleMsg(this, ralrano.core.R.string.common_network_disable, AppMsg.STYLE_ALERT)
                        .show();
                return;
            }
            mUsername = mUsernameEditor.getContent();
            mPassword = mPasswordEditor.getContent();
            // Both fields must hold text before a request is made.
            if (GeneralTools.isAnyEmpty(mUsername, mPassword)) {
                MsgHelper.createSimpleMsg(this, ralrano.core.R.string.login_editor_null, AppMsg.STYLE_ALERT)
                        .show();
                return;
            }
            LoginTools.doLogin(this, mRequestHelper, mUsername, mPassword, false);
        }
    }

    @Override
    public void onLoginSuccess(JSONObject response) {
        Log.v(TAG, "login response:" + response);
        // optInt gives 0 when "code" is missing, so a reply without a code takes the success
        // branch.
        int code = response.optInt("code");
        // Codes 40305 and 40306 show the username or password message. Nothing is saved, and the
        // screen stays open for another try.
        if (40305 == code) {
            MsgHelper.createSimpleMsg(this, ralrano.core.R.string.login_username_error, AppMsg.STYLE_INFO)
                    .show();
        } else if (40306 == code) {
            MsgHelper.createSimpleMsg(this, ralrano.core.R.string.login_psd_error, AppMsg.STYLE_INFO)
                    .show();
        } else {
            // The domain saved with the user is the one AppConfig holds at this moment.
            LoginTools.saveUserInfoOnLoginSuccessed(response, mUsername, mPassword, AppConfig.getDomain());
            Preferences.putBoolean("do_token_expired", false);

            int approvedStatus = response.optInt("approved_status");
            // 10 and 20 ask the user to change the password first.
            if (10 == approvedStatus || 20 == approvedStatus) {
                Intent intent = new Intent();
                intent.putExtra("change_type", approvedStatus);
                intent.setClass(this, ChangePassWordActivity.class);
                startActivity(intent);
            } else {
                // is_first_login is cleared only on the path to MPSMainPager; the password change
                // path leaves it unchanged.
                Preferences.putBoolean("is_first_login", false);
                startActivity(new Intent(this, MPSMainPager.class));
            }
            // Both success paths finish the login screen, so pressing back from the next screen
            // does not return here.
            finish();
        }
    }

    @Override
    public void onLoginError(VolleyError error) {
        // Every transport error gives the same message; the form keeps its contents.
        MsgHelper.createSimpleMsg(this, ralrano.core.R.string.login_failed, AppMsg.STYLE_INFO).show();
    }
}
