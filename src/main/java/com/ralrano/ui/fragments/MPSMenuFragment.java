/*
 * Drives the side navigation menu of the main pager. It wires each menu row to a click handler,
 * shows the user's header and display name from Preferences, and swaps the content fragment when a
 * row is picked. A tap hides the fragment stored under the static CURRENT_TAG, repaints the rows
 * through changeStatus, reuses the fragment already held under the new tag or creates one, and
 * hands it to switchFragment. switchFragment sets the sliding-menu mode from showRightMenu and
 * asks MPSMainPager to show the fragment. The static listeners proxy lets other code drive the
 * same switch by tag and also delivers task counts, logout and header changes; this fragment joins
 * it in onActivityCreated and leaves it in onDestroy.
 */
package com.ralrano.ui.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.galnotec.phone.EditUserInfoActivity;
import com.android.galnotec.phone.fragment.HuaWeiBindClassFragment;
import com.android.gikoomlp.phone.fragment.LearnRecordFragment;
import com.android.gikoomlp.phone.fragment.TaskFragment;
import com.android.galnotec.phone.fragment.ZhiLiaoFragment;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;
import com.ralrano.common.Preferences;
import com.ralrano.listeners.OnChangeHeadListener;
import com.ralrano.listeners.OnLogoutListener;
import com.ralrano.listeners.OnMenuTabChangedListener;
import com.ralrano.listeners.OnTaskCountChangeListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppBuilder;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.fragments.FORNET_PluginFragment;
import com.ralrano.oem.ui.fragments.HUAWEI_CourseLibFragment;
import com.ralrano.oem.ui.fragments.HUAWEI_CourseLibHistory;
import com.ralrano.oem.ui.fragments.HUAWEI_PluginFragment;
import com.ralrano.oem.ui.fragments.MIDH_TEIFragment;
import com.ralrano.oem.ui.fragments.YIXIN_TaskCategoryFragment;
import com.ralrano.ui.MPSMainPager;

import ralrano.core.component.RoundedImageView;

/**
 * One instance is both the click listener for every menu row and the receiver for all four
 * listener interfaces the static proxy dispatches, so each callback here runs against the same
 * view fields.
 */
public class MPSMenuFragment extends Fragment implements android.view.View.OnClickListener,OnTaskCountChangeListener, OnMenuTabChangedListener, OnLogoutListener, OnChangeHeadListener{

	public static final String TAG = MPSMenuFragment.class.getSimpleName();

	/**
	 * Clickable menu rows; initViews passes several of them to AppBuilder.configMenuItems, and the
	 * plugin rows' visibility is then set by package.
	 */
	private RelativeLayout mTaskBtn;

	private RelativeLayout mZhiliaoBtn;

	private RelativeLayout mHistoryBtn;

	private RelativeLayout mNewsBtn;

	private RelativeLayout mBindClassBtn;
	
	private RelativeLayout mPluginBtn;

	private ImageView mPowerByBtn;
	
	private RoundedImageView mHeadPhoto;

	private TextView mHeadPhotoDefault;

	private TextView mAccountName;
	
	/**
	 * Row icons repainted by changeStatus; some are switched with setImageResource and others with
	 * setBackgroundResource, and each icon keeps the same setter in every branch, so a new state
	 * should follow that icon's existing setter.
	 */
	private ImageView mTaskIcon;
	
	private ImageView mZhiliaoIcon;
	
	private ImageView mHistoryIcon;
	
	private ImageView mNewsIcon;
	
	private ImageView mBindClassIcon;
	
	private ImageView mPluginIcon;

	/**
	 * Badge text for the task count; initViews starts it at 0 and onTaskCountChanged rewrites it.
	 */
	private TextView mTaskCount;
	
	private TextView mTaskText;
	
	private TextView mZhiliaoText;

	private TextView mHistoryText;
	
	private TextView mNewsText;
	
	private TextView mBindClassText;
	
	private TextView mPluginText;
	
	/**
	 * Support contact views; mSurportPhone goes to AppBuilder.configSurportEmail while
	 * mSurportEmail and mSurportView go to the second AppBuilder support call in initViews.
	 */
	private View mSurportView;
	
	private TextView mSurportPhone;
	
	private TextView mSurportEmail;

	/**
	 * Name computed once in initViews and reused by setUserHeader to build the text placeholder
	 * whenever no header URL is given, including later calls from changerHead.
	 */
	private String mShowName;
	
	/**
	 * 华为插件的导航菜单
	 */
	private RelativeLayout mHuaWeiPluginBtn;
	
	private ImageView mHuaWeiPluginIcon;
	
	private TextView mHuaWeiPluginText;


	/**
	 * A second zhiliao row; it opens the fragment under ZHILIAO_TAG just as mZhiliaoBtn does, and
	 * changeStatus lights both rows together.
	 */
	private RelativeLayout mHWZhiliaoBtn;
	
	private ImageView mHWZhiliaoIcon;
	
	private TextView mHWZhiliaoText;
	
