/*
 * Shows a credit and TEI summary above a ranking list, loaded by one GET request.
 * onActivityCreated builds the views, wait dialog and request helper through initUI, then starts
 * getNetData only when the network is up. The success listener stores the reply in mDetail and
 * mData and posts UI_INIT, and the handler then fills the adapter and the four header labels.
 * onDestroyView cancels the request and drops any queued UI_INIT so nothing touches views that are
 * gone. A button opens a dialog that explains TEI, and the two menu icons lead to the host's main
 * frame or menu and to a user-info screen.
 */
package com.ralrano.oem.ui.fragments;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.galnotec.phone.EditUserInfoActivity;
import com.android.gikoomlp.phone.adapter.MIDH_InfoAdapter;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.PYCF_MainPager;
import com.ralrano.ui.MPSMainPager;

import ralrano.core.R;
import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSCustom1BDialog;
import ralrano.core.component.MPSWaitDialog;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MIDH_TEIFragment extends Fragment{
	public static final String TAG = MIDH_TEIFragment.class.getSimpleName();
	private VolleyRequestHelper mRequestHelper;
	private LayoutInflater mInflater;
	private View mListHead;
	private TextView mCredit;
	private TextView mCreditRank;
	private TextView mTEI;
	private TextView mTEIRank;
	private JSONObject mDetail;
	private JSONArray mData;
	private MPSWaitDialog mDialog;
	private ListView mInfoList;
	private MIDH_InfoAdapter mAdapter;
	private Button teiBtn;
	/**
	 * Message code the handler reacts to; it is posted only after a code-0 reply has set mDetail
	 * and mData.
	 */
	private static final int UI_INIT = 0;
	private ImageView mMenuLeft;
	private ImageView mMenuRight;

	@Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container,
	           Bundle savedInstanceState) {
	       // Inflated without attaching to the container; the returned view is attached by the
	       // fragment machinery.
	       View view = inflater.inflate(com.galnotec.phone.huawei.R.layout.midh_activity_tei, container, false);
	       return view;
	   }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initUI must run first, because getNetData uses the dialog and request helper it creates.
		// With no network only an alert is shown and the header labels keep their layout text.
		initUI();
		if (!GeneralTools.isNetworkConnected()) {
			MsgHelper.createSimpleMsg(this.getActivity(),
					R.string.common_network_disable, AppMsg.STYLE_ALERT).show();
		} else {
			getNetData();
		}
	}
	
	@Override
	public void onDestroyView() {
		if (mRequestHelper != null) {
			// Cancels first so no listener fires against UI being torn down; removeMessages also
			// drops a UI_INIT that is queued but not yet handled.
			mRequestHelper.cancelRequest();
		}
		handler.removeMessages(UI_INIT);
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroyView();
	}

	private void getNetData() {
		mDialog.show();
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject object) {
				mDialog.dismiss();
				if (object != null) {
					// optInt yields 0 when "code" is absent, so a reply without it is handled like
					// a success.
					int code = object.optInt("code");
					if (code == 0) {
						mDetail = object.optJSONObject("detail");
						mData = mDetail.optJSONArray("credit_rankings");
						// Posting through the handler moves the view updates onto its message loop
						// instead of running them inside the listener.
						handler.sendEmptyMessage(UI_INIT);
					} else {
						MsgHelper.createSimpleMsg(getActivity(),
								R.string.plantask_getdata_failed,
								AppMsg.STYLE_INFO).show();
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				mDialog.dismiss();
				MsgHelper.createSimpleMsg(getActivity(),
						R.string.plantask_getdata_failed, AppMsg.STYLE_INFO).show();
			}
		};

		// Every "/v1" substring in the shared URL is swapped for "/custom", so this screen
		// requests a different path prefix than URL_MIDH_TEI holds. The timeout is 180 * 1000 =
		// 180000 ms, three minutes.
		String url = AppHttpUrls.URL_MIDH_TEI.replace("/v1", "/custom");
		mRequestHelper.getJSONObject4Get(url, 180 * 1000, true, success, errorListener);
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UI_INIT :
				// Each label reads "<label>：<value>" with a full-width colon, and missing keys
				// print 0. For example, total_credit 85 gives "<credit label>：85", and an absent
				// my_tei_rank gives "<rank label>：0".
				mAdapter.setData(mData);
				mCredit.setText(getActivity().getResources().getString(R.string.midh_credit) 
						+ "：" + mDetail.optInt("total_credit"));
				mCreditRank.setText(getActivity().getResources().getString(R.string.midh_rank) 
						+ "：" + mDetail.optInt("my_credit_rank"));
				mTEI.setText("TEI：" + mDetail.optInt("tei"));
				mTEIRank.setText(getActivity().getResources().getString(R.string.midh_rank) 
						+ "：" + mDetail.optInt("my_tei_rank"));
				break;
			}
		}
		
	};
	
	private void initUI() {
		mInflater = LayoutInflater.from(getActivity());
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelling the wait dialog cancels the request, so neither listener delivers a result.
		mDialog = new MPSWaitDialog(getActivity(), R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {

					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});
		View self = getView();
		// Starts as an empty array so the adapter has data to show before the request completes.
		mData = new JSONArray();
		mAdapter = new MIDH_InfoAdapter(getActivity(), mData);
		mInfoList = (ListView) self.findViewById(com.galnotec.phone.huawei.R.id.info_list);
		mListHead = mInflater.inflate(com.galnotec.phone.huawei.R.layout.midh_tei_list_header, null);
		mCredit = (TextView) mListHead.findViewById(com.galnotec.phone.huawei.R.id.credit_txt);
		mCreditRank = (TextView) mListHead.findViewById(com.galnotec.phone.huawei.R.id.credit_order);
		mTEI = (TextView) mListHead.findViewById(com.galnotec.phone.huawei.R.id.tei_txt);
		mTEIRank = (TextView) mListHead.findViewById(com.galnotec.phone.huawei.R.id.tei_order);
		// The header is added before setAdapter, the order ListView requires on older Android
		// releases.
		mInfoList.addHeaderView(mListHead);
		mInfoList.setAdapter(mAdapter);
		teiBtn = (Button) self.findViewById(com.galnotec.phone.huawei.R.id.what_tei);
		teiBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showWhatTei();
			}
		});
		mMenuLeft = (ImageView) self.findViewById(com.galnotec.phone.huawei.R.id.menu_left);
		mMenuLeft.setImageResource(com.galnotec.phone.huawei.R.drawable.metro_home);
		mMenuLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					// Under the PYCF package only a PYCF_MainPager host reacts. Otherwise an
					// MPSMainPager host shows its main frame when is_metro_style is true, and its
					// menu when that preference is false or unset.
					if (AppConfig.PYCF_PACKAGE.equals(AppConfig.getPackage())) {
						if (getActivity() instanceof PYCF_MainPager) {
							PYCF_MainPager mmp = (PYCF_MainPager) getActivity();
							mmp.showMainFrame();
						}
					}else {
						if (getActivity() instanceof MPSMainPager) {
							MPSMainPager mmp = (MPSMainPager) getActivity();
							if (Preferences.getBoolean("is_metro_style", false)) {
								mmp.showMainFrame();
							} else {
								mmp.showMenu();
							}
							
						}
					}
					
				}
				
			}
		});

		mMenuRight = (ImageView) self.findViewById(com.galnotec.phone.huawei.R.id.menu_right);
		mMenuRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), EditUserInfoActivity.class);
				startActivity(intent);
			}
		});
	}

	protected void showWhatTei() {
		View view = LayoutInflater.from(getActivity()).inflate(com.galnotec.phone.huawei.R.layout.what_tei_dialog, null);
		TextView content = (TextView) view.findViewById(R.id.content);
		SpannableStringBuilder style = new SpannableStringBuilder(getActivity().getString(R.string.tei_content));
		// Colors characters 0 through 29 of tei_content in a fixed RGB color, so that string must
		// be at least 30 characters long.
		style.setSpan(new ForegroundColorSpan(Color.rgb(0x01, 0xB8, 0xEE)),0,30,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		content.setText(style);
		MPSCustom1BDialog.Builder builder = new MPSCustom1BDialog.Builder(getActivity());
		builder.setTitle(R.string.tei_what_tei);
		builder.setCustomView(view);
		// The single positive button only dismisses the dialog.
		builder.setOnPositiveClickListener(R.string.dialog_btn_know, new MPSAlertInterface.PositiveClickListener() {
			
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
}
