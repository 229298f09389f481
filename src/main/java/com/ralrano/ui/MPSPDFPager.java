/*
 * Shows a PDF in a viewer activity with a watermark of the user's name, a page-jump overlay, an
 * optional share button and reading-progress reporting. Online documents arrive in segments of
 * three pages, so absolute page numbers are mapped to a segment index plus a page inside it.
 * Moving between segments reopens the document through PDFOpenHelper and records the direction in
 * the static PDFConfig.currentSlideMode, which currentPageChanged then reads. As pages are shown,
 * the highest read percentage is kept in submitRatio, and it is sent to the server when the
 * activity pauses.
 */
package com.ralrano.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikoomlp.phone.CourseDetailActivity;
import com.android.galnotec.phone.service.NetStateService;
import com.android.volley.Response;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnDataChangedListener;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.HUAWEI_CourseListFragment;
import com.ralrano.part.ebook.PDFOpenHelper;
import com.ralrano.part.ebook.PDFParams;

import galnotec.core.pdf.PDFWaterMark;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.share.ReportParams;
import ralrano.core.share.ShareModel;
import ralrano.core.share.SharedDialog;

import java.util.HashMap;
import java.util.Map;

import org.melrodex.core.PageIndex;
import org.melrodex.ui.viewer.PDFConfig;
import org.melrodex.ui.viewer.ViewerActivity;
import org.emdev.utils.LengthUtils;
import org.json.JSONObject;

public class MPSPDFPager extends ViewerActivity {

	private static final String TAG = MPSPDFPager.class.getSimpleName();
	/**
	 * Share content taken from the intent's PDFParams and passed to SharedDialog.
	 */
	private ShareModel mModel;
	private String mNoticeId;
	/**
	 * When true, onCreateImpl adds the share button; it stays false if the intent carries no
	 * PDFParams.
	 */
	private boolean mShareable;
	private SharedDialog shareDialog;// 分享窗体
	private ReportParams reportParams;
	/**
	 * Share style passed to SharedDialog, chosen from the app package in onCreateImpl; it stays 0
	 * when no package branch matches.
	 */
	private int styleId;
	private TextView mPageText;
	private VolleyRequestHelper mRequestHelper;
	private PDFParams params;
	/**
	 * Target page as a 1-based absolute page number: first from the intent, then from the jump
	 * field.
	 */
	private int inputNum;
	/**
	 * Counts currentPageChanged calls made after a segment reload in Swich mode; the jump to the
	 * target page happens on the third call.
	 */
	private int finalNum; 

	/**
	 * Progress is reported only when this is true.
	 */
	private boolean mUpdateRatioAble;
	/**
	 * Progress already known when the viewer opened; a report is sent only when the new value is
	 * higher.
	 */
	private int mCurrentRatio;
	/**
	 * Highest percentage read in this session; it only ever grows.
	 */
	private int submitRatio;
	private String mPdfId;
	private View mExtraView;
	private EditText mSwichEdit;
	/**
	 * When true the whole document is loaded, so page numbers are used directly and no segment is
	 * reloaded.
	 */
	private boolean mHasDownload;