	/**
	 * Course library row, selected under HUAWEI_COURSE_LIB and highlighted by its own branch in
	 * changeStatus.
	 */
	private RelativeLayout mHuaWeiCourseLibBtn;
	
	private ImageView mHuaWeiCourseLibIcon;
	
	private TextView mHuaWeiCourseLibText;
	
	/**
	 * 监听器代理
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(
            OnTaskCountChangeListener.class, OnMenuTabChangedListener.class,
            OnLogoutListener.class, OnChangeHeadListener.class); 

	/**
	 * 学习计划的Tag
	 */
	private static final String TASK_TAG = TaskFragment.TAG;
	
	/**
	 * 知了的Tag
	 */
	private static final String ZHILIAO_TAG = ZhiLiaoFragment.TAG;

	/**
	 * 学习历史的Tag
	 */
	private static final String HISTORY_TAG = LearnRecordFragment.TAG;
	
	/**
	 * 课程资讯的Tag
	 */
	private static final String NEWS_TAG = "MPSNewsFragment";

	/**
	 * 班级管理的Tag
	 */
	private static final String BIND_CALSS_TAG = HuaWeiBindClassFragment.TAG;
	
	/**
	 * 华为插件商店
	 */
	private static final String HUAWEI_PLUGIN_TAG = HUAWEI_PluginFragment.TAG;
	
	/**
	 * fornet插件商店
	 */
	private static final String PLUGIN_TAG = FORNET_PluginFragment.TAG;
	
	/**
	 * 华为课程库的页面Tag
	 */
	private static final String HUAWEI_COURSE_LIB = HUAWEI_CourseLibFragment.TAG;
	
	/**
	 * 华为课程库历史Tag
	 */
	private static final String HUAWEI_COURSE_LIB_HISTORY = HUAWEI_CourseLibHistory.TAG;
	
	/**
	 * TE论坛的Tag
	 */
	private static final String TEI_TAG = TEIFragment.TAG;
	
	/**
	 * 学习计划的Tag
	 */
	private static final String TASK_CATEGORY_TAG = YIXIN_TaskCategoryFragment.TAG;
	/**
	 * MIDH论坛的Tag
	 */
	private static final String MIDH_TEI_TAG = MIDH_TEIFragment.TAG;

	/**
	 * 当前的状态
	 */
	private static String CURRENT_TAG;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with a null parent, so the root's XML layout parameters are not resolved
		// against the container; child views are looked up later in initViews, not here.
		return inflater.inflate(R.layout.mainpager_menu_items, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Joins the static proxy so task-count, tab, logout and header events reach this instance
		// until onDestroy removes it.
		listeners.addListener(this);
		// initViews needs getView(), which is only set after onCreateView has returned, so the
		// lookups run here.
		initViews();
	}
	
