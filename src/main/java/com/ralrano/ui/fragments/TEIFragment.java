/*
 * Shows the user's "tei" value and two rank positions, fetched from AppHttpUrls.URL_TEI plus the
 * stored "ue_id", and animates two bars and two markers toward those ranks. The response callback
 * stores the values in fields and posts messages to the handler: INIT_TRAN and OTHER_DATA at once
 * and INIT_SCAL 120 ms later, so they are handled in that order on the handler's thread. initUI
 * must run before initData because the handler uses the views it looks up. The head image comes
 * from the stored "icon" preference once data arrives and from changerHead when the
 * OnChangeHeadListener proxy reports a new URL. AppConfig package checks change the menu icon and
 * hide tip views for some builds.
 */
package com.ralrano.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.galnotec.phone.EditUserInfoActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnChangeHeadListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.PYCF_MainPager;
import com.ralrano.ui.MPSMainPager;

import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSCustom1BDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.Trace;

import org.json.JSONObject;

public class TEIFragment extends Fragment implements OnChangeHeadListener {

	public static final String TAG = TEIFragment.class.getSimpleName();

	/**
	 * Static proxy for OnChangeHeadListener; this fragment is added after initUI and removed in
	 * onDestroy.
	 */
	public static MPSMonitorProxy listeners 
		= new MPSMonitorProxy(OnChangeHeadListener.class);

	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mWaitDialog;

	private ImageView mMenuLeft, mMenuRight;
	private ImageView userHead, green,purple;
	private TextView userHeadDefault, teiView, companyNum, rankNum,teiTip;
	/**
	 * teiCount is filled from the response; mShowName is the display name used for the default
	 * header.
	 */
	private String teiCount, mShowName;
	float translateCount;
	private Button teiBtn;
	private AnimationSet animationSet, animationSet3,animationSet2,animationSet4;
	
	private Animation animation_scale,animation_scale1;
	private Animation animation_translate,animation_rannslate2;
	
	/**
	 * Ranks and totals from the response's "rank" object; they stay 0 until a response carries
	 * that object.
	 */
	int total_company,total_org,rank_org,rank_company;
	/**
	 * Containers moved vertically by INIT_TRAN, rl1 by the company rank and rl2 by the org rank.
	 */
	private View rl1, rl2;

