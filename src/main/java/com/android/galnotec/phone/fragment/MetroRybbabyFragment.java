/*
 * Builds a metro-style home screen that shows the user's avatar, name, TEI count and a task
 * counter, with panels for tasks, history, news and search. initViews sets everything up in one
 * pass after the activity is created. It creates the request helper, registers a receiver that
 * rewrites the task counter on update_slider broadcasts, fills the views from Preferences and
 * requests a fresh TEI value, which is both shown and saved. The search button's tag switches it
 * between closing the search bar (0) and opening a ZhiLiaoSearchWindow with the typed text (1).
 * The receiver is unregistered in onDestroyView, and onDestroy cancels requests.
 */
package com.android.galnotec.phone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gikoomlp.phone.view.MetroEdit;
import com.android.galnotec.phone.view.ZhiLiaoSearchWindow;
import com.android.volley.Response;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ralrano.core.component.RoundedImageView;

import org.json.JSONObject;

public class MetroRybbabyFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = MetroRybbabyFragment.class.getSimpleName();
    /**
     * This view is the anchor for the search popup shown by showSearchResults.
     */
    private View mainLayout;
    private TextView mTei;
    private RoundedImageView mUserHeader;
    private TextView mUsername;
    private TextView mTaskDes;
    private LinearLayout mTaskView;
    private LinearLayout mHistoryView;
    private LinearLayout mNewsView;
    private LinearLayout mZhiliaoView;
    private LinearLayout mSearchSelectView;
    private MetroEdit mSearchInput;
    private Button mSearchMicrophone;
    private Button mSearchGo;
    private DisplayImageOptions mImageOptions;
    /**
     * The helper is built in initViews with this fragment's TAG, and onDestroy calls cancelRequest
     * on it.
     */
    private VolleyRequestHelper mRequestHelper;
    /**
     * The receiver is registered in initViews and unregistered in onDestroyView, so there is one
     * registration for each created view.
     */
    private UpdateSliderReceiver sliderReceiver;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private ImageView mExamNewDot;
    private ImageView mNoticNewDot;
    private ImageView mApplyNewDot;
    private ImageView mCourseNewDot;
    private ZhiLiaoSearchWindow searchWindow;
    private View searchContentView;
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.metro_rybbaby_ui, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onDestroyView() {
        // This balances the registerReceiver call in initViews, so that no broadcast arrives after
        // the view is gone and writes into a stale mTaskDes.
        getActivity().unregisterReceiver(sliderReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mRequestHelper.cancelRequest();
        super.onDestroy();
    }

    void initViews() {
        // The helper must exist before HttpActions is called further down, because HttpActions
        // sends its request through it.
        mRequestHelper = new VolleyRequestHelper(getActivity(), TAG);
        registerUpdateSliderReceiver();
        mainLayout = getView().findViewById(R.id.metro_parent_layout);
        mTei = (TextView) getView().findViewById(R.id.metro_tei);
        mUserHeader = (RoundedImageView) getView().findViewById(R.id.metro_user_header);
        mUsername = (TextView) getView().findViewById(R.id.metro_user_nickname);
        mTaskView = (LinearLayout) getView().findViewById(R.id.metro_task_ll);
        mTaskDes = (TextView) getView().findViewById(R.id.metro_task_des);
        mHistoryView = (LinearLayout) getView().findViewById(R.id.metro_history_ll);
        mSearchSelectView = (LinearLayout) getView().findViewById(R.id.metro_search_select_ll);
        mNewsView = (LinearLayout) getView().findViewById(R.id.metro_news_ll);
        mZhiliaoView = (LinearLayout) getView().findViewById(R.id.metro_zhiliao_ll);
        mSearchInput = (MetroEdit) getView().findViewById(R.id.metro_search_input);
        mSearchMicrophone = (Button) getView().findViewById(R.id.metro_search_microphone);
        mSearchGo = (Button) getView().findViewById(R.id.metro_search_go);
        mExamNewDot = (ImageView) getView().findViewById(R.id.exam_new_dot);
        mNoticNewDot = (ImageView) getView().findViewById(R.id.notice_new_dot);
        mApplyNewDot = (ImageView) getView().findViewById(R.id.sign_new_dot);
        mCourseNewDot = (ImageView) getView().findViewById(R.id.course_new_dot);
        String headUrl = Preferences.getString("icon", "");
        // The avatar is cached on disc but not in memory, and RGB_565 uses 2 bytes per pixel
        // instead of 4, which keeps its memory use low. One placeholder drawable covers loading,
        // an empty URI and failure.
        mImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.course_detail_defaut)
                .showImageForEmptyUri(R.drawable.course_detail_defaut).showImageOnFail(R.drawable.course_detail_defaut)
                .cacheInMemory(false).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        mImageLoader.displayImage(headUrl, mUserHeader, mImageOptions);
        String accountName = Preferences.getString("account_name", "");
        mUsername.setText(accountName);
        // This raw value is replaced a few steps later by the formatted metro_tei string.
        mTei.setText(Preferences.getString("tei", ""));
        // Volley delivers responses on the main thread, which this method is running on. So the
        // placeholders set below are shown first, and the response then replaces the TEI text.
        HttpActions();
        // Tag 0 means the first tap on the go button closes the search bar; the remove listener
        // below switches the tag to 1 for searching.
        mSearchGo.setTag(0);
        // This lookup defaults to "0", so a TEI that was never stored shows as 0 in the formatted
        // text.
        mTei.setText(String.format(getResources().getString(ralrano.core.R.string.metro_tei), Preferences.getString("tei", "0")));
        // The task counter starts at 0 until an update_slider broadcast supplies fresh_num.
        mTaskDes.setText(String.format(getResources().getString(ralrano.core.R.string.metro_task_des), "0"));
        mSearchInput.setOnRemoveListener(new MetroEdit.OnRemoveListener() {

            @Override
            public void onRemove(boolean remove) {
                // true turns the button into cancel with tag 0, and false turns it into go with
                // tag 1; onClick reads the tag to choose between toggling and searching.
                if (remove) {
                    mSearchGo.setText(ralrano.core.R.string.dialog_btn_cancel);
                    mSearchGo.setTag(0);
                } else {
                    mSearchGo.setText(ralrano.core.R.string.metro_zhiliao_go);
                    mSearchGo.setTag(1);
                }

            }
        });

        mUserHeader.setOnClickListener(this);
        mTaskView.setOnClickListener(this);
        mHistoryView.setOnClickListener(this);
        mNewsView.setOnClickListener(this);
        mZhiliaoView.setOnClickListener(this);
        mSearchMicrophone.setOnClickListener(this);
        mSearchGo.setOnClickListener(this);

        // Modules 0 to 3 map in turn to the task, history, news and zhiliao containers. Hidden
        // modules make only the children INVISIBLE, so each container keeps its space in the
        // layout and its click listener stays attached.
        if (!MPSApplication.shouldShowModule(0)) {
            for (int i = 0; i < mTaskView.getChildCount(); i++) {
                mTaskView.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
        if (!MPSApplication.shouldShowModule(1)) {
            for (int i = 0; i < mHistoryView.getChildCount(); i++) {
                mHistoryView.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
        if (!MPSApplication.shouldShowModule(2)) {
            for (int i = 0; i < mNewsView.getChildCount(); i++) {
                mNewsView.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
        if (!MPSApplication.shouldShowModule(3)) {
            for (int i = 0; i < mZhiliaoView.getChildCount(); i++) {
                mZhiliaoView.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void registerUpdateSliderReceiver() {
        sliderReceiver = new UpdateSliderReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_slider");
        getActivity().registerReceiver(sliderReceiver, filter);
    }

    private class UpdateSliderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing fresh_num extra reads as 0, and the plain number replaces the formatted
            // metro_task_des text.
            if (intent.getAction().equals("update_slider")) {
                Bundle bundle = intent.getExtras();
                mTaskDes.setText("" + bundle.getInt("fresh_num"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the zhiliao panel and the go button act; clicks on the avatar, task, history, news
        // and microphone views reach the default branch.
        switch (v.getId()) {
        case R.id.metro_zhiliao_ll:
            toggleSearchView();
            break;
        case R.id.metro_search_go:
            // Tag 0 closes the search bar and tag 1 runs the search; the tag comes from initViews
            // or from the remove listener.
            int tag = (Integer) v.getTag();
            if (tag == 0) {
                toggleSearchView();
            } else {
                showSearchResults();
            }
            break;

        default:
            break;
        }
    }

    private void toggleSearchView() {
        // Each view is flipped from its own current state, so the two stay opposite. A visible
        // panel with a gone search bar becomes a gone panel with a visible search bar, and the
        // next call reverses it. INVISIBLE counts as shown and becomes GONE.
        int normalVisiblable = mZhiliaoView.getVisibility();
        int selectVisiblable = mSearchSelectView.getVisibility();
        mZhiliaoView.setVisibility(normalVisiblable == View.GONE ? View.VISIBLE : View.GONE);
        mSearchSelectView.setVisibility(selectVisiblable != View.GONE ? View.GONE : View.VISIBLE);
    }

    private void showSearchResults() {
        inflater = LayoutInflater.from(getActivity());
        // A new content view and window are built on every search; the window gets the trimmed
        // input before it is shown over mainLayout.
        searchContentView = inflater.inflate(R.layout.zhi_liao_search_main, null);
        searchWindow = new ZhiLiaoSearchWindow(getActivity(), searchContentView, -1, -1, true, false, null);
        searchWindow.goSearch(mSearchInput.getText().toString().trim());
        searchWindow.show(mainLayout);
    }

    private void HttpActions() {
        String ue_id = Preferences.getString("ue_id", "");
        // The account endpoint is built from the stored ue_id; for example, a ue_id of 42 gives
        // the host followed by user/account/flat/42/.
        String url = AppConfig.getHost() + "user/account/flat/" + ue_id + "/";
        mRequestHelper.getJSONObject4Get(url, 180000, true,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {
                        if (json != null) {
                            JSONObject jsonObj = json;
                            String teiCount = jsonObj.optString("tei");
                            // The fetched value is saved first so that the next initViews starts
                            // from it. It is then shown with a plain "TEI:" prefix rather than in
                            // the metro_tei format.
                            Preferences.putString("tei", teiCount);
                            mTei.setText("TEI:" + teiCount);
                        }
                    }
                }, null);
    }
}