	/**
	 * Binds every view, attaches this fragment as click listener, fills the header, lets
	 * AppBuilder and the package settle which rows show and how they are labelled, then marks the
	 * starting row. It only repaints the rows; it does not switch the content fragment itself.
	 */
	private void initViews(){
		View self = getView();
		mHeadPhoto = (RoundedImageView)self.findViewById(R.id.menu_headphoto);
		mHeadPhotoDefault = (TextView)self.findViewById(R.id.menu_headphoto_default);
		mAccountName = (TextView)self.findViewById(R.id.menu_accountname);
		mTaskCount = (TextView)self.findViewById(R.id.menu_task_count);
		mTaskBtn = (RelativeLayout)self.findViewById(R.id.menu_mytask);
		mZhiliaoBtn = (RelativeLayout)self.findViewById(R.id.menu_zhiliao);
		mHistoryBtn = (RelativeLayout)self.findViewById(R.id.menu_history);
		mNewsBtn = (RelativeLayout)self.findViewById(R.id.menu_news);
		mBindClassBtn = (RelativeLayout)self.findViewById(R.id.bind_class);
		mHWZhiliaoBtn = (RelativeLayout) self.findViewById(R.id.huawei_menu_zhiliao);
		mPluginBtn = (RelativeLayout)self.findViewById(R.id.menu_plugin);
		mHuaWeiPluginBtn = (RelativeLayout)self.findViewById(R.id.menu_huawei_plugin);
		mHuaWeiCourseLibBtn = (RelativeLayout)self.findViewById(R.id.menu_huawei_courselib);
		mTaskIcon = (ImageView) self.findViewById(R.id.mytask_icon);
		mTaskText = (TextView)self.findViewById(R.id.mytask_text);
		mZhiliaoIcon = (ImageView) self.findViewById(R.id.zhiliao_icon);
		mZhiliaoText = (TextView) self.findViewById(R.id.zhiliao_text);
		mHistoryIcon = (ImageView) self.findViewById(R.id.history_icon);
		mHistoryText = (TextView) self.findViewById(R.id.history_text);
		mNewsIcon = (ImageView) self.findViewById(R.id.news_icon);
		mNewsText = (TextView) self.findViewById(R.id.news_text);
		mBindClassIcon = (ImageView) self.findViewById(R.id.bind_class_icon);
		mBindClassText = (TextView)self.findViewById(R.id.bind_class_txt);
		mHWZhiliaoIcon = (ImageView) self.findViewById(R.id.huawei_zhiliao_icon);
		mHWZhiliaoText = (TextView) self.findViewById(R.id.huawei_zhiliao_text);
		mSurportPhone = (TextView)self.findViewById(R.id.email_txt);
		mPluginIcon = (ImageView) self.findViewById(R.id.plugin_icon);
		mPluginText = (TextView)self.findViewById(R.id.plugin_text);
		mHuaWeiPluginIcon = (ImageView) self.findViewById(R.id.huawei_plugin_icon);
		mHuaWeiPluginText = (TextView) self.findViewById(R.id.huawei_plugin_text);
		mHuaWeiCourseLibIcon = (ImageView) self.findViewById(R.id.huawei_courselib_icon);
		mHuaWeiCourseLibText = (TextView)self.findViewById(R.id.huawei_courselib_text);
		mPowerByBtn = (ImageView) self.findViewById(R.id.powered_by);

		// Every clickable view routes to onClick, which tells them apart by reference equality
		// with these fields.
		mHeadPhoto.setOnClickListener(this);
		mHeadPhotoDefault.setOnClickListener(this);
		mTaskBtn.setOnClickListener(this);
		mZhiliaoBtn.setOnClickListener(this);
		mHistoryBtn.setOnClickListener(this);
		mNewsBtn.setOnClickListener(this);
		mBindClassBtn.setOnClickListener(this);
		mPluginBtn.setOnClickListener(this);
		mHuaWeiPluginBtn.setOnClickListener(this);
		mHWZhiliaoBtn.setOnClickListener(this);
		mHuaWeiCourseLibBtn.setOnClickListener(this);
		mPowerByBtn.setOnClickListener(this);
		
		// The badge shows 0 until the first onTaskCountChanged call arrives through the proxy.
		mTaskCount.setText("0");
		
		String realname = Preferences.getString("real_name", "");
		String accountName = Preferences.getString("account_name", "");
		// Falls back from real name to account name, then to "#" when both are empty; for example
		// real_name "" and account_name "abc" give "abc", and two empty values give "#".
		mShowName = GeneralTools.isEmpty(realname) ? accountName : realname;
		mShowName = GeneralTools.isEmpty(mShowName) ? "#" : mShowName;
		mAccountName.setText(mShowName);
		// The name label stays hidden, but mShowName is still needed by setUserHeader for the
		// placeholder text.
		mAccountName.setVisibility(View.GONE);
		String headUrl = Preferences.getString("icon", "");
		setUserHeader(headUrl);
		
		// The rows listed here are handed to AppBuilder.configMenuItems first; the plugin rows
		// below are then adjusted by package, so those checks take effect after it.
		AppBuilder.configMenuItems(mTaskBtn,mZhiliaoBtn,mBindClassBtn, mHistoryBtn, mNewsBtn, mHuaWeiPluginBtn, mHWZhiliaoBtn, mHuaWeiCourseLibBtn);
		
		// The FORNET package shows mPluginBtn, the HUAWEI_TE package hides both plugin rows, and
		// any other package hides mPluginBtn while mHuaWeiPluginBtn keeps whatever state it had
		// before this check.
		if(AppConfig.FORNET_PACKAGE.equals(AppConfig.getPackage())){
			mPluginBtn.setVisibility(View.VISIBLE);
		}else if(AppConfig.getPackage().equals(AppConfig.HUAWEI_TE_PACKAGE)){
			mHuaWeiPluginBtn.setVisibility(View.GONE);
			mPluginBtn.setVisibility(View.GONE);
		}else{
			mPluginBtn.setVisibility(View.GONE);
		}
		AppBuilder.configMenuItemsName(mTaskText, mZhiliaoText, mHistoryText, mNewsText, mBindClassText);
		AppBuilder.configLoginPoweredBy(mPowerByBtn);
		AppBuilder.configSurportEmail(mSurportPhone);
		
		mSurportEmail = (TextView)getView().findViewById(R.id.email);
		mSurportView = (View)getView().findViewById(R.id.surport_email);
		// These two views are looked up here, after the first support call, and passed together to
		// the second one.
		AppBuilder.configLenovoSurportEmail(mSurportEmail, mSurportView);
		
		// The starting tab is the category page for the YIXIN package and the plain task page
		// otherwise; the same choice is repeated in onClick for mTaskBtn.
		if(AppConfig.getPackage().equals(AppConfig.YIXIN_PACKAGE)){
			CURRENT_TAG = TASK_CATEGORY_TAG;
		}else{
			CURRENT_TAG = TASK_TAG;
		}
		// Only the row highlight is set here; the matching content fragment is left to the host
		// activity or a later tap.
		changeStatus(CURRENT_TAG);
	}