	/**
	 * 提交pdf阅读进度
	 */
	private void doSubmitRatio(final int ratio) {
		// Nothing is sent, or queued, while offline.
		if(NetStateService.getState()) {
			String url = AppConfig.getHost() + "notification/user-task/" + mPdfId + "/";
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("ratio", String.valueOf(ratio));
			Log.v(TAG, "pdf doSubmitRatio start ![" + mPdfId + "|" + ratio + "]");
			// Sends a PUT with a 180000 timeout and no error listener, so a failed request is
			// dropped.
			mRequestHelper.getJSONObject4Put(url, params, 180000, true,
					new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.v(TAG, "pdf doSubmitRatio complete !");
					// The detail screen is reached through a static context and is refreshed only
					// if one is set.
					if(CourseDetailActivity.context != null) {
						((CourseDetailActivity)CourseDetailActivity.context).notifyRefreshData();
					}

					// Course lists registered with the fragment receive the new ratio for this
					// document id.
					OnDataChangedListener listener =  (OnDataChangedListener) HUAWEI_CourseListFragment.listeners.getListener();
					if(listener != null) {
						listener.onDataChanged(mPdfId, ratio);
					}
				}
			}, null);
		}
	}




	/**
	 * Both page counts must be positive. The new ratio replaces submitRatio only when it is
	 * larger, so going back to earlier pages never lowers the reported progress.
	 */
	private void caculatePDFRatio(int currentPageNum, int totalPageNum) {
		if (totalPageNum > 0 && currentPageNum > 0) {
			int currentRatio = getRatio(currentPageNum, totalPageNum);
			if (submitRatio < currentRatio) {
				submitRatio = currentRatio;
			}
		}
	}

	/**
	 * Integer percentage, rounded down: page 7 of 20 gives 700 / 20 = 35. A zero total throws
	 * ArithmeticException, which is caught, and the result is 0.
	 */
	private int getRatio(int hasReadPage, int totalPage) {
		int ratio = 0;
		int scaledPages = hasReadPage * 100;
		try {
			ratio = scaledPages / totalPage;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ratio;
	}

	@Override
	protected void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		// Reapplies the app's language setting before any views are added.
		GeneralTools.updateLanguageConfiguration(this);
		mRequestHelper = new VolleyRequestHelper(MPSPDFPager.this, TAG);
		
		// If the extra is missing, the fields below keep their defaults: no sharing, no progress
		// updates, not downloaded.
		params = (PDFParams)getIntent().getSerializableExtra("pdf_params.pref");
		if(params != null) {
			mPdfId = params.getPdfId();
			mUpdateRatioAble = params.isUpdateRatioAble();
			mCurrentRatio = params.getCurrentRatio();
			mShareable = params.isShareable();
			mModel = params.getModel();
			mNoticeId = params.getNoticeId();
			inputNum = params.getSwichPageNum();
			mHasDownload = params.isDownload();
		}
		String realname = Preferences.getString("real_name", "");
		String accountname = Preferences.getString("account_name", "");
		String showname = "";
		// The watermark uses the real name, or the account name when the real name is empty.
		if(GeneralTools.isEmpty(realname)){
			showname = accountname;
		}else{
			showname = realname;
		}
		// One package gets no watermark. Three packages use the PDFWaterMark view with the name;
		// the rest get a plain text label.
		if (!AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
			if (AppConfig.BANKCOMM_PACKAGE.equals(AppConfig.getPackage())||AppConfig.HUA_WEI_PACKAGE.equals(AppConfig.getPackage()) || AppConfig.VM_PACKAGE.equals(AppConfig.getPackage())) {
				PDFWaterMark waterMark = new PDFWaterMark(MPSPDFPager.this);
				waterMark.setMarkText(showname);
				frameLayout.addView(waterMark);
			} else {
				TextView waterMark = new TextView(MPSPDFPager.this);
				// The plain label sits in the bottom-right corner, 50 px from the right edge and
				// 20 px from the bottom.
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT|
						Gravity.BOTTOM);
				layoutParams.rightMargin = 50;
				layoutParams.bottomMargin = 20;
				waterMark.setText(showname);
				if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE) || AppConfig.getPackage().equals(AppConfig.TREND_PACKAGE)) {
					waterMark.setTextColor(Color.parseColor("#db1513"));
					frameLayout.addView(waterMark, layoutParams);
				} else {
					waterMark.setTextColor(Color.parseColor("#03a3ff"));
					frameLayout.addView(waterMark, layoutParams);
				}

			}
		}
		
		// The controller overlay holds the back button, the page title and the jump field, and is
		// later added at full size over the page.
		mExtraView = getLayoutInflater().inflate(R.layout.layout_huawei_pdf_controller, null);
		mExtraView.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSwichEdit = (EditText) mExtraView.findViewById(R.id.swich_input);
		mPageText = (TextView)mExtraView.findViewById(R.id.title_text);
		mSwichEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isHandle = false;
				// Only the editor action with id 6 is handled. Any other action returns false, so
				// the system handles it.
				if (6 == actionId) {
					String pageInput = mSwichEdit.getText().toString();
					if (!TextUtils.isEmpty(pageInput)) {
						inputNum = Integer.parseInt(pageInput);
						// Accepts 1 up to the document's total page count. Out-of-range input
						// shows a toast and leaves the keyboard and overlay open.
						if (inputNum > params.getManlist().getTotal_pages()||inputNum <= 0) {
							Toast.makeText(MPSPDFPager.this, R.string.huawei_pdf_invalid_page, Toast.LENGTH_SHORT).show();
						} else {
							// Before jumping, the overlay is hidden, the keyboard is closed and
							// the field is cleared.
							mExtraView.setVisibility(View.GONE);
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							mSwichEdit.setText("");
							jumpToTarget();
							isHandle = true;
						}
					}
				}
				return isHandle;
			}
		});
		// This local shadows the params field, so later uses in this method refer to the layout
		// params.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		frameLayout.addView(mExtraView, params);
		if(mShareable) {
			// The report settings hold the share URL, notice id and saved token; SharedDialog
			// receives them on each click.
			reportParams = new ReportParams();
			reportParams.setReportUrl(AppConfig.getHost() + "social/sharenotice/");
			reportParams.setNoticeId(mNoticeId);
			reportParams.setToken(Preferences.getString("token", ""));
			ImageView shareBtn = new ImageView(MPSPDFPager.this);
			shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			shareBtn.setScaleType(ImageView.ScaleType.FIT_XY);
			shareBtn.setPadding(20, 20, 20, 20);
			// 100 × 100 px button in the top-right corner, 10 px from the edges.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(100, 100, Gravity.RIGHT|
					Gravity.TOP);
			layoutParams.topMargin = 10;
			layoutParams.rightMargin = 10;
			shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new dialog is built on each click and reads styleId at click time, so the
					// package chain below sets it before any click.
					shareDialog = new SharedDialog(MPSPDFPager.this,mModel,reportParams,styleId,
							AppConfig.getDomain(), null);
					shareDialog.show();
				}
			});



			// Each branch sets the share style and, for some packages, a red icon. Branches with
			// no setImageResource keep the blue icon set above.
			if(AppConfig.getPackage().equals(AppConfig.PACKAGE_NAME)){
				styleId = 0;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
				styleId = 2;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_red_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.TREND_PACKAGE)){
				styleId = 3;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_red_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.WUYUTAI_PACKAGE)){
				styleId = 4;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.ZHIDING_PACKAGE)) {
				styleId = 5;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.AJISEN_PACKAGE)) {
				styleId = 6;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.G_TALK_PACKAGE)) {
				styleId = 7;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.PYCF_PACKAGE)) {
				styleId = 8;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)) {
				styleId = 9;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.SHUNFENG_PACKAGE)) {
				styleId = 16;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if( AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
				styleId = 17;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.TATA_PACKAGE)) { 
				styleId = 18;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.YIXIN_PACKAGE)) {
				styleId = 1;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.KUMASENSEN_PACKAGE)) {
				styleId = 19;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)) {
				styleId = 20;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.YILI_PACKAGE)) {
				styleId = 22;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.TOTAL_PACKAGE)) {
				styleId = 21;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.BANKCOMM_PACKAGE)) {
				styleId = 24;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.SHBOC_PACKAGE)) {
				styleId = 23;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.PORTQHD_PACKAGE)) {
				styleId = 25;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.LAOMA_PACKAGE)) {
				styleId = 32;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.WXY_PACKAGE_NAME)) {
				styleId = 33;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.PLIVE_PACKAGE)) {
				// No icon is set here, so this package keeps the blue icon.
				styleId = 34;
			} else if(AppConfig.getPackage().equals(AppConfig.QI_HANG_PACKAGE_NAME)) {
				styleId = 35;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.BSCS_PACKAGE)) {
				styleId = 36;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.SIMO_PACKAGE)) {
				styleId = 37;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.HUASHI_PACKAGE)) {
				styleId = 39;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.KXTX_PACKAGE)) {
				styleId = 40;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.XIAO_MU_ZHI_PACKAGE)) {
				styleId = 41;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.XIANGWANG_PACKAGE)) {
				styleId = 48;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.TATA_PACKAGE)) {
				styleId = 18;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.AJISEN_PACKAGE)) {
				styleId = 6;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.RUNXIN_PACKAGE)){
				styleId = 49;
			} else if(AppConfig.getPackage().equals(AppConfig.AITOUCH_PACKAGE)){
				styleId = 50;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			}else if(AppConfig.getPackage().equals(AppConfig.KUANXUE_PACKAGE)){
				styleId = 51;
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.CMBC_PACKAGE)) {
				styleId = 52; 
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.ESSENCE_PACKAGE)) {
				styleId = 53; 
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.ISJQC_PACKAGE)) {
				styleId = 54; 
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.VM_PACKAGE)) {
				styleId = 55; 
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if (AppConfig.getPackage().equals(AppConfig.ZHANGGUANG_PACAKGE)) {
				styleId = 56; 
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			} else if (AppConfig.getPackage().equals(AppConfig.TALENT_PACKAGE)) {
				styleId = 57; 
				shareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
			}
			frameLayout.addView(shareBtn, layoutParams);
		}// 显示分享条件&功能的块

	}
	
	/**
	 * Moves to inputNum after a valid jump entry. A downloaded file jumps straight to page index
	 * inputNum - 1. Otherwise the target segment comes from integer division by 3: if it is the
	 * open segment, the viewer jumps inside it, and if not, that segment is reopened and
	 * currentPageChanged finishes the jump.
	 */
	private void jumpToTarget(){
		if (mHasDownload) {
			getController().jumpToPage(inputNum - 1, 0, 0,false);
		} else {
			// the online document is split into segments of 3 pages
			int totalPageNum= params.getManlist().getTotal_pages();
			// Example: 7 gives segment 2, remainder 1, which is index 0 there. 6 gives segment 2,
			// remainder 0, so the code below changes it to segment 1, last page.
			int pagerNum = inputNum/3;
			int minNum = inputNum%3;
			if(inputNum <= totalPageNum&&inputNum > 3) {
				// A remainder of 0 means the last page of the previous segment.
				if (minNum==0) {
					pagerNum = pagerNum-1;
				}
				if (pagerNum==params.getSegmentIndex()) {
					if (minNum==0) {
						minNum = 3; 
					}
					getController().jumpToPage(minNum - 1, 0, 0,false);
				} else {

					// Before reopening, the target is saved in params and finalNum is reset, so
					// the third page callback can jump to the right page.
					PDFConfig.currentSlideMode = PDFConfig.Direct.Swich;
					params.setSegmentIndex(pagerNum);
					params.setSwichPageNum(inputNum);
					finalNum = 0;
					PDFOpenHelper.openDocument(MPSPDFPager.this, params, true, MPSPDFPager.this,PDFConfig.Direct.Swich);
				}
			} else if(inputNum > 0 && inputNum <= 3){
				// Pages 1–3 are in segment 0, which is reopened only if another segment is
				// showing.
				if(params.getSegmentIndex() > 0){
					PDFConfig.currentSlideMode = PDFConfig.Direct.Swich;
					params.setSegmentIndex(0);
					params.setSwichPageNum(inputNum);
					finalNum = 0;
					PDFOpenHelper.openDocument(MPSPDFPager.this, params, true, MPSPDFPager.this,PDFConfig.Direct.Swich);
				} else {
					getController().jumpToPage(inputNum - 1, 0, 0,false);
				}
			}
		}
	}

	@Override
	protected void onDestroyImpl(boolean finishing) {
		super.onDestroyImpl(finishing);
	}

	@Override
	protected void onResumeImpl() {
		super.onResumeImpl();
		GeneralTools.updateLanguageConfiguration(this);
	}

	@Override
	protected void onPauseImpl(boolean finishing) {
		super.onPauseImpl(finishing);
		// Sends progress only when updates are allowed and this session got further than the
		// starting ratio.
		if(mUpdateRatioAble && submitRatio > mCurrentRatio) {
			doSubmitRatio(submitRatio);
		}
	}

	@Override
	public void currentPageChanged(PageIndex oldIndex, PageIndex newIndex, String pageText, String bookTitle, int singlePageNum) {
		super.currentPageChanged(oldIndex, newIndex, pageText, bookTitle, singlePageNum);
		Log.i(TAG,"currentPageChanged:"+oldIndex+newIndex+pageText+bookTitle+singlePageNum);
          // In ToPrevious or ToNext mode, a move from index "[-1:-1]" to one fixed index returns
          // early, without updating the page text or the progress.
          if(PDFConfig.currentSlideMode == PDFConfig.Direct.ToPrevious){
        	  if (oldIndex.toString().equals("[-1:-1]")&&newIndex.toString().equals("[0:0]")) {
				return;
			}
        	  
          }else if(PDFConfig.currentSlideMode == PDFConfig.Direct.ToNext){
        	  if (oldIndex.toString().equals("[-1:-1]")&&newIndex.toString().equals("[2:2]")) {
				return;
			}
        	
          }else if (PDFConfig.currentSlideMode == PDFConfig.Direct.Swich) {
        	  // After a Swich reload, the third callback jumps to the target page in the new
        	  // segment, using the same remainder rule as jumpToTarget: 6 gives index 2.
        	  finalNum = finalNum+1;
        	  if (finalNum==3) {
        		  int minNum = inputNum%3;
      			if (minNum==0) {
      				minNum = 3; 
      			}
      			getController().jumpToPage(minNum - 1, 0, 0,false);
			}
		}
		if(!LengthUtils.isEmpty(pageText)) {
			try {
				int totalPageNum= params.getManlist().getTotal_pages();
				// Absolute page number: segment 2 with singlePageNum 1 gives 2 * 3 + 1 = 7.
				int currentPageNum=params.getSegmentIndex()*3+singlePageNum;
				caculatePDFRatio(currentPageNum,totalPageNum);
				pageText = getString(R.string.huawei_pdf_page_info, currentPageNum,totalPageNum);
			}catch(Exception e) {
				e.printStackTrace();
			}
			mPageText.setText(pageText);
		}
	}
	@Override
	protected void jumpToNextSection() {
		super.jumpToNextSection();
		try {
			if(params != null) {
				int currentSegmentIdx = params.getSegmentIndex();
				int pdfSegmentCount= params.getManlist().getPdf_count();
				// A downloaded document, or the last segment, has nothing after it, so only a
				// toast is shown.
				if (params.isDownload()||currentSegmentIdx == pdfSegmentCount-1) {
					Toast.makeText(this, getString(ralrano.core.R.string.pdf_last_page), Toast.LENGTH_SHORT).show();

				} else {
					// The direction is set before reopening, because currentPageChanged checks it
					// when the new segment's pages arrive.
					PDFConfig.currentSlideMode = PDFConfig.Direct.ToNext;
					params.setSegmentIndex(currentSegmentIdx + 1);

					PDFOpenHelper.openDocument(MPSPDFPager.this, params, true, this,PDFConfig.Direct.ToNext);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void jumpToPreviousSection() {
		super.jumpToPreviousSection();
		try {
			if(params != null) {
				int currentSegmentIdx = params.getSegmentIndex();
				// Segment 0 is the first, so only a toast is shown.
				if(currentSegmentIdx == 0) {
					Toast.makeText(this, getString(ralrano.core.R.string.pdf_first_page), Toast.LENGTH_SHORT).show();
				} else {
					PDFConfig.currentSlideMode = PDFConfig.Direct.ToPrevious;
					params.setSegmentIndex(currentSegmentIdx - 1);
					PDFOpenHelper.openDocument(MPSPDFPager.this, params, true, this,PDFConfig.Direct.ToPrevious);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSingleTapConfirmed() {
		super.onSingleTapConfirmed();
		// A single tap shows or hides the controller overlay.
		mExtraView.setVisibility(mExtraView.isShown() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The tip is marked as seen only when the positive button is pressed. Until then, the
		// dialog is shown again each time the window gets focus.
		boolean hasTip = Preferences.getBoolean("has_tip", false);
		if (hasFocus && !hasTip) {
			MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
			builder.setTitle(ralrano.core.R.string.dialog_general_title);
			builder.setMessage(ralrano.core.R.string.pdf_switch_page_tip);
			builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_know, new MPSAlertInterface.PositiveClickListener() {
				@Override
				public void onPositiveClick(Dialog dlg) {
					dlg.dismiss();
					Preferences.putBoolean("has_tip", true);
				}
			});
			builder.create().show();
		}
	}
}
