/*
 * Builds the metro-style home screen: it inflates a tile layout, fills it with the stored user
 * name, avatar and credit, and sends tile taps to other screens through the hosting MPSMainPager.
 * For each fragment tile, onClick looks up the old fragment by tag and either reuses it or removes
 * it and creates a new one. It sets TaskFragment.currentType for the task variants, enables or
 * disables the sliding menu, and then calls switchContent. Volley requests refresh the credit on
 * every resume and the ongoing task count on creation and on count-change events; an
 * "update_slider" broadcast also updates the count and the new-item dots. The microphone tile
 * drives the VoiceRecognizer singleton, which writes recognized words into the search field.
 * onActivityCreated must run before onResume, since it builds the request helper and views the
 * requests use; onDestroy cancels requests, leaves the shared listener proxy and unregisters the
 * receiver.
 */
package com.android.galnotec.phone.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikoomlp.phone.MyMessageCenterActivity;
import com.android.gikoomlp.phone.view.MetroEdit;
import com.android.galnotec.phone.view.ZhiLiaoSearchWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.gikoomlp.phone.fragment.LearnRecordFragment;
import com.android.gikoomlp.phone.fragment.TaskFragment;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnChangeHeadListener;
import com.ralrano.listeners.OnLogoutListener;
import com.ralrano.listeners.OnTaskCountChangeListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.fragments.MIDH_TEIFragment;
import com.ralrano.ui.MPSMainPager;
import com.ralrano.ui.fragments.MPSMenuFragment;
import com.ralrano.ui.fragments.MPSNewsFragment;
import com.ralrano.ui.fragments.TEIFragment;
import com.qq.wx.voice.recognizer.VoiceRecognizer;
import com.qq.wx.voice.recognizer.VoiceRecognizerListener;
import com.qq.wx.voice.recognizer.VoiceRecognizerResult;
import com.qq.wx.voice.recognizer.VoiceRecordState;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.RoundedImageView;

import java.util.Locale;

import org.json.JSONObject;

/**
 * metro风格 [默认主题]
 */