	/**
	 * 设置用户的头像
	 * @param headUrl
	 */
	private void setUserHeader(String headUrl) {
		// A non-empty URL shows the rounded image and loads it over HTTP, passing
		// user_default_icon for all three drawable slots. An empty URL shows the text placeholder
		// built from mShowName instead, so one of the two views is hidden on each path.
		if(!GeneralTools.isEmpty(headUrl)){
			mHeadPhoto.setVisibility(View.VISIBLE);
			mHeadPhotoDefault.setVisibility(View.GONE);
			MPSImageLoader.showHttpImage(headUrl, mHeadPhoto, R.drawable.user_default_icon, R.drawable.user_default_icon, R.drawable.user_default_icon);
		}else{
			mHeadPhoto.setVisibility(View.GONE);
			mHeadPhotoDefault.setVisibility(View.VISIBLE);
			// The last argument to showDefaultHeader is false only for the YIXIN package and true
			// for every other package.
			if(AppConfig.YIXIN_PACKAGE.equals(AppConfig.getPackage()))
				GeneralTools.showDefaultHeader(mHeadPhotoDefault, mShowName, false);
			else
				GeneralTools.showDefaultHeader(mHeadPhotoDefault, mShowName, true);
		}
	}

	/**
	 * Handles every menu tap in two phases. The header views and the powered-by image start an
	 * activity and return before any fragment work. Every other row hides the current content,
	 * repaints the rows, picks the target fragment and switches to it.
	 */
	@Override
	public void onClick(View v) {
		//修改头像
		if(v == mHeadPhoto || v == mHeadPhotoDefault){
			Intent intent = new Intent();
			intent.setClass(getActivity(), EditUserInfoActivity.class);
			// The early return keeps a header tap from hiding the current content fragment.
			startActivity(intent);
			return;
		}
		else if(v == mPowerByBtn){
			// Opens a fixed address through ACTION_VIEW; startActivity throws
			// ActivityNotFoundException if no installed app handles it.
			Uri uri = Uri.parse("http://powered-by.example/TE/");
			Intent viewIntent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(viewIntent);
			return;
		}
		//其他功能
		    //移除以前的Fragment
		FragmentManager fm = getActivity().getSupportFragmentManager();
		// The hide runs in its own transaction, committed before the target is chosen; when
		// nothing is stored under CURRENT_TAG the transaction is committed empty.
		FragmentTransaction transaction = fm.beginTransaction();
		// CURRENT_TAG is static, so it names the last content chosen by any instance of this
		// fragment, not only this one.
		Fragment currentFragment = fm.findFragmentByTag(CURRENT_TAG);
		if(currentFragment != null){
			transaction.hide(currentFragment);
		}
		transaction.commit();
		
		Fragment fragment = null;
		String tag = null;
		if(v == mHeadPhoto || v == mHeadPhotoDefault){
			if(AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())) {
				tag = MIDH_TEI_TAG;
				fragment = fm.findFragmentByTag(tag);
				if(fragment == null){
					fragment = new MIDH_TEIFragment();
				}
			}else {
				tag = TEI_TAG;
				fragment = fm.findFragmentByTag(tag);
				if(fragment == null){
					fragment = new TEIFragment();
				}
			}
		}else{
			// Each row branch follows the same steps: repaint the rows with changeStatus, then
			// reuse the fragment the manager already holds under that tag so its state survives,
			// or create a new one.
			if(v == mTaskBtn){
				// The YIXIN package opens the task category page under TASK_CATEGORY_TAG in place
				// of the plain task page.
				if(AppConfig.getPackage().equals(AppConfig.YIXIN_PACKAGE)){
					changeStatus(TASK_CATEGORY_TAG);
					tag = TASK_CATEGORY_TAG;
					fragment = fm.findFragmentByTag(tag);
					if(fragment == null){
						fragment = new YIXIN_TaskCategoryFragment();
					}
				}else{
					changeStatus(TASK_TAG);
					tag = TASK_TAG;
					fragment = fm.findFragmentByTag(tag);
					if(fragment == null){
						fragment = new TaskFragment();
					}
				}
			}else if(v == mZhiliaoBtn){
				changeStatus(ZHILIAO_TAG);
				tag = ZHILIAO_TAG;
				fragment = fm.findFragmentByTag(tag);
				if(fragment == null){
					fragment = new ZhiLiaoFragment();
				}
			}else if(v == mHistoryBtn){
				changeStatus(HISTORY_TAG);
				tag = HISTORY_TAG;
				fragment = fm.findFragmentByTag(tag);
				if(fragment == null){
					fragment = new LearnRecordFragment();
				}
			}else if(v == mNewsBtn){
				changeStatus(NEWS_TAG);
				tag = NEWS_TAG;
				fragment = fm.findFragmentByTag(tag);
				if(fragment == null){
					fragment = new MPSNewsFragment();
				}
			}else if(v == mBindClassBtn){
				changeStatus(BIND_CALSS_TAG);
				tag = BIND_CALSS_TAG;
				// This branch builds a new HuaWeiBindClassFragment on each tap instead of looking
				// one up by tag.
				fragment = new HuaWeiBindClassFragment();
			}else if (v == mHWZhiliaoBtn) {
				changeStatus(ZHILIAO_TAG);
				tag = ZHILIAO_TAG;
				fragment = fm.findFragmentByTag(tag);
				if(fragment == null){
					fragment = new ZhiLiaoFragment();
				}
			}else if(v == mPluginBtn){
				changeStatus(PLUGIN_TAG);
				tag = PLUGIN_TAG;
				fragment = fm.findFragmentByTag(tag);
				if(fragment == null){
					fragment = new FORNET_PluginFragment();
				}
			}else if(v == mHuaWeiPluginBtn){
				changeStatus(HUAWEI_PLUGIN_TAG);
				tag = HUAWEI_PLUGIN_TAG;
				fragment = fm.findFragmentByTag(tag);
				if(fragment == null){
					fragment = new HUAWEI_PluginFragment();
				}
			}else if (v == mHuaWeiCourseLibBtn) {
				changeStatus(HUAWEI_COURSE_LIB);
				tag = HUAWEI_COURSE_LIB;
				fragment = fm.findFragmentByTag(tag);
				if(fragment == null){
					fragment = new HUAWEI_CourseLibFragment();
				}
			}
		}
		// CURRENT_TAG moves only when a target was chosen, so the next tap hides the fragment that
		// is actually shown.
		if(fragment != null){
			CURRENT_TAG = tag;
			switchFragment(fragment,tag);
		}
	}
	
	/**
	 * 切换Fragment
	 * @param fragment
	 * @param tag
	 */
	private void switchFragment(Fragment fragment, String tag){
		// Does nothing unless the host is MPSMainPager. The sliding-menu mode is set first and the
		// content switched afterwards.
		if(getActivity() != null && getActivity() instanceof MPSMainPager){
			MPSMainPager mps = (MPSMainPager)getActivity();
			// 2：左右两侧菜单，0：仅左侧菜单
			if(showRightMenu(tag)){
				mps.getSlidingMenu().setMode(2);
			}else{
				mps.getSlidingMenu().setMode(0);
			}
			mps.switchContent(fragment, tag);
		}
	}

	/**
	 * 改变载体的背景
	 */
	private void changeStatus(String tag) {
		// Paints one row active, with blue text and its active or pressed icon, and every other
		// listed row gray. A tag that matches no branch, such as TEI_TAG or MIDH_TEI_TAG, leaves
		// all rows as they were.
		Resources res = getResources();
		// TASK_TAG and TASK_CATEGORY_TAG share this branch because both are opened from mTaskBtn.
		if(TASK_TAG.equals(tag) || TASK_CATEGORY_TAG.equals(tag)){
			mTaskIcon.setImageResource(R.drawable.menu_task_active);
			mTaskText.setTextColor(res.getColor(R.color.mps_blue));
			mZhiliaoIcon.setBackgroundResource(R.drawable.menu_zhiliao_normal);
			mZhiliaoText.setTextColor(res.getColor(R.color.mps_gray));
			mHWZhiliaoIcon.setBackgroundResource(R.drawable.menu_zhiliao_normal);
			mHWZhiliaoText.setTextColor(res.getColor(R.color.mps_gray));
			mHistoryIcon.setBackgroundResource(R.drawable.menu_history_normal);
			mHistoryText.setTextColor(res.getColor(R.color.mps_gray));
			mNewsIcon.setBackgroundResource(R.drawable.menu_news_normal);
			mNewsText.setTextColor(res.getColor(R.color.mps_gray));
			mBindClassIcon.setImageResource(R.drawable.menu_bind_class_normal);
			mBindClassText.setTextColor(res.getColor(R.color.mps_gray));
			mPluginIcon.setImageResource(R.drawable.menu_plugin_normal);
			mPluginText.setTextColor(res.getColor(R.color.mps_gray));
			mHuaWeiPluginIcon.setImageResource(R.drawable.menu_huawei_plugin_icon);
			mHuaWeiPluginText.setTextColor(res.getColor(R.color.mps_gray));
			mHuaWeiCourseLibIcon.setImageResource(R.drawable.menu_huawei_courselib_icon);
			mHuaWeiCourseLibText.setTextColor(res.getColor(R.color.mps_gray));
		}else if(ZHILIAO_TAG.equals(tag)){
			mTaskIcon.setImageResource(R.drawable.menu_task_normal);
			mTaskText.setTextColor(res.getColor(R.color.mps_gray));
			mZhiliaoIcon.setBackgroundResource(R.drawable.menu_zhiliao_active);
			mZhiliaoText.setTextColor(res.getColor(R.color.mps_blue));
			mHWZhiliaoIcon.setBackgroundResource(R.drawable.menu_zhiliao_active);
			mHWZhiliaoText.setTextColor(res.getColor(R.color.mps_blue));
			mHistoryIcon.setBackgroundResource(R.drawable.menu_history_normal);
			mHistoryText.setTextColor(res.getColor(R.color.mps_gray));
			mNewsIcon.setBackgroundResource(R.drawable.menu_news_normal);
			mNewsText.setTextColor(res.getColor(R.color.mps_gray));
			mBindClassIcon.setImageResource(R.drawable.menu_bind_class_normal);
			mBindClassText.setTextColor(res.getColor(R.color.mps_gray));
			mPluginIcon.setImageResource(R.drawable.menu_plugin_normal);
			mPluginText.setTextColor(res.getColor(R.color.mps_gray));
			mHuaWeiPluginIcon.setImageResource(R.drawable.menu_huawei_plugin_icon);
			mHuaWeiPluginText.setTextColor(res.getColor(R.color.mps_gray));
			mHuaWeiCourseLibIcon.setImageResource(R.drawable.menu_huawei_courselib_icon);
			mHuaWeiCourseLibText.setTextColor(res.getColor(R.color.mps_gray));
		}else if(HISTORY_TAG.equals(tag)){
			mTaskIcon.setImageResource(R.drawable.menu_task_normal);
			mTaskText.setTextColor(res.getColor(R.color.mps_gray));
			mZhiliaoIcon.setBackgroundResource(R.drawable.menu_zhiliao_normal);
			mZhiliaoText.setTextColor(res.getColor(R.color.mps_gray));
			mHWZhiliaoIcon.setBackgroundResource(R.drawable.menu_zhiliao_normal);
			mHWZhiliaoText.setTextColor(res.getColor(R.color.mps_gray));
			mHistoryIcon.setBackgroundResource(R.drawable.menu_history_active);
			mHistoryText.setTextColor(res.getColor(R.color.mps_blue));
			mNewsIcon.setBackgroundResource(R.drawable.menu_news_normal);
			mNewsText.setTextColor(res.getColor(R.color.mps_gray));
			mBindClassIcon.setImageResource(R.drawable.menu_bind_class_normal);
			mBindClassText.setTextColor(res.getColor(R.color.mps_gray));
			mPluginIcon.setImageResource(R.drawable.menu_plugin_normal);
			mPluginText.setTextColor(res.getColor(R.color.mps_gray));
			mHuaWeiPluginIcon.setImageResource(R.drawable.menu_huawei_plugin_icon);
			mHuaWeiPluginText.setTextColor(res.getColor(R.color.mps_gray));
			mHuaWeiCourseLibIcon.setImageResource(R.drawable.menu_huawei_courselib_icon);
			mHuaWeiCourseLibText.setTextColor(res.getColor(R.color.mps_gray));
		}else if(NEWS_TAG.equals(tag)){
			mTaskIcon.setImageResource(R.drawable.menu_task_normal);
			mTaskText.setTextColor(res.getColor(R.color.mps_gray));
			mZhiliaoIcon.setBackgroundResource(R.drawable.menu_zhiliao_normal);
			mZhiliaoText.setTextColor(res.getColor(R.color.mps_gray));
			mHWZhiliaoIcon.setBackgroundResource(R.drawable.menu_zhiliao_normal);
			mHWZhiliaoText.setTextColor(res.getColor(R.color.mps_gray));
			mHistoryIcon.setBackgroundResource(R.drawable.menu_history_normal);
			mHistoryText.setTextColor(res.getColor(R.color.mps_gray));
			mNewsIcon.setBackgroundResource(R.drawable.menu_news_active);
			mNewsText.setTextColor(res.getColor(R.color.mps_blue));
			mBindClassIcon.setImageResource(R.drawable.menu_bind_class_normal);
			mBindClassText.setTextColor(res.getColor(R.color.mps_gray));
			mPluginIcon.setImageResource(R.drawable.menu_plugin_normal);
			mPluginText.setTextColor(res.getColor(R.color.mps_gray));
			mHuaWeiPluginIcon.setImageResource(R.drawable.menu_huawei_plugin_icon);
			mHuaWeiPluginText.setTextColor(res.getColor(R.color.mps_gray));
			mHuaWeiCourseLibIcon.setImageResource(R.drawable.menu_huawei_courselib_icon);
			mHuaWeiCourseLibText.setTextColor(res.getColor(R.color.mps_gray));
		}else if(BIND_CALSS_TAG.equals(tag)){
			mTaskIcon.setImageResource(R.drawable.menu_task_normal);
			mTaskText.setTextColor(res.getColor(R.color.mps_gray));
			mZhiliaoIcon.setBackgroundResource(R.drawable.menu_zhiliao_normal);
			mZhiliaoText.setTextColor(res.getColor(R.color.mps_gray));
			mHWZhiliaoIcon.setBackgroundResource(R.drawable.menu_zhiliao_normal);
			mHWZhiliaoText.setTextColor(res.getColor(R.color.mps_gray));
			mHistoryIcon.setBackgroundResource(R.drawable.menu_history_normal);
			mHistoryText.setTextColor(res.getColor(R.color.mps_gray));
			mNewsIcon.setBackgroundResource(R.drawable.menu_news_normal);
			mNewsText.setTextColor(res.getColor(R.color.mps_gray));
			mBindClassIcon.setImageResource(R.drawable.menu_bind_class_pressed);
			mBindClassText.setTextColor(res.getColor(R.color.mps_blue));
			mPluginIcon.setImageResource(R.drawable.menu_plugin_normal);
			mPluginText.setTextColor(res.getColor(R.color.mps_gray));
			mHuaWeiPluginIcon.setImageResource(R.drawable.menu_huawei_plugin_icon);
			mHuaWeiPluginText.setTextColor(res.getColor(R.color.mps_gray));
			mHuaWeiCourseLibIcon.setImageResource(R.drawable.menu_huawei_courselib_icon);
			mHuaWeiCourseLibText.setTextColor(res.getColor(R.color.mps_gray));
		}else if(PLUGIN_TAG.equals(tag)){
			mTaskIcon.setImageResource(R.drawable.menu_task_normal);
			mTaskText.setTextColor(res.getColor(R.color.mps_gray));
			mZhiliaoIcon.setBackgroundResource(R.drawable.menu_zhiliao_normal);
			mZhiliaoText.setTextColor(res.getColor(R.color.mps_gray));
			mHWZhiliaoIcon.setBackgroundResource(R.drawable.menu_zhiliao_normal);
			mHWZhiliaoText.setTextColor(res.getColor(R.color.mps_gray));
			mHistoryIcon.setBackgroundResource(R.drawable.menu_history_normal);
			mHistoryText.setTextColor(res.getColor(R.color.mps_gray));
			mNewsIcon.setBackgroundResource(R.drawable.menu_news_normal);
			mNewsText.setTextColor(res.getColor(R.color.mps_gray));
			mBindClassIcon.setImageResource(R.drawable.menu_bind_class_normal);
			mBindClassText.setTextColor(res.getColor(R.color.mps_gray));
			mPluginIcon.setImageResource(R.drawable.menu_plugin_normal);
			mPluginText.setTextColor(res.getColor(R.color.mps_blue));
			mHuaWeiPluginIcon.setImageResource(R.drawable.menu_huawei_plugin_icon);
			mHuaWeiPluginText.setTextColor(res.getColor(R.color.mps_gray));
			mHuaWeiCourseLibIcon.setImageResource(R.drawable.menu_huawei_courselib_icon);
			mHuaWeiCourseLibText.setTextColor(res.getColor(R.color.mps_gray));
		}else if(HUAWEI_PLUGIN_TAG.equals(tag)){
			mTaskIcon.setImageResource(R.drawable.menu_task_normal);
			mTaskText.setTextColor(res.getColor(R.color.mps_gray));
			mZhiliaoIcon.setBackgroundResource(R.drawable.menu_zhiliao_normal);
			mZhiliaoText.setTextColor(res.getColor(R.color.mps_gray));
			mHWZhiliaoIcon.setBackgroundResource(R.drawable.menu_zhiliao_normal);
			mHWZhiliaoText.setTextColor(res.getColor(R.color.mps_gray));
			mHistoryIcon.setBackgroundResource(R.drawable.menu_history_normal);
			mHistoryText.setTextColor(res.getColor(R.color.mps_gray));
			mNewsIcon.setBackgroundResource(R.drawable.menu_news_normal);
			mNewsText.setTextColor(res.getColor(R.color.mps_gray));
			mBindClassIcon.setImageResource(R.drawable.menu_bind_class_normal);
			mBindClassText.setTextColor(res.getColor(R.color.mps_gray));
			mPluginIcon.setImageResource(R.drawable.menu_plugin_normal);
			mPluginText.setTextColor(res.getColor(R.color.mps_gray));
			mHuaWeiPluginIcon.setImageResource(R.drawable.menu_huawei_plugin_pressed);
			mHuaWeiPluginText.setTextColor(res.getColor(R.color.mps_blue));
			mHuaWeiCourseLibIcon.setImageResource(R.drawable.menu_huawei_courselib_icon);
			mHuaWeiCourseLibText.setTextColor(res.getColor(R.color.mps_gray));
		}else if(HUAWEI_COURSE_LIB.equals(tag)){
			mTaskIcon.setImageResource(R.drawable.menu_task_normal);
			mTaskText.setTextColor(res.getColor(R.color.mps_gray));
			mZhiliaoIcon.setBackgroundResource(R.drawable.menu_zhiliao_normal);
			mZhiliaoText.setTextColor(res.getColor(R.color.mps_gray));
			mHWZhiliaoIcon.setBackgroundResource(R.drawable.menu_zhiliao_normal);
			mHWZhiliaoText.setTextColor(res.getColor(R.color.mps_gray));
			mHistoryIcon.setBackgroundResource(R.drawable.menu_history_normal);
			mHistoryText.setTextColor(res.getColor(R.color.mps_gray));
			mNewsIcon.setBackgroundResource(R.drawable.menu_news_normal);
			mNewsText.setTextColor(res.getColor(R.color.mps_gray));
			mBindClassIcon.setImageResource(R.drawable.menu_bind_class_normal);
			mBindClassText.setTextColor(res.getColor(R.color.mps_gray));
			mPluginIcon.setImageResource(R.drawable.menu_plugin_normal);
			mPluginText.setTextColor(res.getColor(R.color.mps_gray));
			mHuaWeiPluginIcon.setImageResource(R.drawable.menu_huawei_plugin_icon);
			mHuaWeiPluginText.setTextColor(res.getColor(R.color.mps_gray));
			mHuaWeiCourseLibIcon.setImageResource(R.drawable.menu_huawei_courselib_active);
			mHuaWeiCourseLibText.setTextColor(res.getColor(R.color.mps_blue));
		}
	}

	@Override
	public void onTaskCountChanged(int count) {
		// Shows the count as decimal text exactly as received, with no upper cap or clamping.
		mTaskCount.setText(""+ count);
	}

	@Override
	public void changeMenuTab(String tag) {
		// Only these five tags are acted on; any other tag, including the plugin, course library
		// and task category tags, is ignored and nothing is hidden or repainted.
		if(!GeneralTools.isEmpty(tag)
				&& (TASK_TAG.equals(tag)
				|| ZHILIAO_TAG.equals(tag)
				|| HISTORY_TAG.equals(tag)
				|| NEWS_TAG.equals(tag)
				|| BIND_CALSS_TAG.equals(tag)
				)){
			//移除以前的Fragment
			FragmentManager fm = getActivity().getSupportFragmentManager();
			// Hides the current content in its own committed transaction, the same way onClick
			// does, before the rows are repainted.
			FragmentTransaction transaction = fm.beginTransaction();
			Fragment currentFragment = fm.findFragmentByTag(CURRENT_TAG);
			if(currentFragment != null){
				transaction.hide(currentFragment);
			}
			transaction.commit();
			//切换当前载体
			changeStatus(tag);
			//切换Fragment
			Fragment fragment = fm.findFragmentByTag(tag);
			// Creates the fragment only when none is held under the tag; given the guard above,
			// the final else is reached only for NEWS_TAG.
			if(fragment == null){
				if(TASK_TAG.equals(tag)) fragment = new TaskFragment();
				else if(ZHILIAO_TAG.equals(tag)) fragment = new ZhiLiaoFragment();
				else if(HISTORY_TAG.equals(tag)) fragment = new LearnRecordFragment();
				else if(BIND_CALSS_TAG.equals(tag)) fragment = new HuaWeiBindClassFragment();
				else fragment = new MPSNewsFragment();
			}
			if(fragment != null){
				// Records the new tag before switching so later taps and calls hide this fragment.
				CURRENT_TAG = tag;
				switchFragment(fragment,tag);
			}
		}
	}

	/**
	 * 是否显示右边
	 * @param tag
	 * @return
	 */
	private boolean showRightMenu(String tag) {
		// Returns false for TEIFragment.TAG and for the listed page tags, follows
		// AppConfig.hasPlanPermission for the two task tags, and returns true for any other tag.
		// For example, TASK_TAG with the permission gives true and mode 2, while MIDH_TEI_TAG
		// falls through to the final else and also gives true.
		boolean result = false;
		if(TEIFragment.TAG.equals(tag)){
			result = false;
		}else if(TASK_TAG.equals(tag) || YIXIN_TaskCategoryFragment.TAG.equals(tag)){
			if(AppConfig.hasPlanPermission())
				result = true;
			else
				result = false;
		}else if(ZhiLiaoFragment.TAG.equals(tag) || LearnRecordFragment.TAG.equals(tag)
				|| NEWS_TAG.equals(tag)|| HuaWeiBindClassFragment.TAG.equals(tag)
				|| FORNET_PluginFragment.TAG.equals(tag) || HUAWEI_PluginFragment.TAG.equals(tag)
				|| HUAWEI_CourseLibFragment.TAG.equals(tag) || HUAWEI_CourseLibHistory.TAG.equals(tag)){
			result = false;
		}else{
			result = true;
		}
		return result;
	}

	@Override
	public void onLogout() {
		// Finishes the host only when it is MPSMainPager; with any other host a logout event
		// leaves the screen open.
		if(getActivity() != null && getActivity() instanceof MPSMainPager){
			MPSMainPager mps = (MPSMainPager)getActivity();
			mps.finish();
		}
	}

	@Override
	public void changerHead(String iconUrl) {
		// Reuses setUserHeader, so an empty URL falls back to the placeholder built from the name
		// read in initViews.
		setUserHeader(iconUrl);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        // Leaves the static proxy so events stop reaching this instance after destruction; without
        // this the proxy would keep calling into a destroyed fragment.
        listeners.removeListener(this);
	}
}