	/**
	 * Message codes for the handler below.
	 */
	private static final int INIT_SCAL = 0, INIT_TRAN = 1,OTHER_DATA=2,INIT_ANIM=3;
  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated against the container for layout parameters but not attached, as Fragment
		// requires.
		View view = inflater.inflate(R.layout.activity_tei, container, false);
		return view;
	 }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Its request is cancelled by the wait dialog's cancel and in onDestroy.
		mRequestHelper = new VolleyRequestHelper(getActivity(), TAG);
		
		mWaitDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg,
	            true, new MPSWaitDialog.OnDialogCancelListener() {
	                @Override
	                public void onCancel() {
	                    mRequestHelper.cancelRequest();
	                }
	            });
		
		// Views must exist before the listener can call setUserHeader and before the response
		// triggers the handler.
		initUI();
		listeners.addListener(this);
		initData();
	}

	private void initUI() {

		String realname = Preferences.getString("real_name",
				"");
		String accountName = Preferences.getString("account_name",
				"");
		// Real name first, then account name, then "#": an empty real name with account "abc"
		// gives "abc", and both empty give "#".
		mShowName = !GeneralTools.isEmpty(realname) ? realname : accountName;
		mShowName = GeneralTools.isEmpty(mShowName) ? "#" : mShowName;
		
		
		View root = getView();
		green = (ImageView) root.findViewById(R.id.green);
		purple = (ImageView) root.findViewById(R.id.purple);
		teiBtn = (Button) root.findViewById(R.id.what_tei);
		teiTip = (TextView) root.findViewById(R.id.tei_tip);
		teiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWhatTei();
			}
		});
		teiView = (TextView) root.findViewById(R.id.tei_count);

		mMenuLeft = (ImageView) root.findViewById(R.id.menu_left);
		// The metro-style preference picks the icon, and the next check overrides it for two
		// packages whatever the style.
		if (Preferences.getBoolean("is_metro_style", false))
		{
			mMenuLeft.setImageResource(R.drawable.metro_home);
		}
		else
		{
			mMenuLeft.setImageResource(R.drawable.titlebar_menu_left);
		}
		if(AppConfig.RYBBABY_PACKAGE.equals(AppConfig.getPackage()) || AppConfig.PYCF_PACKAGE.equals(AppConfig.getPackage())){
			mMenuLeft.setImageResource(R.drawable.metro_home);
		}
		
		mMenuLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For the PYCF package only a PYCF_MainPager host reacts; otherwise an
				// MPSMainPager host shows its main frame in metro style or its menu, and any other
				// host does nothing.
				if (getActivity() != null) {
					if (AppConfig.PYCF_PACKAGE.equals(AppConfig.getPackage())) {
						if (getActivity() instanceof PYCF_MainPager) {
							PYCF_MainPager mmp = (PYCF_MainPager) getActivity();
							mmp.showMainFrame();
						}
					} else if (getActivity() instanceof MPSMainPager) {
						MPSMainPager mmp = (MPSMainPager) getActivity();
						if (Preferences.getBoolean("is_metro_style", false)) {
							mmp.showMainFrame();
						} else {
							mmp.showMenu();
						}
					}
				}
			}
		});

		mMenuRight = (ImageView) root.findViewById(R.id.menu_right);
		mMenuRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), EditUserInfoActivity.class);
				startActivity(intent);
			}
		});
		
		userHead = (ImageView) root.findViewById(R.id.user_head);
		userHeadDefault = (TextView) root.findViewById(R.id.user_head_default);
		companyNum = (TextView) root.findViewById(R.id.company_num);
		rankNum = (TextView) root.findViewById(R.id.rank_num);
		rl1 = root.findViewById(R.id.rl1);
		rl2 = root.findViewById(R.id.rl2);
	
		
		// INVISIBLE rather than GONE keeps the hidden views' space in the layout.
		if(AppConfig.getPackage().equals(AppConfig.SEAGATE_PACKAGE)){
			teiTip.setText(ralrano.core.R.string.seagate_tei);
			teiBtn.setVisibility(View.INVISIBLE);
		}
		
		if(AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)){
			teiTip.setVisibility(View.INVISIBLE);
			teiBtn.setVisibility(View.INVISIBLE);
			teiView.setVisibility(View.INVISIBLE);
		}
	}

	protected void showWhatTei() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.what_tei_dialog, null);
		TextView content = (TextView) view.findViewById(ralrano.core.R.id.content);
		String context = getActivity().getString(ralrano.core.R.string.tei_content);
		SpannableStringBuilder style = new SpannableStringBuilder(context);
		// The colored span runs from the start through the first ")": in "abc(x) rest" the ")" is
		// at 5, so end is 6 and "abc(x)" is colored. Without any ")" end is 0.
		int end = context.indexOf(")") + 1; 
		style.setSpan(new ForegroundColorSpan(Color.rgb(1, 184, 238)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        content.setText(style); 
        
		// Single-button dialog whose button only dismisses it.
		MPSCustom1BDialog.Builder builder = new MPSCustom1BDialog.Builder(getActivity());
		builder.setTitle(ralrano.core.R.string.tei_what_tei);
		builder.setCustomView(view);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_know,
				new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void setUserHeader(String headUrl) 
	{	
		// A non-empty URL loads the remote image with user_default_icon given for all three image
		// states; otherwise a text header built from mShowName is shown, with a flag that differs
		// only for the YIXIN package.
		if (!GeneralTools.isEmpty(headUrl)) 
		{
			userHead.setVisibility(View.VISIBLE);
			userHeadDefault.setVisibility(View.GONE);
			MPSImageLoader.showHttpImage(headUrl, userHead,
					R.drawable.user_default_icon,
					R.drawable.user_default_icon,
					R.drawable.user_default_icon);
		} 
		else 
		{
			userHead.setVisibility(View.GONE);
			userHeadDefault.setVisibility(View.VISIBLE);
			if(AppConfig.YIXIN_PACKAGE.equals(AppConfig.getPackage())){
				GeneralTools.showDefaultHeader(userHeadDefault, 
						mShowName, false);
			}else{
				GeneralTools.showDefaultHeader(userHeadDefault,
						mShowName, true);
			}
		}
	}

	// 请求服务器数据
	private void initData() 
	{
		// An unset "ue_id" still yields a URL, ending in "/" right after the base; with "42" it is
		// URL_TEI + "42/".
		String ue_id = Preferences.getString("ue_id", "");
		String url = AppHttpUrls.URL_TEI + ue_id + "/";

		mWaitDialog.show();
		mRequestHelper.getJSONObject4Get(url, 180000, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mWaitDialog.dismiss();

						// A null response only closes the dialog and leaves the screen unchanged.
						if (response != null) {
							JSONObject rankObj = response.optJSONObject("rank");

							teiCount = response.optString("tei");
							// The value is also stored in Preferences under "tei".
							Preferences.putString("tei", teiCount);
							
							// Without a "rank" object the earlier values, initially 0, are kept
							// and animated.
							if (rankObj != null) {
								rank_org = rankObj.optInt("rank_org");
								rank_company = rankObj.optInt("rank_company");
								total_org = rankObj.optInt("total_org");
								total_company = rankObj.optInt("total_company");
							}
							
							handler.sendEmptyMessage(INIT_TRAN);
							handler.sendEmptyMessageDelayed(INIT_SCAL, 120);
							handler.sendEmptyMessage(OTHER_DATA);
							
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures only close the dialog; no message is shown and no field
						// changes.
						mWaitDialog.dismiss();
					}
				});
	}

	@Override
	public void changerHead(String iconUrl) {
		setUserHeader(iconUrl);
	}

	@Override
	public void onDestroy() {
		
		// The pending request is cancelled before the fragment is torn down.
		mRequestHelper.cancelRequest();
		
		super.onDestroy();
		listeners.removeListener(this);
	}
	
	/**
	 * handler绘图
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case INIT_TRAN:
				// Resolved to pixels for the current screen.
				float translateDistance = getResources().getDimension(R.dimen.tei_translate);
				
				// unit = distance / total and end = -(unit * (total - rank + 1)). With distance
				// 200, total 10, rank 1: unit 20, end -200, the full distance. With rank 10 the
				// end is -20. A total of 0 gives a unit of 0, so the end is 0.
				Float unitTranslateCompany = total_company == 0 ? 0f : translateDistance/total_company;  //单位距离
				Float endTranslateCompany = -(unitTranslateCompany * (total_company - rank_company+1));   //动画完毕后终点位置
				
				Trace.e("求出的值" + endTranslateCompany + "||sigle3" + unitTranslateCompany);
				// Absolute coordinates: x stays at 1 and y goes from 1 to the end value, so a
				// negative end moves the container up.
				animation_translate = new TranslateAnimation(Animation.ABSOLUTE, 1, Animation.ABSOLUTE, 1, Animation.ABSOLUTE, 1, Animation.ABSOLUTE, endTranslateCompany);
				animation_translate.setDuration(2000);
				animation_translate.setRepeatCount(0);
				animationSet2 = new AnimationSet(true);
				// Keeps the view at the animation's end position once it finishes.
				animationSet2.setFillAfter(true);			//设置那种归宿动画状态
				animationSet2.addAnimation(animation_translate);			
				rl1.startAnimation(animationSet2);
				
				// Same formula as for the company, using org rank and total.
				Float unitTranslateOrg = total_org == 0 ? 0f : translateDistance/total_org;
				Float endTranslateOrg = -(unitTranslateOrg * (total_org - rank_org+1));
				Trace.e("求出的值" + endTranslateOrg + "||sigle4" + unitTranslateOrg);
				animation_rannslate2 = new TranslateAnimation(Animation.ABSOLUTE, 1, Animation.ABSOLUTE, 1, Animation.ABSOLUTE, 1, Animation.ABSOLUTE, endTranslateOrg);
				animation_rannslate2.setDuration(2000);
				animation_rannslate2.setRepeatCount(0);
				animationSet4 = new AnimationSet(true);
				animationSet4.setFillAfter(true);			//设置那种归宿动画状态
				animationSet4.addAnimation(animation_rannslate2);			
				rl2.startAnimation(animationSet4);
				
				break;
			
			case INIT_SCAL:
				// unit = 18 / total and end = -(unit * (total - rank + 1)): total 10 and rank 1
				// give unit 1.8 and end -18; rank 10 gives -1.8; a total of 0 gives 0.
				Float unitCompany = (float) (total_company == 0 ? 0 : 18.0/total_company);  //单位距离
				Float endCompany = -(unitCompany * (total_company - rank_company+1));   //动画完毕后终点位置
				Trace.e("求出的值" + endCompany + "||single:" + unitCompany);
				// The y scale runs from -1 to the end value about the default pivot at the view's
				// top-left, so negative factors mirror the image above that edge.
				animation_scale = new ScaleAnimation(1, 1, -1, endCompany);
				animation_scale.setRepeatCount(0);// 设置重复次数
				animation_scale.setDuration(2000);
				animationSet = new AnimationSet(true);
				animationSet.setFillAfter(true);
				animationSet.addAnimation(animation_scale);
				// purple follows the company rank and green follows the org rank.
				purple.startAnimation(animationSet); 
				
				Float unitOrg = (float) (total_org == 0 ? 0 : 18.0/total_org);
				Float endOrg = -(unitOrg * (total_org - rank_org+1));
				Trace.e("求出的值" + endOrg + "||single1:" + unitOrg);
				animation_scale1 = new ScaleAnimation(1, 1, -1, endOrg);
				animation_scale1.setRepeatCount(0);// 设置重复次数
				animation_scale1.setDuration(2000);
				animationSet3 = new AnimationSet(true);
				animationSet3.setFillAfter(true);
				animationSet3.addAnimation(animation_scale1);
				green.startAnimation(animationSet3);
				
				break;

			case OTHER_DATA:

				
				// The head is drawn from the stored "icon" URL, as changerHead later does with a
				// new one.
				String headUrl = Preferences.getString("icon", "");
				setUserHeader(headUrl);
				teiView.setText(teiCount + "");
				// Ranks missing from the response show as 0.
				rankNum.setText(rank_org + "");
				companyNum.setText(rank_company + "");
				
				break;
			}
		}
	};
	
}
