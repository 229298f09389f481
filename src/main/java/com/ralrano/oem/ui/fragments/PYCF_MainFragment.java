/*
 * Serves as the home screen inside a PYCF_MainPager host: it shows the user's name, avatar and TEI
 * count, and turns taps on its tiles into content switches on the host. initViews binds the views
 * and sets the sliding-menu state from the plan permission. It also fills the name and avatar from
 * stored preferences and starts the TEI count request. onClick picks a fragment and tag for each
 * tile, either replacing or reusing an existing instance, and hands it to switchFragment. Through
 * a static proxy the fragment also receives logout and avatar-change events, joining in
 * onActivityCreated and leaving in onDestroy.
 */
package com.ralrano.oem.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gikoomlp.phone.fragment.LearnRecordFragment;
import com.android.gikoomlp.phone.fragment.TaskFragment;
import com.android.galnotec.phone.fragment.ZhiLiaoFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnChangeHeadListener;
import com.ralrano.listeners.OnLogoutListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.PYCF_MainPager;
import com.ralrano.ui.fragments.MPSNewsFragment;
import com.ralrano.ui.fragments.TEIFragment;

import ralrano.core.component.RoundedImageView;

import org.json.JSONObject;

public class PYCF_MainFragment extends Fragment implements View.OnClickListener,
		OnLogoutListener, OnChangeHeadListener {

	public static final String TAG = "PYCF_MainFragment";

	/**
	 * Static, so it is shared by every instance and outlives each one. Each fragment adds itself
	 * in onActivityCreated and is removed in onDestroy; without that removal the proxy would keep
	 * a reference to it.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(
			OnLogoutListener.class, OnChangeHeadListener.class);

	private static final String NEWS_TAG = "MPSNewsFragment";
	private static final String TASK_TAG = TaskFragment.TAG;
	/**
	 * The task-list variants share TaskFragment but get their own tag by suffix, so a TAG of T
	 * yields T_course, T_notice, T_product and T_box. Each can then be found and removed
	 * separately.
	 */
	private static final String COURSE_TAG = TaskFragment.TAG + "_course";
	private static final String NOTICE_TAG = TaskFragment.TAG + "_notice";
	private static final String PRODUCT_TAG = TaskFragment.TAG + "_product";
	private static final String BOX_TAG = TaskFragment.TAG + "_box";
	private static final String RECORD_TAG = LearnRecordFragment.TAG;
	private static final String ZHILIAO_TAG = ZhiLiaoFragment.TAG;
	private static final String TEI_TAG = TEIFragment.TAG;
	
	private RoundedImageView mHeader;
	private TextView mDefaultHeader;
	private TextView mUsername;
	private String mShowName;
	private TextView mTei;
	private LinearLayout mCourseBtn;
	private LinearLayout mNoticeBtn;
	private LinearLayout mProductBtn;
	private LinearLayout mBoxBtn;
	private LinearLayout mTaskBtn;
	private LinearLayout mRecordBtn;
	private LinearLayout mZhiliaoBtn;
	private LinearLayout mNewsBtn;

	private ImageView mPoweredBy;
	private ImageView mMenuBtn;
	
	private VolleyRequestHelper mRequestHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout's root layout parameters are not resolved against a parent,
		// and the view comes back unattached.
		return inflater.inflate(R.layout.pycf_metro_frame, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listeners.addListener(this);
		initViews();
	}

	private void initViews() {
		View self = getView();
		mHeader = (RoundedImageView) self.findViewById(R.id.pycf_header);
		mDefaultHeader = (TextView) self.findViewById(R.id.pycf_default_header);
		
		mUsername = (TextView) self.findViewById(R.id.pycf_username);
		mTei = (TextView) self.findViewById(R.id.pycf_tei);

		mCourseBtn = (LinearLayout) self.findViewById(R.id.pycf_course_btn);
		mNoticeBtn = (LinearLayout) self.findViewById(R.id.pycf_notice_btn);
		mProductBtn = (LinearLayout) self.findViewById(R.id.pycf_product_btn);
		mBoxBtn = (LinearLayout) self.findViewById(R.id.pycf_box_btn);
		
		mZhiliaoBtn = (LinearLayout) self.findViewById(R.id.pycf_zhiliao_btn);
		mTaskBtn = (LinearLayout) self.findViewById(R.id.pycf_task_btn);
		mRecordBtn = (LinearLayout) self.findViewById(R.id.pycf_record_btn);
		mNewsBtn = (LinearLayout) self.findViewById(R.id.pycf_news_btn);
		
		mMenuBtn = (ImageView) self.findViewById(R.id.pycf_menu_btn);
		mPoweredBy = (ImageView) self.findViewById(R.id.pycf_powered_by);

		mHeader.setOnClickListener(this);
		mDefaultHeader.setOnClickListener(this);
		mCourseBtn.setOnClickListener(this);
		mNoticeBtn.setOnClickListener(this);
		mProductBtn.setOnClickListener(this);
		mBoxBtn.setOnClickListener(this);
		
		mZhiliaoBtn.setOnClickListener(this);
		mTaskBtn.setOnClickListener(this);
		mRecordBtn.setOnClickListener(this);
		mNewsBtn.setOnClickListener(this);
		mMenuBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 点击呼出二级header
				if (PYCF_MainFragment.this.getActivity() != null) {
					if (PYCF_MainFragment.this.getActivity() instanceof PYCF_MainPager) {
						PYCF_MainPager mmp = (PYCF_MainPager) PYCF_MainFragment.this.getActivity();
						mmp.showSecondaryMenu();
					}
				}
			}
		});
		// Plan permission decides both whether the menu button is visible and whether the host's
		// sliding menu can be dragged open.
		if (getActivity() != null) {
			// 判定是否有任务权限
			PYCF_MainPager mps = (PYCF_MainPager) getActivity();
			if (AppConfig.hasPlanPermission()) {
				mMenuBtn.setVisibility(View.VISIBLE);
				mps.getSlidingMenu().setSlidingEnabled(true);
			}else {
				mMenuBtn.setVisibility(View.GONE);
				mps.getSlidingMenu().setSlidingEnabled(false);
			}
		}
		mPoweredBy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.poweredby.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});

		String realname = Preferences.getString("real_name", "");
		String account = Preferences.getString("account_name", "");
		// Real name wins, then account name, then "#". An empty real_name with account "abc" shows
		// "abc", and both empty show "#". mShowName also feeds the default header in
		// setUserHeader.
		mShowName = !GeneralTools.isEmpty(realname) ? realname : account;
		mShowName = !GeneralTools.isEmpty(mShowName) ? mShowName : "#";
		mUsername.setText(mShowName);
		String headUrl = Preferences.getString("icon", "");
		setUserHeader(headUrl);
		
		// The helper is created before setTeiCount uses it, and onPause cancels through it, so
		// onPause relies on initViews having run.
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		setTeiCount();
	}

	private void setUserHeader(String headUrl) {
		// A non-empty URL shows the loaded image, with user_default_icon passed as each of the
		// loader's three drawable arguments. An empty URL hides the image and draws the default
		// header from mShowName instead.
		if (!GeneralTools.isEmpty(headUrl)) {
			mHeader.setVisibility(View.VISIBLE);
			mDefaultHeader.setVisibility(View.GONE);
			MPSImageLoader.showHttpImage(headUrl, mHeader, 
					R.drawable.user_default_icon, 
					R.drawable.user_default_icon,
					R.drawable.user_default_icon);
		} else {
			mHeader.setVisibility(View.GONE);
			mDefaultHeader.setVisibility(View.VISIBLE);
			// Only the flag passed to showDefaultHeader differs between the YIXIN package and
			// every other package.
			if (AppConfig.YIXIN_PACKAGE.equals(AppConfig.getPackage())) {
				GeneralTools.showDefaultHeader(mDefaultHeader, mShowName, false);
			} else {
				GeneralTools.showDefaultHeader(mDefaultHeader, mShowName, true);
			}
		}
	}

	@Override
	public void onPause() {
		// Cancels a pending TEI count request so its listeners do not run while the fragment is
		// paused.
		mRequestHelper.cancelRequest();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		listeners.removeListener(this);
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		if (getActivity() != null) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			Fragment fragment = null;
			String tag = null;
			// The TEI and TaskFragment tiles remove any fragment under their tag and build a new
			// one, so the screen reloads every time. The zhiliao, record and news tiles reuse an
			// existing instance and create one only when none is registered.
			if (v == mHeader || v == mDefaultHeader) {
				tag = TEI_TAG;
				fragment = fm.findFragmentByTag(TEI_TAG);
				// 不保存历史栈，Fragment每次都要重新显示
				removeFragment(fragment);
				fragment = new TEIFragment();
			} else if (v == mCourseBtn) {
				tag = COURSE_TAG;
				fragment = fm.findFragmentByTag(COURSE_TAG);
				removeFragment(fragment);
				fragment = new TaskFragment();
				// The static TaskFragment.currentType is set before switchFragment hands the new
				// fragment to the host, so this one shared field carries the chosen variant.
				TaskFragment.currentType = "course";
			} else if (v == mNoticeBtn) {
				tag = NOTICE_TAG;
				fragment = fm.findFragmentByTag(NOTICE_TAG);
				removeFragment(fragment);
				fragment = new TaskFragment();
				TaskFragment.currentType = "notice";
			} else if (v == mProductBtn) {
				tag = PRODUCT_TAG;
				fragment = fm.findFragmentByTag(PRODUCT_TAG);
				removeFragment(fragment);
				fragment = new TaskFragment();
				TaskFragment.currentType = "notice_product";
			} else if (v == mBoxBtn) {
				tag = BOX_TAG;
				fragment = fm.findFragmentByTag(BOX_TAG);
				removeFragment(fragment);
				fragment = new TaskFragment();
				TaskFragment.currentType = "notice_box";
			}else if (v == mZhiliaoBtn) {
				tag = ZHILIAO_TAG;
				fragment = fm.findFragmentByTag(ZHILIAO_TAG);
				if (fragment == null) {
					fragment = new ZhiLiaoFragment();
				}
			} else if (v == mTaskBtn) {
				tag = TASK_TAG;
				fragment = fm.findFragmentByTag(TASK_TAG);
				removeFragment(fragment);
				fragment = new TaskFragment();
				TaskFragment.currentType = "all";
			} else if (v == mRecordBtn) {
				tag = RECORD_TAG;
				fragment = fm.findFragmentByTag(RECORD_TAG);
				if (fragment == null) {
					fragment = new LearnRecordFragment();
				}
			} else if (v == mNewsBtn) {
				tag = NEWS_TAG;
				fragment = fm.findFragmentByTag(NEWS_TAG);
				if (fragment == null) {
					fragment = new MPSNewsFragment();
				}
			}
			PYCF_MainPager mps = (PYCF_MainPager) getActivity();
			// Sliding stays enabled only for the course, notice and all-tasks lists; every other
			// tile, including product and box, turns it off.
			if (COURSE_TAG.equals(tag) || NOTICE_TAG.equals(tag) || TASK_TAG.equals(tag)) {
				mps.getSlidingMenu().setSlidingEnabled(true);
			}else{
				mps.getSlidingMenu().setSlidingEnabled(false);
			}
			// A view matching none of the tiles leaves fragment and tag null, so only the sliding
			// state changes.
			if (fragment != null) {
				switchFragment(fragment, tag);
			}
		}
	}
	
	private void removeFragment(Fragment frg) {
		if (frg != null) {
			// Removal is committed as its own transaction before the new fragment goes to the
			// host; commit schedules the change rather than running it at once.
			FragmentTransaction tr = getActivity().getSupportFragmentManager().beginTransaction();
			tr.remove(frg);
			tr.commit();
		}
	}

	private void switchFragment(Fragment fragment, String tag) {
		// Does nothing while detached or when the host is another activity type.
		if (getActivity() != null && getActivity() instanceof PYCF_MainPager) {
			PYCF_MainPager mps = (PYCF_MainPager) getActivity();
			mps.switchContent(fragment, tag);
		}
	}
	
	private void setTeiCount() {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					// optString returns an empty string for a missing "tei" key, which clears the
					// label.
					String teiCount = response.optString("tei");
					mTei.setText(teiCount);
				}
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null && error.networkResponse != null) {
					// A 401 status sends the user through loginWhenTokenExpired. Other status
					// codes, and errors without a network response, are ignored.
					if (error.networkResponse.statusCode == 401) {
						GeneralTools.loginWhenTokenExpired(getActivity());
					}
				}
			}
		};

		// The ue_id preference is appended as a path segment with a trailing slash, so an id of 42
		// requests URL_TEI + "42/". The timeout is 180000 ms.
		String ue_id = Preferences.getString("ue_id", "");
		mRequestHelper.getJSONObject4Get(AppHttpUrls.URL_TEI + ue_id + "/",
				180000, true, success, error);
	}

	/**
	 * Reached through the listener proxy with a new avatar URL; an empty URL switches back to the
	 * text default header built from mShowName.
	 */
	@Override
	public void changerHead(String iconUrl) {
		// 修改收到的头像地址
		setUserHeader(iconUrl);
	}

	/**
	 * Finishes the host only while attached and only when it is a PYCF_MainPager.
	 */
	@Override
	public void onLogout() {
		// 接到退出通知，关闭本页面
		if (getActivity() != null) {
			if (getActivity() instanceof PYCF_MainPager) {
				PYCF_MainPager mps = (PYCF_MainPager) getActivity();
				mps.finish();
			}
		}
	}

}
