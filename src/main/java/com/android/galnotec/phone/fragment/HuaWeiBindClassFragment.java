/*
 * Shows a form where the user enters a class code and binds it to their account with a POST
 * request. onActivityCreated must run after onCreateView because initUI finds views through
 * getView(), and listeners are attached only after those fields are filled. Submitting shows a
 * cancellable wait dialog. The success listener either shows the bind_class_not_exist message or,
 * one second later on mHandler, closes the dialog and switches the host MPSMainPager to a
 * TaskFragment. The error listener sends 401 responses to a fresh login and shows a failure toast
 * otherwise.
 */
package com.android.galnotec.phone.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.galnotec.phone.view.VerificationCodeView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.gikoomlp.phone.fragment.TaskFragment;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;
import com.ralrano.ui.MPSMainPager;

import ralrano.core.component.MPSWaitDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class HuaWeiBindClassFragment extends Fragment implements View.OnClickListener{
    public static final String TAG = HuaWeiBindClassFragment.class.getSimpleName();
    
    private static final String BIND_CLASS_SCHEME = "settings";
    private static final String BIND_CLASS_AUTHORITY = "news";
    private static final String TO_TASK_HEAD = "protocol:huawei:goToTask:";
    public static final Uri BIND_CLASS_URI = new Uri.Builder()
            .scheme(BIND_CLASS_SCHEME)
            .authority(BIND_CLASS_AUTHORITY)
            .build();
    
    
    private ImageView taskMenu;
    private EditText courseEdt;
    private Button submitBt;
    
    private String verificationCode;
    
    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that constructs
     * the fragment. The delayed step in submit runs there and touches views and the activity.
     * handleMessage adds nothing, because the handler is used only for postDelayed.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        };
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bind_class_fragment, container, false);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here: initListeners dereferences the fields that initUI assigns, so
        // swapping the two calls throws a NullPointerException.
        initUI();
        initListeners();
        setVerificationCode();
    }
    
    private void setVerificationCode() {
        // The code is copied once from the singleton when the activity is created, so later
        // changes to the view's code are not seen here.
        verificationCode = VerificationCodeView.getInstance().getCode();
    }
    
    private void initListeners() {
        taskMenu.setOnClickListener(this);
        submitBt.setOnClickListener(this);
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    private void initUI() {
        taskMenu = (ImageView)getView().findViewById(R.id.menu_left);
        courseEdt = (EditText)getView().findViewById(R.id.course_edt);
        submitBt = (Button)getView().findViewById(R.id.submit_bt);
        // Metro style swaps the menu icon for a home icon, and a tap still goes to the same menu
        // handler.
        if (Preferences.getBoolean("is_metro_style", false)) {
            taskMenu.setImageResource(R.drawable.metro_home);
        } else {
            taskMenu.setImageResource(R.drawable.titlebar_menu_left);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.menu_left:
            // The menu opens only when the host is MPSMainPager; in any other activity the tap
            // does nothing.
            if (getActivity() != null && getActivity() instanceof MPSMainPager) {
                MPSMainPager mps = (MPSMainPager)getActivity();
                mps.showMenu();
            }
            break;
        case R.id.submit_bt:
            // Rapid repeat taps are dropped before validation. The input is trimmed, so text such
            // as "  " counts as empty and only shows the input_course toast.
            if (!GeneralTools.isFastDoubleClick()) {
                if (!TextUtils.isEmpty(courseEdt.getText().toString().trim())) {
                    submit();
                } else {
                    Toast.makeText(getActivity(), ralrano.core.R.string.input_course, Toast.LENGTH_SHORT).show();
                }
            }
            break;
        default:
            break;
        }
    }
    
    private void submit() {
        // The helper is final so that the dialog's cancel callback can call cancelRequest on this
        // same helper.
        final VolleyRequestHelper mRequestHelper = AppConfig.getRequestHelper("huawei");
        String requestUrl = AppConfig.getHost() + "user/bind-course/";
        Map<String, Object> params = new HashMap<String, Object>();
        // The trimmed text that passed the emptiness check in onClick is the value sent as
        // class_code.
        params.put("class_code", courseEdt.getText().toString().trim());
        final MPSWaitDialog dialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {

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
                if (response != null) {
                    try {
                        // Code 40208 is the only failure the body is checked for. Any other body,
                        // including one with no code, is handled as a successful bind.
                        if (response.optInt("code") == 40208) {
                            dialog.dismiss(); 
                            Toast.makeText(getActivity(), 
                                    getActivity().getResources().getString(ralrano.core.R.string.bind_class_not_exist), 
                                            Toast.LENGTH_SHORT).show();
                        } else {
                            // The switch waits 1000 ms, so the dialog stays up for a second. The
                            // instanceof check inside also covers a fragment that was detached in
                            // the meantime, because null is not an instance of any class.
                            mHandler.postDelayed(new Runnable() {
                                
                                @Override
                                public void run() {
                                    dialog.dismiss();     
                                    if (!(getActivity() instanceof MPSMainPager)) {
                                        return;
                                    }
                                    TaskFragment fragment = new TaskFragment();
                                    MPSMainPager mainPager = (MPSMainPager)getActivity();
                                    // Both calls take TaskFragment.TAG, so the content swap and
                                    // the status change name the same fragment.
                                    mainPager.switchContent(fragment, TaskFragment.TAG);
                                    mainPager.changeSwichStatus(TaskFragment.TAG);
                                }
                            }, 1000);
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
                // networkResponse is null when no HTTP reply arrived, for example on a timeout or
                // with no connection. Both the logging and the 401 check therefore test it first.
                if (error != null && error.networkResponse != null) {
                    Log.v("sample", "code:" + error.networkResponse.statusCode + " ,msg:" + new String(error.networkResponse.data));
                }
                // The dialog closes before the branch, so it goes away on every error path.
                dialog.dismiss();
                // An HTTP 401 reply sends the user to log in again instead of showing bind_failed.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    GeneralTools.loginWhenTokenExpired(getActivity());
                } else {
                    // The toast needs an attached activity; once the fragment is detached, the
                    // failure is dropped silently.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(ralrano.core.R.string.bind_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        Log.v("sample", "requestUrl:" + requestUrl);
        mRequestHelper.getJSONObject4PostWithJsonParam(requestUrl, params, 180000, true, success, error); 
    }
}