public class MetroDefaultFragment extends Fragment implements View.OnClickListener,
		OnTaskCountChangeListener, VoiceRecognizerListener, OnLogoutListener,
		OnChangeHeadListener {
	/**
	 * Both the plain and the MIDH news tiles look up this tag, so they share one news fragment
	 * instance.
	 */
	private static final String NEWS_TAG = "MPSNewsFragment";
	/**
	 * Passed to VoiceRecognizer.init on every microphone tap.
	 */
	private final static String screKey = "YOUR_VOICE_RECOGNIZER_KEY";
	/**
	 * Simple name of MPSMenuFragment; it is handed to the VolleyRequestHelper in
	 * onActivityCreated.
	 */
	public final static String TAG = MPSMenuFragment.class.getSimpleName();
	private static final String TEI_TAG = TEIFragment.TAG;
	private static final String MIDH_TEI_TAG = MIDH_TEIFragment.TAG;
	/**
	 * Static and shared by all instances of this fragment, built for the three listener interfaces
	 * this class implements; each instance adds itself in onActivityCreated and removes itself in
	 * onDestroy.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(
			OnTaskCountChangeListener.class, OnLogoutListener.class,
			OnChangeHeadListener.class);
	private static final String TASK_TAG = TaskFragment.TAG;
	/**
	 * Each TaskFragment variant gets its own tag (base tag plus a suffix), so the variants can be
	 * removed and replaced separately; onClick checks these six tags to decide whether the sliding
	 * menu may open.
	 */
	private static final String COURSE_TAG = TaskFragment.TAG + "_course";
	private static final String NOTICE_TAG = TaskFragment.TAG + "_notice";
	private static final String EXAM_TAG = TaskFragment.TAG + "_exam";
	private static final String COMMENT_TAG = TaskFragment.TAG + "_comment";
	private static final String SIGN_TAG = TaskFragment.TAG + "_sign";
	private static final String RECORD_TAG = LearnRecordFragment.TAG;
	private TextView mUsername;
	private TextView mTei;
	private ImageView mLoading;
	private RoundedImageView mUserHeader;
	private TextView mDefaultHeader;
	private LinearLayout mTaskView;
	private LinearLayout mHistoryView;
	private LinearLayout mSearchNormalView;
	private Button mSearchMicrophone;
	private Button mSearchGo;
	private MetroEdit mSearchInput;
	private LinearLayout mSearchSelectView;
	private LinearLayout mNewsView;
	private TextView newsLableTv;
	private LinearLayout mZhiliaoView;
	private LinearLayout mOfflineView;
	private LinearLayout mNoteView;
	private LinearLayout mChatView;
	private LinearLayout mCourseView;
	private LinearLayout mCommentView;
	/**
	 * Created in onActivityCreated and used by both requests; pending requests are cancelled in
	 * onDestroy.
	 */
	private VolleyRequestHelper mRequestHelper;
	/**
	 * Holds the real name if it is non-empty, otherwise the account name. setUserHeader reads its
	 * first character, so it must be set before setUserHeader runs.
	 */
	private String mShowName;
	private TextView mTaskDes;
	private View mainLayout;
	private ZhiLiaoSearchWindow searchWindow;
	private ImageView mExamNewDot;
	private ImageView mNoticNewDot;
	private ImageView mApplyNewDot;
	private UpdateSliderReceiver sliderReceiver;
	private ImageView mCourseNewDot;

	/**
	 * Return code of VoiceRecognizer.init; startVoiceRecognizer treats 0 as success and any other
	 * value as failure.
	 */
	private int mInitSucc = 0;
	private ImageView mAudioStatuIcon;
	private TextView mAudioStatuText;
	private MPSAlert1BDialog mRecordDialog;
	private LinearLayout mSearchNormalView_Midh;
	private LinearLayout mNewsView_Midh;
	private LinearLayout mMicrosell_Midh;
	private LinearLayout mZhiliaoView_Midh;
	private LinearLayout mSquareView_Midh;// 企业广场
	private LayoutInflater inflater;
	private View searchContentView;

	/**
	 * Loaded from R.anim.rotate in initViews; it spins on mLoading while the credit request is
	 * pending.
	 */
	protected Animation mAnimation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.metro_default_ui, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onResume runs after this point, so HttpActions always finds the helper ready.
		mRequestHelper = new VolleyRequestHelper(this.getActivity(), TAG);
		initViews();
		listeners.addListener(this);

		((MPSMainPager) getActivity()).getSlidingMenu().setSlidingEnabled(false);

		// The task count is fetched once here; later refreshes come from onTaskCountChanged or the
		// update_slider broadcast.
		getAllTaskCount();
	}

	@Override
	public void onDestroy() {
		// Pending requests are cancelled first, because their callbacks write to this fragment's
		// views.
		mRequestHelper.cancelRequest();

		super.onDestroy();
		// Removed so the static proxy no longer holds this destroyed instance.
		listeners.removeListener(this);
		// The receiver is null unless initViews has run and registered it.
		if (sliderReceiver != null) {
			getActivity().unregisterReceiver(sliderReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The credit is requested again on every resume, so returning from another screen shows a
		// fresh value.
		this.HttpActions();
	}

	void initViews() {
		// Registered on the activity; onDestroy unregisters it from the same activity.
		this.registerUpdateSliderReceiver();
		// One dialog is built here and reused for every recording. Its only button dismisses the
		// dialog and cancels the shared recognizer.
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
				getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.record_recording);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_cancel,
				new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						VoiceRecognizer.shareInstance().cancel();
					}
				});
		mRecordDialog = builder.create();

		// Anchor view for the search popup in showSearchResults.
		mainLayout = getView().findViewById(R.id.metro_parent_layout);
		mTei = (TextView) getView().findViewById(R.id.metro_tei);
		mLoading = (ImageView) getView()
				.findViewById(R.id.metro_credit_loading);
		mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
		mUserHeader = (RoundedImageView) getView().findViewById(
				R.id.metro_user_header);
		mDefaultHeader = (TextView) getView().findViewById(
				R.id.metro_default_header);
		mUsername = (TextView) getView().findViewById(R.id.metro_user_nickname);
		mTaskView = (LinearLayout) getView().findViewById(R.id.metro_task_ll);
		mTaskDes = (TextView) getView().findViewById(R.id.metro_task_des);
		mHistoryView = (LinearLayout) getView().findViewById(
				R.id.metro_history_ll);
		mSearchNormalView = (LinearLayout) getView().findViewById(
				R.id.metro_search_normal_ll);
		mSearchSelectView = (LinearLayout) getView().findViewById(
				R.id.metro_search_select_ll);

		mNewsView = (LinearLayout) getView().findViewById(R.id.metro_news_ll);
		newsLableTv = (TextView) getView().findViewById(R.id.news_lable_tv);
		mZhiliaoView = (LinearLayout) getView()
				.findViewById(R.id.metro_zhiliao_ll);

		mSearchInput = (MetroEdit) getView().findViewById(
				R.id.metro_search_input);
		mSearchMicrophone = (Button) getView().findViewById(
				R.id.metro_search_microphone);
		mSearchGo = (Button) getView().findViewById(R.id.metro_search_go);
		mOfflineView = (LinearLayout) getView().findViewById(
				R.id.metro_offline_ll);
		mNoteView = (LinearLayout) getView().findViewById(R.id.metro_note_ll);
		mChatView = (LinearLayout) getView().findViewById(R.id.metro_chat_ll);
		mCourseView = (LinearLayout) getView()
				.findViewById(R.id.metro_course_ll);
		mCommentView = (LinearLayout) getView().findViewById(
				R.id.metro_comment_ll);

		mExamNewDot = (ImageView) getView().findViewById(R.id.exam_new_dot);
		mNoticNewDot = (ImageView) getView().findViewById(R.id.notice_new_dot);
		mApplyNewDot = (ImageView) getView().findViewById(R.id.sign_new_dot);
		mCourseNewDot = (ImageView) getView().findViewById(R.id.course_new_dot);
		mSearchNormalView_Midh = (LinearLayout) getView().findViewById(
				R.id.metro_search_normal_ll_midh);
		mNewsView_Midh = (LinearLayout) getView().findViewById(
				R.id.metro_news_ll_midh);
		mMicrosell_Midh = (LinearLayout) getView().findViewById(
				R.id.metro_microsell_ll_midh);
		mZhiliaoView_Midh = (LinearLayout) getView().findViewById(
				R.id.metro_zhiliao_ll_midh);
		mSquareView_Midh = (LinearLayout) getView().findViewById(
				R.id.metro_square_ll);
		// The search bar with the _midh id is shown in the MIDH package and the plain one
		// otherwise.
		boolean isMidh = AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE);
		mSearchNormalView_Midh.setVisibility(isMidh ? View.VISIBLE : View.GONE);
		mSearchNormalView.setVisibility(isMidh ? View.GONE : View.VISIBLE);

		// Besides the search bar, the MIDH package hides the comment tile, relabels the news tile
		// and shows the square tile.
		if (AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)) {
			mCommentView.setVisibility(View.GONE);
			newsLableTv.setText(ralrano.core.R.string.midh_easyring);
			mSquareView_Midh.setVisibility(View.VISIBLE);
		}

		String realname = Preferences.getString("real_name", "");
		String accountName = Preferences.getString("account_name", "");
		// Example: real_name "" and account_name "bob" give "bob".
		mShowName = !GeneralTools.isEmpty(realname) ? realname : accountName;
		mUsername.setText(mShowName);

		String headUrl = Preferences.getString("icon", "");
		this.setUserHeader(headUrl);

		String tei = Preferences.getString("tei", "");
		mTei.setText(tei);

		// The tag drives the Go button: 0 makes onClick toggle the search bar, and 1 makes it run
		// a search.
		mSearchGo.setTag(0);

		// The stored credit and a task count of "0" are shown until the requests answer.
		mTei.setText(String.format(getResources().getString(ralrano.core.R.string.metro_tei),
				Preferences.getString("tei", "0")));
		mTaskDes.setText(String.format(
				getResources().getString(ralrano.core.R.string.metro_task_des), "0"));

		// Keeps the Go button's label and tag in step with the input: remove true sets the cancel
		// label and tag 0, and false sets "Go" and tag 1.
		this.mSearchInput.setOnRemoveListener(new MetroEdit.OnRemoveListener() {

			@Override
			public void onRemove(boolean remove) {
				if (remove) {
					MetroDefaultFragment.this.mSearchGo
							.setText(ralrano.core.R.string.dialog_btn_cancel);
					MetroDefaultFragment.this.mSearchGo.setTag(0);
				} else {
					MetroDefaultFragment.this.mSearchGo.setText("Go");
					MetroDefaultFragment.this.mSearchGo.setTag(1);
				}
			}
		});

		// Set the metro_item click listener
		mUserHeader.setOnClickListener(this);
		mDefaultHeader.setOnClickListener(this);
		mTaskView.setOnClickListener(this);
		mHistoryView.setOnClickListener(this);
		mNewsView.setOnClickListener(this);
		mZhiliaoView.setOnClickListener(this);
		mOfflineView.setOnClickListener(this);
		mNoteView.setOnClickListener(this);
		mChatView.setOnClickListener(this);
		mCourseView.setOnClickListener(this);
		mCommentView.setOnClickListener(this);
		mSearchMicrophone.setOnClickListener(this);
		mSearchGo.setOnClickListener(this);

		mNewsView_Midh.setOnClickListener(this);
		mMicrosell_Midh.setOnClickListener(this);
		mZhiliaoView_Midh.setOnClickListener(this);
		mSquareView_Midh.setOnClickListener(this);

	}

	/**
	 * Called from initViews and from changerHead. A non-empty URL shows the rounded image, using
	 * the default icon for all three placeholder states. An empty URL shows a text avatar made
	 * from the uppercased first character of mShowName, so "bob" becomes "B".
	 */
	private void setUserHeader(String headUrl) {
		if (!GeneralTools.isEmpty(headUrl)) {
			mUserHeader.setVisibility(View.VISIBLE);
			mDefaultHeader.setVisibility(View.GONE);
			MPSImageLoader.showHttpImage(headUrl, mUserHeader,
					R.drawable.user_default_icon,
					R.drawable.user_default_icon,
					R.drawable.user_default_icon);
		} else {
			mUserHeader.setVisibility(View.GONE);
			mDefaultHeader.setVisibility(View.VISIBLE);
			mDefaultHeader.setText(("" + mShowName.charAt(0)).toUpperCase(Locale
					.getDefault()));
		}
	}

	/**
	 * The filter admits only the "update_slider" action.
	 */
	private void registerUpdateSliderReceiver() {
		sliderReceiver = new UpdateSliderReceiver();
		IntentFilter updateSliderFilter = new IntentFilter();
		updateSliderFilter.addAction("update_slider");
		getActivity().registerReceiver(sliderReceiver, updateSliderFilter);
	}

	/**
	 * Sets the task description from the "fresh_num" int extra. A true flag hides its matching
	 * dot; a false flag leaves the dot as it is.
	 */
	private class UpdateSliderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("update_slider")) {
				Bundle bundle = intent.getExtras();
				// Bundle.getInt returns 0 when "fresh_num" is absent. Example: fresh_num 5 is
				// formatted into metro_task_des as "5".
				mTaskDes.setText(String.format(getResources().getString(ralrano.core.R.string.metro_task_des), "" + bundle.getInt("fresh_num")));
				boolean ifHasApply = bundle.getBoolean("if_has_apply");
				boolean ifHasExam = bundle.getBoolean("if_has_exam");
				boolean ifHasNotice = bundle.getBoolean("if_has_notice");
				boolean ifHasCourse = bundle.getBoolean("if_has_course");
				if(ifHasApply) {
					mApplyNewDot.setVisibility(View.INVISIBLE);
				}
				if(ifHasExam) {
					mExamNewDot.setVisibility(View.INVISIBLE);
				}
				if(ifHasNotice) {
					mNoticNewDot.setVisibility(View.INVISIBLE);
				}
				if(ifHasCourse) {
					mCourseNewDot.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Taps fall into two groups. Fragment tiles set both tag and fragment and end in
	 * switchFragment. In-place actions (search toggle, square activity, microphone, Go, external
	 * app) leave fragment null, so no switch happens; the sliding-menu update below still runs for
	 * every tap.
	 */
	public void onClick(View v) {

		// A tap can arrive after the fragment has been detached; without an activity there is no
		// fragment manager or host.
		if (getActivity() == null) {
			return;
		}

		FragmentManager fm = getActivity().getSupportFragmentManager();

		Fragment fragment = null;
		String tag = null;

		// The header opens a TEI screen, MIDH or plain by package; any old instance is removed so
		// a fresh one is shown.
		if (v == mUserHeader || v == mDefaultHeader) {
			// 如果是企业版则点击头像跳转到自有内容TEI
			if (AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())) {
				tag = MIDH_TEI_TAG;
				fragment = fm.findFragmentByTag(MIDH_TEI_TAG);

				// Remove
				removeFragment(fragment);

				fragment = new MIDH_TEIFragment();
			} else {
				tag = TEI_TAG;
				fragment = fm.findFragmentByTag(TEI_TAG);

				// Remove
				this.removeFragment(fragment);

				fragment = new TEIFragment();
			}

		} else if (v == mTaskView) {
			tag = TASK_TAG;
			fragment = fm.findFragmentByTag(TASK_TAG);

			// Remove
			this.removeFragment(fragment);

			fragment = new TaskFragment();
			// The variant is passed through the static field, which is set here before
			// switchFragment runs at the end of onClick.
			TaskFragment.currentType = "all";

		} else if (v == mHistoryView) {
			tag = RECORD_TAG;
			fragment = fm.findFragmentByTag(RECORD_TAG);

			// History and news reuse the fragment already under their tag and create one only when
			// none exists.
			if (fragment == null) {
				fragment = new LearnRecordFragment();
			}

		} else if (v == mNewsView) {
			tag = NEWS_TAG;
			fragment = fm.findFragmentByTag(NEWS_TAG);

			if (fragment == null) {
				fragment = new MPSNewsFragment();
			}

		} else if (v == mZhiliaoView || v == mZhiliaoView_Midh) {
			this.toggleSearchView();
		}
		// 企业版广场跳转到 企业广场
		else if (v == mSquareView_Midh) {
			
			Intent intent = new Intent(getActivity(), MyMessageCenterActivity.class);
			startActivity(intent);
		}

		else if (v == mOfflineView) {
			tag = SIGN_TAG;
			fragment = fm.findFragmentByTag(SIGN_TAG);

			// Remove
			this.removeFragment(fragment);

			fragment = new TaskFragment();
			TaskFragment.currentType = "applysystem";

		} else if (v == mNoteView) {
			tag = EXAM_TAG;
			fragment = fm.findFragmentByTag(EXAM_TAG);

			// Remove
			this.removeFragment(fragment);

			fragment = new TaskFragment();
			TaskFragment.currentType = "exam";

		} else if (v == mChatView) {
			tag = NOTICE_TAG;
			fragment = fm.findFragmentByTag(NOTICE_TAG);

			// Remove
			this.removeFragment(fragment);

			fragment = new TaskFragment();
			TaskFragment.currentType = "notice";
		} else if (v == mCourseView) {
			tag = COURSE_TAG;
			fragment = fm.findFragmentByTag(COURSE_TAG);

			// Remove
			this.removeFragment(fragment);

			fragment = new TaskFragment();
			TaskFragment.currentType = "course";

		} else if (v == mSearchMicrophone) {
			// 防止重复点击
			if (mRecordDialog.isShowing()) {
				return;
			}

			// Start voice recognizer
			this.startVoiceRecognizer();

			mRecordDialog.show();

		} else if (v == mSearchGo) {
			// The Integer tag comes from initViews or the input's remove listener; 0 toggles the
			// search bar, and anything else searches.
			int searchTag = (Integer) v.getTag();

			if (searchTag == 0) {
				this.toggleSearchView();
			} else {
				this.showSearchResults();
			}
		}
		// 馆长版
		else if (v == mNewsView_Midh) {
			tag = NEWS_TAG;
			fragment = fm.findFragmentByTag(NEWS_TAG);

			if (fragment == null) {
				fragment = new MPSNewsFragment();
			}
		} else if (v == mMicrosell_Midh) {
			// 微营销
			PackageManager packageManager = getActivity()
					.getPackageManager();
			// getLaunchIntentForPackage returns null when the package is not installed. Any
			// exception from startActivity is turned into a short toast.
			Intent intent = packageManager
					.getLaunchIntentForPackage("cn.infocell.android.cms.lenovommp");
			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getActivity(), "你还没有安装微营销", Toast.LENGTH_SHORT)
						.show();
			}
		}

		else if (v == mCommentView) {
			tag = COMMENT_TAG;
			fragment = fm.findFragmentByTag(COMMENT_TAG);

			// Remove
			this.removeFragment(fragment);

			fragment = new TaskFragment();
			TaskFragment.currentType = "comment";

		}

		// Sliding is enabled only for the six TaskFragment tags and only with plan permission.
		// Every other tap disables it, including taps that switch nothing.
		MPSMainPager mps = (MPSMainPager) getActivity();
		if (COURSE_TAG.equals(tag) || NOTICE_TAG.equals(tag)
				|| EXAM_TAG.equals(tag) || TASK_TAG.equals(tag)
				|| COMMENT_TAG.equals(tag) || SIGN_TAG.equals(tag)) {
			if (AppConfig.hasPlanPermission()) {
				mps.getSlidingMenu().setSlidingEnabled(true);
			} else {
				mps.getSlidingMenu().setSlidingEnabled(false);
			}
		} else {
			mps.getSlidingMenu().setSlidingEnabled(false);
		}
		// A null fragment means the tap was handled in place.
		if (fragment != null)
			this.switchFragment(fragment, tag);

	}

	/**
	 * Commits a separate transaction per call; a null fragment, meaning nothing exists under that
	 * tag yet, does nothing.
	 */
	private void removeFragment(Fragment frg) {
		if (frg != null) {
			FragmentTransaction tr = getActivity().getSupportFragmentManager()
					.beginTransaction();
			tr.remove(frg);
			tr.commit();
		}
	}

	/**
	 * Hands the fragment to MPSMainPager.switchContent; it does nothing when detached or when
	 * hosted by another activity type.
	 */
	private void switchFragment(Fragment fragment, String tag) {
		if (getActivity() == null) {
			return;
		}

		if (getActivity() instanceof MPSMainPager) {
			MPSMainPager mps = (MPSMainPager) getActivity();
			mps.switchContent(fragment, tag);
		}
	}

	/**
	 * Flips the package's normal search bar and the select view independently: GONE becomes
	 * VISIBLE, and anything else becomes GONE. Example: normal VISIBLE and select GONE become
	 * normal GONE and select VISIBLE.
	 */
	private void toggleSearchView() {
		// 企业版的切换
		if (AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)) {
			int normalVisiblable = mSearchNormalView_Midh.getVisibility();
			int selectVisiblable = mSearchSelectView.getVisibility();

			mSearchNormalView_Midh
					.setVisibility(normalVisiblable == View.GONE ? View.VISIBLE
							: View.GONE);
			mSearchSelectView
					.setVisibility(selectVisiblable == View.GONE ? View.VISIBLE
							: View.GONE);
		} else {
			int normalVisiblable = mSearchNormalView.getVisibility();
			int selectVisiblable = mSearchSelectView.getVisibility();

			mSearchNormalView
					.setVisibility(normalVisiblable == View.GONE ? View.VISIBLE
							: View.GONE);
			mSearchSelectView
					.setVisibility(selectVisiblable == View.GONE ? View.VISIBLE
							: View.GONE);
		}

	}

	/**
	 * Each call inflates a new layout and builds a new popup. The query is the trimmed input text,
	 * and the popup is shown over mainLayout.
	 */
	private void showSearchResults() {
		inflater = LayoutInflater.from(getActivity());
		searchContentView = inflater.inflate(R.layout.zhi_liao_search_main,
				null);
		searchWindow = new ZhiLiaoSearchWindow(getActivity(), searchContentView,
				-1, -1, true, false, null);
		searchWindow.goSearch(mSearchInput.getText().toString().trim());
		searchWindow.show(mainLayout);
	}

	/**
	 * Hides the credit and spins the loader, then sends a GET to host + "user/account/flat/" +
	 * ue_id + "/"; ue_id "42" gives ".../user/account/flat/42/". Both callbacks restore the loader
	 * and credit views, so the spinner stops on success or error.
	 */
	private void HttpActions() {
		mLoading.setVisibility(View.VISIBLE);
		mTei.setVisibility(View.GONE);
		mLoading.startAnimation(mAnimation);
		String ue_id = Preferences.getString("ue_id", "");
		String url = AppConfig.getHost() + "user/account/flat/" + ue_id + "/";
		mRequestHelper.getJSONObject4Get(url, 3 * 60 * 1000, true,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						mLoading.setVisibility(View.GONE);
						mTei.setVisibility(View.VISIBLE);
						mLoading.clearAnimation();
						if (json != null) {
							JSONObject jsonObj = json;
							// optString returns "" when total_credit is absent. The value is saved
							// under "tei", which initViews shows on the next creation.
							String teiCount = jsonObj.optString("total_credit");
							Preferences.putString("tei", teiCount);
							mTei.setText(teiCount);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mLoading.setVisibility(View.GONE);
						mTei.setVisibility(View.VISIBLE);
						mLoading.clearAnimation();
					}
				});
	}

	/**
	 * A logout event from the shared proxy finishes the host activity when it is an MPSMainPager.
	 */
	@Override
	public void onLogout() {
		if (getActivity() == null) {
			return;
		}

		if (getActivity() instanceof MPSMainPager) {
			MPSMainPager mps = (MPSMainPager) getActivity();
			mps.finish();
		}
	}

	@Override
	public void onTaskCountChanged(int count) {
		getAllTaskCount();
	}

	/**
	 * Requests the ongoing-plan count and formats it into metro_task_des. optInt gives 0 when
	 * "count" is absent. No error listener is passed here.
	 */
	private void getAllTaskCount() {
		String url = AppConfig.getHost() +
				"notification/learner/usertask/ongoing-plan/?count=1";
		mRequestHelper.getJSONObject4Get(url, 3 * 60 * 1000, true,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						if (json != null) {
							JSONObject jsonObj = json;
							int count = jsonObj.optInt("count");

							mTaskDes
									.setText(String.format(getResources()
											.getString(ralrano.core.R.string.metro_task_des),
											count));

						}

					}
				}, null);
	}

	/**
	 * Sets a 1500 silence time and this fragment as listener before init. start is called only
	 * when init returns 0. Each failure is written to the status views when both exist and is
	 * otherwise shown as a toast.
	 */
	private void startVoiceRecognizer() {// 开始录音
		VoiceRecognizer.shareInstance().setSilentTime(1500);
		VoiceRecognizer.shareInstance().setListener(this);
		mInitSucc = VoiceRecognizer.shareInstance().init(this.getActivity(),
				screKey);

		if (mInitSucc != 0) {
			if (mAudioStatuIcon != null && mAudioStatuText != null) {
				mAudioStatuIcon.setImageResource(R.drawable.audio_record_light1);
				mAudioStatuText.setText(ralrano.core.R.string.record_init_failed);
			} else {
				GeneralTools.showToast(getActivity(), ralrano.core.R.string.record_init_failed);
			}
		} else {
			if (VoiceRecognizer.shareInstance().start() != 0) {
				if (mAudioStatuIcon != null && mAudioStatuText != null) {
					mAudioStatuIcon.setImageResource(R.drawable.audio_record_light1);
					mAudioStatuText.setText(ralrano.core.R.string.record_start_failed);
				} else {
					GeneralTools.showToast(getActivity(), ralrano.core.R.string.record_start_failed);
				}
			}
		}
	}

	@Override
	public void onGetError(int errorCode) {
	}

	/**
	 * Joins the recognized words with spaces removed, putting CRLF before each word and at the
	 * end. Example: words "a b" and "c" give "\r\nab\r\nc\r\n". A null result or null word list
	 * clears the input. The recognizer is stopped afterwards.
	 */
	@Override
	public void onGetResult(VoiceRecognizerResult result) {
		String mRecognizerResult = "";
		if (result != null) {
			if (result.words != null) {
				int n = result.words.size();
				StringBuilder results = new StringBuilder();
				for (int i = 0; i < n; i++) {
					VoiceRecognizerResult.Word word = (VoiceRecognizerResult.Word) result.words.get(i);
					if (word != null && word.text != null) {
						results.append("\r\n");
						results.append(word.text.replace(" ", ""));
					}
				}
				results.append("\r\n");
				mRecognizerResult = results.toString();
			}
		}
		mSearchInput.setText(mRecognizerResult);
		VoiceRecognizer.shareInstance().stop();
	}

	@Override
	public void onGetVoiceRecordState(VoiceRecordState status) {
		// Only Complete dismisses the recording dialog, and only Canceled stops the recognizer;
		// the other states just show a toast.
		if (status == VoiceRecordState.Start) {// 正在录音
			GeneralTools.showToast(getActivity(), ralrano.core.R.string.record_recording);
		} else if (status == VoiceRecordState.Complete) {// 录音完成，正在分析
			GeneralTools.showToast(getActivity(), ralrano.core.R.string.record_analysis);
			mRecordDialog.dismiss();
		} else if (status == VoiceRecordState.Canceling) {// 正在取消
			GeneralTools.showToast(getActivity(), ralrano.core.R.string.record_cancel);
		} else if (status == VoiceRecordState.Canceled) {// 录音已取消
			VoiceRecognizer.shareInstance().stop();
		}
	}

	@Override
	public void onVolumeChanged(int volume) {
	}

	@Override
	public void changerHead(String iconUrl) {
		this.setUserHeader(iconUrl);
	}
}
