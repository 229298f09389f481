/*
 * Shows a document as a swipeable series of page images, one per entry in the PDFGkp detail list,
 * each fetched from the list's prefix joined to the entry's file name. Taps on a page, page
 * changes and window focus show or hide a page-number bar and share button, and a broadcast can
 * finish the screen. The furthest page reached is turned into a percentage and, when the intent
 * enables it, sent on pause if it beats the starting percentage: a PUT when NetStateService
 * reports a connection, otherwise stored in NetStateService's ratio preferences under pdfId. The
 * last viewed page is saved per document and restored only when the same document was also the
 * most recently opened one.
 */
package com.android.galnotec.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.galnotec.phone.service.NetStateService;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.gikoomlp.phone.CourseDetailActivity;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import galnotec.core.pdf.PDFGkp;
import galnotec.core.pdf.PDFTools;
import galnotec.core.pdf.PDFViewPager;
import galnotec.core.pdf.viewer.PDFView;
import galnotec.core.pdf.viewer.PDFViewAttacher;

import ralrano.core.R;
import ralrano.core.share.ReportParams;
import ralrano.core.share.ShareModel;
import ralrano.core.share.SharedDialog;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GikooPDFActivity extends Activity {
	private static final String TAG = GikooPDFActivity.class.getSimpleName();

	/**
	 * Gates the action log that onResume opens and onPause closes.
	 */
	private static boolean DEBUG = false;

	/**
	 * Intent extra key for the document id; the id also keys the pending ratio, the server URL and
	 * the saved page.
	 */
	public static final String PDF_ID = "pdf_id";

	public static final String PDF_WATER_MARK = "pdf_water_mark";

	public static final String PDF_CURRENT_RATIO = "pdf_current_ratio";

	public static final String PDF_ENTITY = "pdf_gkp";

	public static final String PDF_SHARE_ABLE = "pdf_share_able";

	public static final String PDF_NOTICE_ID = "pdf_notice_id";

	public static final String PDF_SHARE_ENTITY = "pdf_share_entity";

	public static final String PDF_UPDATE_RATIO_FLAG = "pdf_update_ratio_flag";

	/**
	 * Private preferences file holding the most recently opened document id and one saved page
	 * index per document.
	 */
	private static final String HISTORY_PREF_NAME = "pdf_history.pref";

	/**
	 * Prefix of the page key; pdfId is appended, so each document keeps its own saved page index.
	 */
	private static final String HISTORY_PDF_PAGE = "pdf_history_page";

	/**
	 * Holds only the single most recently opened document id, compared against pdfId in initData.
	 */
	private static final String HISTORY_PDF_FN = "pdf_history_fn";

	/**
	 * Static, so the value is shared by every instance of this screen in the process.
	 */
	private static String historyFn = null;

	private static int historyPage = 0;

	private TextView waterMark;//水印

	private TextView nameTXT1, nameTXT2;//部分版本使用的水印

	private TextView pageText;

	private RelativeLayout pageLayout;

	private Animation animationIn, animationOut;

	private ViewPager mViewPager;

	private ImageView shareBtn;

	/**
	 * True while the page bar is visible; the tap listener, page changes and the focus callback
	 * flip it, keeping the show and hide animations paired.
	 */
	private boolean isShow = true;

	private String pdfId = null;

	private PDFGkp pdfGkp = null;
	
	/** 是否更新进度*/
	private boolean ratioFlag=false;
	
	/** 当前进度*/
	private int currentRatio=0;
	
	/** 实际阅读页码*/
	private int hasReadPage=0;
	
	/** 实际阅读比率*/
	private static int submitRatio;

	private boolean shareable = false;
	
	private String  noticeId;
	
	private ShareModel model = null;
	
	private ReportParams reportParams;
	
	/** 分享请求样式*/
	private int styleId;
	
	private SharedDialog shareDialog =null;

	/**
	 * Page count, left at 0 when the entity has no pages; getRatio divides by it and the scroll
	 * listener compares against itemSize - 1 for the last page.
	 */
	private int itemSize = 0;

	/**
	 * Last toast shown, kept so a newer toast or a page change can cancel it instead of letting
	 * toasts queue up.
	 */
	private Toast mCurrentToast = null;

	private BufferedWriter writer = null;

	private VolleyRequestHelper mRequestHelper;
	
	/**
	 * Assigned only in initData when pdfGkp is non-null; the page listener writes the current page
	 * through it.
	 */
	private SharedPreferences historyPref = null;

	/**
	 * Sends or stores the progress held in submitRatio; offline the value goes straight to the
	 * ratio preferences keyed by pdfId, online it is PUT and the stored copy is removed once the
	 * server answers.
	 */
	private void doSubmitRatio(){
		if(!NetStateService.getState()){
			SharedPreferences pref = NetStateService.getRatioPreferences();
			if(pref!=null){
				pref.edit().putInt(pdfId, submitRatio).commit();
			}
		}else {
			// Target URL is the host plus the document id; the body carries the ratio as a string,
			// e.g. "75".
			String url = AppConfig.getHost()+"notification/user-task/"+pdfId+"/";
			Map<String, Object> postParams = new HashMap<>();
			postParams.put("ratio", String.valueOf(submitRatio));
			Log.v(TAG, "pdf doSubmitRatio start !["+pdfId+"|"+submitRatio+"]");
			// The 180000 ms timeout gives the request up to three minutes.
			mRequestHelper.getJSONObject4Put(url, postParams, 180000,true, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject arg0) {
					Log.v(TAG, "pdf doSubmitRatio complete !");
					SharedPreferences pref = NetStateService.getRatioPreferences();
					// Clears the saved pending ratio because the server now holds this value.
					pref.edit().remove(pdfId).commit();
					// Asks the course detail screen to reload if its static context is set, so its
					// progress display picks up the new ratio.
					if(CourseDetailActivity.context!=null){
						((CourseDetailActivity)CourseDetailActivity.context).notifyRefreshData();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed send is stored like the offline case, to be sent later.
					SharedPreferences pref = NetStateService.getRatioPreferences();
					if(pref!=null){
						pref.edit().putInt(pdfId, submitRatio).commit();
					}
				}
			});
		}
		
	}

	private CloseActivityReceiver closeReceiver;

	/**
	 * Listens for the "close_other_activity" action; the registration is undone in onDestroy.
	 */
	private void registerCloseReceiver() {

		closeReceiver = new CloseActivityReceiver();

		IntentFilter filter = new IntentFilter();

		filter.addAction("close_other_activity");

		this.registerReceiver(closeReceiver, filter);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Pairs with the registration made at the end of onCreate.
		unregisterReceiver(closeReceiver);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// onCreate reads the intent, wires views, chooses the share style, then loads pages and
		// attaches the page listener in that order.
		setContentView(R.layout.pdf_view_pager);

		//初始化volley请求帮助类
		mRequestHelper = new VolleyRequestHelper(this,TAG);

		pdfId = this.getIntent().getStringExtra(PDF_ID);

		pdfGkp = (PDFGkp) this.getIntent().getSerializableExtra(PDF_ENTITY);
		
		// Defaults to false, in which case onPause never submits progress.
		ratioFlag = this.getIntent().getBooleanExtra(PDF_UPDATE_RATIO_FLAG, false);
		
		// Starting percentage; onPause submits only when progress exceeds it.
		currentRatio=getIntent().getIntExtra(PDF_CURRENT_RATIO, 0);
		
		Log.v("sample", "pdfId:"+pdfId+" ,currentRatio:"+currentRatio);

		shareable = getIntent().getBooleanExtra(PDF_SHARE_ABLE, false);

		noticeId = this.getIntent().getStringExtra(PDF_NOTICE_ID);

		model = (ShareModel) getIntent().getSerializableExtra(PDF_SHARE_ENTITY);

		// Report settings handed to every share dialog: the share-report URL, the notice id and
		// the stored token.
		reportParams = new ReportParams();
		reportParams.setReportUrl(AppConfig.getHost()
				+ "social/sharenotice/");
		reportParams.setNoticeId(noticeId);
		reportParams.setToken(Preferences.getString("token", ""));
		
		mViewPager = (PDFViewPager) this.findViewById(R.id.view_pager);

		pageLayout = (RelativeLayout) this.findViewById(R.id.pdf_page_layout);

		pageText = (TextView) this.findViewById(R.id.pdf_page_number);

		waterMark = (TextView) this.findViewById(R.id.waterText);
		
		nameTXT1=(TextView) this.findViewById(R.id.name_text);
		nameTXT2=(TextView) this.findViewById(R.id.name_text_1);

		shareBtn = (ImageView) this.findViewById(R.id.pdf_share_btn);
		// A new dialog is built on each click using the styleId chosen below.
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				shareDialog = new SharedDialog(GikooPDFActivity.this, model, reportParams,styleId, AppConfig.getDomain(),null);
				shareDialog.show();
				
			}
		});

		// The chain checks the configured package in order and the first equal constant sets
		// styleId and the button image; when none matches styleId stays 0 and the image comes from
		// the layout.
		if(shareable){
			shareBtn.setVisibility(View.VISIBLE);
			if (AppConfig.getPackage().equals(AppConfig.PACKAGE_NAME)) {
				styleId=0;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
				styleId=2;
				shareBtn.setImageResource(R.drawable.share_do_red_selector);
			}else if (AppConfig.getPackage().equals(AppConfig.TREND_PACKAGE)) {
				styleId=3;
				shareBtn.setImageResource(R.drawable.share_do_red_selector);
			}else if (AppConfig.getPackage().equals(AppConfig.WUYUTAI_PACKAGE)) {
				styleId=4;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if (AppConfig.getPackage().equals(AppConfig.ZHIDING_PACKAGE)) {
				styleId=5;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if (AppConfig.getPackage().equals(AppConfig.AJISEN_PACKAGE)) {
				styleId=6;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if (AppConfig.getPackage().equals(AppConfig.G_TALK_PACKAGE)) {
				styleId=7;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if (AppConfig.getPackage().equals(AppConfig.PYCF_PACKAGE)) {
				styleId=8;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if (AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)) {
				styleId=9;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if(AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)){
				styleId=16;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if(AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)){
				styleId=17;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if(AppConfig.getPackage().equals(AppConfig.TATA_PACKAGE)){
				styleId=18;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if(AppConfig.getPackage().equals(AppConfig.YIXIN_PACKAGE)){
				styleId=1;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if(AppConfig.getPackage().equals(AppConfig.KUMASENSEN_PACKAGE)){
				styleId=19;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if(AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)){
				styleId=20;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if(AppConfig.getPackage().equals(AppConfig.YILI_PACKAGE)){
				styleId=22;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if(AppConfig.getPackage().equals(AppConfig.TOTAL_PACKAGE)){
				styleId=21;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if(AppConfig.getPackage().equals(AppConfig.BANKCOMM_PACKAGE)){
				styleId=24;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if(AppConfig.getPackage().equals(AppConfig.SHBOC_PACKAGE)){
				styleId=23;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if(AppConfig.getPackage().equals(AppConfig.PORTQHD_PACKAGE)){
				styleId=25;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if (AppConfig.getPackage().equals(AppConfig.LAOMA_PACKAGE)) {
				styleId=32;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if (AppConfig.getPackage().equals(AppConfig.WXY_PACKAGE_NAME)){
				styleId=33;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if (AppConfig.getPackage().equals(AppConfig.PLIVE_PACKAGE)) {
				// No image is set for this package, so the button keeps its layout image.
				styleId=34;
				//此处无图传,默认无样式;
			} else if(AppConfig.getPackage().equals(AppConfig.QI_HANG_PACKAGE_NAME)){
				styleId=35;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			} else if(AppConfig.getPackage().equals(AppConfig.BSCS_PACKAGE)){
				styleId=36;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if(AppConfig.getPackage().equals(AppConfig.SIMO_PACKAGE)){
				styleId=37;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.HUASHI_PACKAGE)){
                styleId=39;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.KXTX_PACKAGE)){
                styleId=40;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if (AppConfig.getPackage().equals(AppConfig.XIAO_MU_ZHI_PACKAGE)) {
				styleId=41;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if (AppConfig.getPackage().equals(AppConfig.XIANGWANG_PACKAGE)) {
				styleId=48;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if(AppConfig.getPackage().equals(AppConfig.TATA_PACKAGE)){
				styleId=18;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if(AppConfig.getPackage().equals(AppConfig.AJISEN_PACKAGE)){
				styleId=6;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if(AppConfig.getPackage().equals(AppConfig.RUNXIN_PACKAGE)){
				// Only the style id is set here; the button image stays as in the layout.
				styleId=49;
			}else if(AppConfig.getPackage().equals(AppConfig.AITOUCH_PACKAGE)){
				styleId=50;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if (AppConfig.getPackage().equals(AppConfig.KUANXUE_PACKAGE)) {
				styleId=51;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if (AppConfig.getPackage().equals(AppConfig.CMBC_PACKAGE)) {
				styleId=52;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if (AppConfig.getPackage().equals(AppConfig.ESSENCE_PACKAGE)) {
				styleId=53;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if (AppConfig.getPackage().equals(AppConfig.ISJQC_PACKAGE)) {
				styleId=54;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if (AppConfig.getPackage().equals(AppConfig.VM_PACKAGE)) {
				styleId=55;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if (AppConfig.getPackage().equals(AppConfig.ZHANGGUANG_PACAKGE)) {
				styleId=56;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}else if (AppConfig.getPackage().equals(AppConfig.TALENT_PACKAGE)) {
				styleId=57;
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}
		}else {
			shareBtn.setVisibility(View.GONE);
		}

		// The "down" animation hides the page bar and the "up" animation brings it back.
		animationIn = AnimationUtils.loadAnimation(this, com.galnotec.phone.huawei.R.anim.pdf_page_up);

		animationOut = AnimationUtils.loadAnimation(this, com.galnotec.phone.huawei.R.anim.pdf_page_down);

		// The listener is attached after initData, so the restoring setCurrentItem does not run
		// onPageSelected and neither hides the bar nor rewrites the saved page.
		initData();

		initViewPagerListener();

		registerCloseReceiver();
	}

	private void initData() {

			// The watermark shows the real name, falling back to the account name when the real
			// name is empty.
			String realname = Preferences.getString("real_name", "");
			String accountname = Preferences.getString("account_name", "");
			String showname;
			if (GeneralTools.isEmpty(realname)) {
				showname = accountname;
			} else {
				showname = realname;
			}
			waterMark.setText(showname);

			// The watermark colour depends on the configured package; one package hides the main
			// watermark and writes the name into two other text views.
			if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)
					|| AppConfig.getPackage().equals(AppConfig.TREND_PACKAGE))
			{
				waterMark.setTextColor(Color.parseColor("#db1513"));// 根据品牌区分水印颜色
			} else if (AppConfig.getPackage().equals(AppConfig.VM_PACKAGE)) {// 改用另外两处水印
				waterMark.setVisibility(View.INVISIBLE);
				nameTXT1.setText(showname);
				nameTXT2.setText(showname);
			} else {
				waterMark.setTextColor(Color.parseColor("#03a3ff"));
			}
			// This package hides the watermark entirely; GONE also frees its layout space.
			if (AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {// 去掉水印
				waterMark.setVisibility(View.GONE);
			}

		// With no entity, the pager, the page text and the history preferences are all skipped.
		if (pdfGkp != null) {

			List<PDFGkp.PdfUrl> list = pdfGkp.getGkp().getDetail();

			// An adapter is only set when pages exist; otherwise itemSize stays 0 and a toast
			// below reports the document as corrupt.
			if (list != null && list.size() > 0) {

				itemSize = list.size();

				PDFPagerAdapter adapter = new PDFPagerAdapter(pdfGkp, this,
						new PDFTapListener());
				
				mViewPager.setAdapter(adapter);
				
				// Keeps one page on each side alive, so at most three page views hold images at
				// once.
				mViewPager.setOffscreenPageLimit(1);
			}
			
			historyPref = getSharedPreferences(HISTORY_PREF_NAME, MODE_PRIVATE);
			historyFn = historyPref.getString(HISTORY_PDF_FN, "");
			// The saved page is restored only if this document was the last one opened; e.g. read
			// A to index 4, open B, reopen A and A starts at page 1 although A's key still holds
			// 4.
			if(historyFn.equals(pdfId)){
				//用以记录历史浏览记录
				historyPage = historyPref.getInt(HISTORY_PDF_PAGE+pdfId, 0);
				mViewPager.setCurrentItem(historyPage);
				
				// Restoring index 4 of 10 pages shows "5 of 10" and sets hasReadPage to 5, so
				// submitRatio becomes 50.
				if(itemSize!=0){
					pageText.setText((historyPage+1)+" of " + itemSize);
					hasReadPage=historyPage+1;
					submitRatio = getRatio();
				}else {
					Toast.makeText(GikooPDFActivity.this, R.string.pdf_corrupt, Toast.LENGTH_SHORT).show();
				}
			}else {
				mViewPager.setCurrentItem(0);
				if(itemSize!=0){
					pageText.setText("1 of " + itemSize);
					hasReadPage=1;
					submitRatio = getRatio();
				}else {
					Toast.makeText(GikooPDFActivity.this, R.string.pdf_corrupt, Toast.LENGTH_SHORT).show();
				}
			}
			
			// Records this document as the most recent one, which makes its saved page restorable
			// next time.
			historyPref.edit().putString(HISTORY_PDF_FN, pdfId).commit();
		}
	}

	private void initViewPagerListener() {

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

				// Checked once a swipe settles; with a single page both toasts fire and the second
				// cancels the first through showToast.
				if (state == ViewPager.SCROLL_STATE_IDLE) {

					if (mViewPager.getCurrentItem() == 0) {
						showToast(getResources().getString(R.string.pdf_first_page));
					}

					if (mViewPager.getCurrentItem() == itemSize - 1) {
						showToast(getResources().getString(R.string.pdf_last_page));
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {

				// Drops any first/last-page toast from the previous page.
				if (mCurrentToast != null) {

					mCurrentToast.cancel();
				}

				pageText.setText((arg0 + 1) + " of " + itemSize);

				// Swiping to a page hides the bar if it was showing.
				if (isShow) {

					pageLayout.startAnimation(animationOut);

					pageLayout.setVisibility(View.INVISIBLE);
					
					if(shareable){
						shareBtn.setVisibility(View.GONE);
					}
					
					isShow = false;
				}
				
				//用以记录最后浏览记录
				historyPref.edit().putInt(HISTORY_PDF_PAGE+pdfId, arg0).commit();
				
				// hasReadPage only grows, so going back never lowers progress; e.g. reaching index
				// 5 of 8 gives 6 * 100 / 8 = 75.
				if(arg0+1>hasReadPage){
					hasReadPage = arg0+1;
					submitRatio = getRatio();
				}
			}

		});

	}

	/**
	 * Builds one PDFView per page, loading its image through the shared ImageLoader with disk
	 * caching, no memory caching and RGB_565 bitmaps, which use two bytes per pixel.
	 */
	class PDFPagerAdapter extends PagerAdapter {

		private PDFGkp pdfGkp;

		private OnPDFTapListener pdfTapListener;

		private ImageLoader mImageLoader = ImageLoader.getInstance();

		private DisplayImageOptions mImageOptions;

		public PDFPagerAdapter(PDFGkp pdfGkp, Context c,
				OnPDFTapListener pdfTapListener) {

			this.pdfGkp = pdfGkp;

			this.pdfTapListener = pdfTapListener;

			mImageOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(false)
					.showImageOnLoading(com.galnotec.phone.huawei.R.drawable.course_detail_defaut)
					.showImageForEmptyUri(com.galnotec.phone.huawei.R.drawable.course_detail_defaut)
					.showImageOnFail(com.galnotec.phone.huawei.R.drawable.course_detail_defaut)
					.cacheOnDisc(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {

			// Reads the detail list on each call, so the count follows the entity's current list.
			List<PDFGkp.PdfUrl> pdfList = pdfGkp.getGkp().getDetail();

			return pdfList != null ? pdfList.size() : 0;
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {

			// A placeholder drawable is set first; an OutOfMemoryError while setting it is
			// swallowed so the page is still added and the real image still requested.
			PDFView pdfView = new PDFView(container.getContext());

			try {

				pdfView.setImageResource(com.galnotec.phone.huawei.R.drawable.pdf_load_default);

			} catch (OutOfMemoryError e) {

			}

			// Any tap on the page is forwarded to the activity's listener, which toggles the page
			// bar.
			pdfView.setOnViewTapListener(new PDFViewAttacher.OnViewTapListener() {

				@Override
				public void onViewTap(View view, float x, float y) {

					if (pdfTapListener != null) {
						pdfTapListener.showPage();
					}
				}
			});

			String imagePre = pdfGkp.getGkp().getPre();

			String imageFn = ((PDFGkp.PdfUrl) pdfGkp.getGkp().getDetail().get(position)).getFn();

			String imageUrl = imagePre + "/" + imageFn;

			container.addView(pdfView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			mImageLoader.displayImage(imageUrl, pdfView, mImageOptions);

			return pdfView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Removes the view returned by instantiateItem once it leaves the offscreen window.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// instantiateItem returns the view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}
	}

	/**
	 * Toggles the page bar with the matching animation, showing or hiding the share button
	 * alongside it only when sharing is enabled.
	 */
	class PDFTapListener implements OnPDFTapListener {

		@Override
		public void showPage() {

			if (isShow) {

				pageLayout.startAnimation(animationOut);

				pageLayout.setVisibility(View.INVISIBLE);
				
				if(shareable){
					shareBtn.setVisibility(View.GONE);
				}

				isShow = false;

			} else {

				pageLayout.setVisibility(View.VISIBLE);

				pageLayout.startAnimation(animationIn);
				
				if(shareable){
					shareBtn.setVisibility(View.VISIBLE);
				}

				isShow = true;
			}
		}
	}

	/**
	 * Fetches the URL with GET and a 5 second connect timeout, returning the body bytes on status
	 * 200 and null on other codes that do not throw; the stream and connection are released in
	 * finally either way.
	 */
	public byte[] downloadImage(String path) throws Exception {

		URL url = new URL(path);

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		conn.setConnectTimeout(5000);

		conn.setRequestMethod("GET");

		InputStream inStream = null;

		try {

			inStream = conn.getInputStream();

			if (conn.getResponseCode() == 200) {

				byte[] data = readStream(inStream);

				return data;
			}
		} finally {

			if (inStream != null) {
				inStream.close();
			}

			conn.disconnect();
		}
		return null;
	}

	/**
	 * Copies the stream into memory in 1024-byte chunks until read returns -1, then closes both
	 * streams.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];

		int len = -1;

		while ((len = inStream.read(buffer)) != -1) {

			outStream.write(buffer, 0, len);
		}

		outStream.close();

		inStream.close();

		return outStream.toByteArray();
	}

	/**
	 * Callback used by the adapter to reach the activity when a page is tapped.
	 */
	interface OnPDFTapListener {

		public void showPage();
	}

	/**
	 * Cancels the previous toast first, so at most one toast from this helper is on screen.
	 */
	private void showToast(CharSequence text) {

		if (mCurrentToast != null) {
			mCurrentToast.cancel();
		}

		mCurrentToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);

		mCurrentToast.show();
	}

	/**
	 * PNG is lossless, so the quality argument of 100 has no effect; any exception leaves the
	 * result null.
	 */
	public static byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream stream = null;
		byte[] bytes = null;
		try {
			stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			bytes = stream.toByteArray();
		} catch (Exception e) {
		}
		return bytes;
	}

	/**
	 * 计算当前阅读的进度比率
	 * @return 阅读进度 (int)
	 */
	private int getRatio(){
		// Integer division truncates, e.g. 2 pages read of 3 gives 66; with itemSize 0 the
		// ArithmeticException is caught and 0 is returned.
		int ratio = 0;
		try {
			ratio = hasReadPage * 100 / itemSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ratio;
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		try {
			
			// Applies the app's language setting each time the screen comes back to the front.
			GeneralTools.updateLanguageConfiguration(this);

			if (DEBUG) {

				// The log file is opened in append mode, so each session adds to the file instead
				// of replacing it.
				writer = new BufferedWriter(new FileWriter(new File(PDFTools.SAVE_DIR + "/PDFLog.txt"), true));

				this.writer.write("============= pdf action log begin =============\r\n");
			}


		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {

		super.onPause();

		Log.v("sample", "ratioFlag:"+ratioFlag+" ,submitRatio:"+submitRatio);
		// Submits only when enabled and progress grew past the starting value, e.g. start 40 and
		// reached 50 submits, while reaching 30 does nothing; this check runs on every pause.
		if(ratioFlag){
			if(submitRatio>currentRatio){
				doSubmitRatio();
			}
		}
		
		// Closes the log opened in onResume with an end marker and blank lines.
		if (DEBUG && this.writer != null) {

			try {

				this.writer.write("============= pdf action log end =============");

				this.writer.write("\r\n\r\n\r\n\r\n\r\n");

				writer.close();

			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Whenever focus changes while the bar is showing, it is hidden 1.5 seconds later.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {

		if (isShow) {

			Handler handler = new Handler();

			handler.postDelayed(new Runnable() {

				public void run() {

					pageLayout.startAnimation(animationOut);

					pageLayout.setVisibility(View.INVISIBLE);
					
					if(shareable){
						shareBtn.setVisibility(View.GONE);
					}

					isShow = false;
				}

			}, 1500);
		}
	}

	/**
	 * 配置变化时重新显示分享对话框
	 */
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// A share dialog that is showing is dismissed and rebuilt with the same arguments so it is
		// laid out under the new configuration.
		if(shareDialog!=null&&shareDialog.isShowing()){
			shareDialog.dismiss();
			shareDialog = new SharedDialog(GikooPDFActivity.this, model, reportParams,styleId,AppConfig.getDomain(),null);
			shareDialog.show();
		}
	}
	
	/**
	 * 重写按键监听，当手机自带back键按下同样finish当前activity
	 * @param keyCode 按键编号
	 * @param event 触发事件
	 * @return 系统方法必须的返回值
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first back press, not on held repeats, waits one second and then finishes; the
		// event is still passed to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			try {
				//暂停一秒之后关闭
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finishes this screen when the "close_other_activity" broadcast arrives.
	 */
	private class CloseActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("close_other_activity")) {

				GikooPDFActivity.this.finish();

			}

		}
	}

}
