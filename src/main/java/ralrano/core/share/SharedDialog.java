/*
 * Shows a modal share dialog for one notice or news item and posts it through the Umeng social
 * service. The constructors store the model, the report parameters and styleId, then pick an app
 * id from styleId. onCreate picks a layout by screen orientation, colours it by styleId, fills in
 * the text and calls initShare, which sets up mController with the share text and image. Tapping a
 * share target first sends a statistics request through Volley (shareReport), then registers a
 * post listener, calls postShare and dismisses the dialog. Closing goes through the close button:
 * outside touches are disabled and onKey swallows the back key.
 */
package ralrano.core.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralrano.engine.MPSApplication;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import ralrano.core.R;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.utils.CoreUtils;
import ralrano.core.utils.EncryptUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {

	/**
	 * Codes sent as the "platform" field of the statistics request; onClick only ever passes
	 * TENCENT_WEIXIN, WEIXIN_CIRCLE and SINA_WEIBO.
	 */
	public static interface Platform {
		public static final int SINA_WEIBO = 0x01;// 新浪微博
		public static final int Q_ZONE = 0x02;// QQ空间

		public static final int TENCENT_WEIBO = 0x03;// 腾讯微博
		public static final int WANGYI_WEIBO = 0x04;// 网易微博

		public static final int RENRENWANG = 0x05;// 人人网

		public static final int TENCENT_WEIXIN = 0x06;// 微信好友
		public static final int WEIXIN_CIRCLE = 0x07;// 微信朋友圈

	}

	/**
	 * Values accepted as styleId; they choose the app id, the colour scheme, whether the Sina
	 * entry shows, the share page path and the reported content_type. The numbers skip ranges (9
	 * to 16, 25 to 32, 41 to 48), so compare against the named constants rather than by range.
	 */
	public static interface Config {
		public static final int BASE = 0;
		public static final int YIXIN = 1;
		public static final int HOMEINNS = 2;
		public static final int TREND = 3;
		public static final int WUYUTAI = 4;
		public static final int ZHIDING = 5;

		public static final int AJISEN = 6;
		public static final int GTALK = 7;
		public static final int PYCF = 8;
		public static final int RYB = 9;
		public static final int SHUNFENG = 16;
		public static final int CCFA = 17;
		public static final int TATA = 18;
		public static final int KUMASENSEN = 19;
		public static final int FORNET = 20;
		public static final int TOTAL = 21;
		public static final int YILI = 22;
		public static final int SHBOC = 23;
        public static final int JIAOHANG = 24;
		public static final int PORTQHD = 25;
		
		public static final int LAOMA = 32;
		public static final int WXY = 33;
		public static final int PLIVE = 34;
		public static final int QIHANG = 35;
		public static final int BSCS = 36;
		public static final int SIMO = 37;
		public static final int MIDH = 38;
		public static final int HUASHI = 39;
		public static final int KXTX = 40;
		public static final int XIAOMUZHI = 41;
		public static final int XIANGWANG = 48;
		public static final int RUNXIN = 49;
		public static final int AITOUCH = 50;
		public static final int KUANXUE = 51;
		public static final int CMBC = 52;
		public static final int ESSENCE = 53;
		public static final int ISJQC = 54;
		public static final int VW = 55;
		public static final int ZHANGGUANG = 56;
		public static final int TALENT = 57;
	}

	private TextView mShareTitle;
	private TextView mShareDescription;
	private TextView mShareLinkSave;


	/**
	 * The close button, the only control that hands dismissal to mListener.
	 */
	private ImageView mCloseBtn;
	private View mShareGapLine;

	private ImageView mShareToWeixin;
	private ImageView mShareToWeixinCircle;

	private ImageView mShareToIwego;
	
	private LinearLayout mShareToSinaLayout;//新浪微博布局
	/**
	 * Hidden in every styleId branch of onCreate, so mShareToIwego is never shown there.
	 */
	private LinearLayout mShareToIwegoLayout;//iwego分享节点是否显示布局

	private UMImage shareUmImage;
	
	
	
	private String appDomain;

	/**
	 * Null until initShare runs at the end of onCreate; the share branches of onClick check it
	 * before posting.
	 */
	public UMSocialService mController = null;


	/**
	 * Set by initAppId from styleId; stays "" when styleId matches no branch.
	 */
	private String appID = "";

	/**
	 * Static, so every dialog shares one Handler, bound to the looper of the thread that first
	 * initializes this class.
	 */
	private static Handler mHandler = new Handler();

	/**
	 * Must be an Activity: onCreate casts it to read the screen width.
	 */
	private Context mContext;

	

	/**
	 * Optional; when set, it decides how the dialog closes after the close button is tapped.
	 */
	private OnDialogCloseListener mListener;

	private ShareModel mModel;
	private int styleId;
	
	 /**
	  * When null, shareReport sends nothing and the Sina text gets no page link.
	  */
	 private ReportParams reportParams;
	
	// 分享统计请求队列
	 private RequestQueue mRequestQueue;
	/**
	 * 根据指定theme初始化分享控件
	 * 
	 * @param context
	 * @param theme
	 * @param model
	 * @param reportParams
	 * @param styleId
	 * @param appDomain
	 * @param listener
	 */
	public SharedDialog(Context context, int theme, ShareModel model, ReportParams reportParams, int styleId, String appDomain,
			OnDialogCloseListener listener) {
		// The statistics queue and the stored fields must be set before initAppId, which reads
		// styleId.
		super(context, theme);
		mRequestQueue = MPSApplication.instance().getRequestQueue();
		mContext = context;
		mListener = listener;
		mModel = model;
		this.reportParams = reportParams;
		this.styleId = styleId;
		this.appDomain = appDomain;
		initAppId();
	}

	/**
	 * 使用默认theme初始化分享控件
	 * 
	 * @param context
	 * @param model
	 * @param reportParams
	 * @param styleId
	 * @param appDomain
	 * @param listener
	 */
	public SharedDialog(Context context, ShareModel model, ReportParams reportParams, int styleId, String appDomain,
			OnDialogCloseListener listener) {
		// Same setup as the other constructor, with R.style.MPS_AlertDialogTheme as the theme.
		super(context, R.style.MPS_AlertDialogTheme);
		
		mRequestQueue = MPSApplication.instance().getRequestQueue();
		mContext = context;
		mListener = listener;
		mModel = model;
		this.reportParams = reportParams;
		this.styleId = styleId;
		this.appDomain = appDomain;
		initAppId();
	}

	/**
	 * Walks a chain of equality checks on styleId and stops at the first match. For example,
	 * styleId 38 (MIDH) gets the MIDH id, while 21 (TOTAL) matches nothing and leaves appID as "".
	 */
	private void initAppId() {

		if (Config.BASE == styleId) {
			appID = "YOUR_WECHAT_APP_ID_BASE";
		} else if (Config.YIXIN == styleId) {
			appID = "YOUR_WECHAT_APP_ID_YIXIN";
		} else if (Config.HOMEINNS == styleId) {
			appID = "YOUR_WECHAT_APP_ID_HOMEINNS";
		} else if (Config.TREND == styleId) {
			appID = "YOUR_WECHAT_APP_ID_TREND";
		} else if (Config.WUYUTAI == styleId) {
			appID = "YOUR_WECHAT_APP_ID_WUYUTAI";
		} else if (Config.ZHIDING == styleId) {
			appID = "YOUR_WECHAT_APP_ID_ZHIDING";
		} else if (Config.AJISEN == styleId) {
			appID = "YOUR_WECHAT_APP_ID_AJISEN";
		} else if (Config.GTALK == styleId) {
			appID = "YOUR_WECHAT_APP_ID_GTALK";
		} else if (Config.PYCF == styleId) {
			appID = "YOUR_WECHAT_APP_ID_PYCF";
		} else if (Config.RYB == styleId) {
			appID = "YOUR_WECHAT_APP_ID_RYB";
		} else if (Config.SHUNFENG == styleId) {
			appID = "YOUR_WECHAT_APP_ID_SHUNFENG";
		} else if (Config.CCFA == styleId) {
			appID = "YOUR_WECHAT_APP_ID_CCFA";
		} else if (Config.TATA == styleId) {
			appID = "YOUR_WECHAT_APP_ID_TATA";
		} else if (Config.KUMASENSEN == styleId) {
			appID = "YOUR_WECHAT_APP_ID_KUMASENSEN";
		} else if (Config.FORNET == styleId) {
			appID = "YOUR_WECHAT_APP_ID_FORNET";
		} else if (Config.YILI== styleId) {
			appID = "YOUR_WECHAT_APP_ID_YILI";
		} else if (Config.SHBOC== styleId) {
			appID = "YOUR_WECHAT_APP_ID_SHBOC";
		}else if (Config.JIAOHANG== styleId) {
			appID = "YOUR_WECHAT_APP_ID_JIAOHANG";
		}else if (Config.PORTQHD== styleId) {
			appID = "YOUR_WECHAT_APP_ID_PORTQHD";
		}else if (Config.LAOMA== styleId) {
			appID = "YOUR_WECHAT_APP_ID_LAOMA";
		}else if (Config.WXY== styleId) {
			appID = "YOUR_WECHAT_APP_ID_WXY";
		}else if(Config.PLIVE == styleId){
			appID = "YOUR_WECHAT_APP_ID_PLIVE";
		}else if(Config.QIHANG == styleId){
			appID = "YOUR_WECHAT_APP_ID_QIHANG";
		}else if(Config.BSCS == styleId){
			appID = "YOUR_WECHAT_APP_ID_BSCS";
		}
		
		else if(Config.SIMO == styleId){
			appID = "YOUR_WECHAT_APP_ID_SIMO";
		}else if(Config.MIDH == styleId){
			appID = "YOUR_WECHAT_APP_ID_MIDH";
		}else if(Config.HUASHI == styleId){
			appID = "YOUR_WECHAT_APP_ID_HUASHI";
		}else if(Config.KXTX == styleId){
			appID = "YOUR_WECHAT_APP_ID_KXTX";
		}else if(Config.XIAOMUZHI == styleId){
			appID = "YOUR_WECHAT_APP_ID_XIAOMUZHI";
		}else if(Config.XIANGWANG == styleId){
			appID = "YOUR_WECHAT_APP_ID_XIANGWANG";
		}else if(Config.TATA == styleId){
			appID = "YOUR_WECHAT_APP_ID_TATA";
		}else if(Config.AJISEN == styleId){
			appID = "YOUR_WECHAT_APP_ID_AJISEN";
		}else if(Config.RUNXIN == styleId){
			appID = "YOUR_WECHAT_APP_ID_RUNXIN";
		}else if(Config.AITOUCH == styleId){
			appID = "YOUR_WECHAT_APP_ID_AITOUCH";
		}else if(Config.KUANXUE == styleId){
			appID = "YOUR_WECHAT_APP_ID_KUANXUE";
		}else if(Config.CMBC == styleId){
			appID = "YOUR_WECHAT_APP_ID_CMBC";
		}else if(Config.ESSENCE == styleId){
			appID = "YOUR_WECHAT_APP_ID_ESSENCE";
		}else if(Config.ISJQC == styleId){
			appID = "YOUR_WECHAT_APP_ID_ISJQC";
		}else if(Config.VW == styleId){
			appID = "YOUR_WECHAT_APP_ID_VW";
		}else if(Config.ZHANGGUANG == styleId){
			appID = "YOUR_WECHAT_APP_ID_ZHANGGUANG";
		}else if(Config.TALENT == styleId){
			appID = "YOUR_WECHAT_APP_ID_TALENT";
		}
		 
		
	}

	/**
	 * 初始化分享内容.
	 */
	private void initShare() {
		// Gets the social service by a fixed descriptor; share text and image are only set when a
		// model exists.
		mController = UMServiceFactory.getUMSocialService("com.gikoo.share.coo", RequestType.SOCIAL);
		if (mModel != null) {
			StringBuilder builder = new StringBuilder("http://" + appDomain + ".share-host.example/");
			try {
				if (Config.MIDH == styleId) {
					builder.append("wechat/share/news-share.html?id=" + reportParams.getNoticeId() + "&cover=");
				} else {
					builder.append("wechat/share/notice-share.html?id=" + reportParams.getNoticeId() + "&cover=");
				}
				// The picture address is URL-encoded as UTF-8 so it fits in a query value; a space
				// in it becomes "+".
				builder.append(URLEncoder.encode(mModel.getPic(), "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			//分享内容
			mController.setShareContent(CoreUtils.convertHtmlToText(mModel.getDescription()));
			shareUmImage = new UMImage(mContext, mModel.getPic());
			//分享图片   
			mController.setShareMedia(shareUmImage);
		}

	}
	
	/**
	 * onClick calls this just before each postShare, so results of that post are logged.
	 */
	private void setSharedListener(){
		if (mController!=null) {
			mController.registerListener(new SocializeListeners.SnsPostListener() {
				 
				@Override
				public void onStart() {
					Log.v("sample", "开始分享");
				}
				
				@Override
				public void onComplete(SHARE_MEDIA arg0, int eCode, SocializeEntity arg2) {
					// 200 is logged as success; -101 is logged with a "not authorised" note; any
					// other code is logged as a failure with its number alone.
					if(eCode == 200) {
						Log.v("sample", "分享成功");
					} else {
						String eMsg = "";
						if(eCode == -101) {
							eMsg = "没有授权";
						}
						Log.v("sample", "分享失败[" + eCode + "]" + eMsg);
					}
				}
				
			});	
		}
	}
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only landscape and portrait each choose a layout.
		int orientation = mContext.getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
			setContentView(R.layout.shared_dialog_horizontal);
		} else if(orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
			setContentView(R.layout.shared_dialog);
		}
		// With outside touches off and onKey eating the back key, the close button is the usual
		// way to leave.
		this.setCanceledOnTouchOutside(false);
		this.setOnKeyListener(this);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Dims the screen behind the dialog to 30 percent.
		lp.dimAmount = 0.3f;
		this.getWindow().setAttributes(lp);
		
		int mAlertDialogWidthOffset = mContext.getResources().getDimensionPixelOffset(R.dimen.mps_alert_dialog_width_offset);
		@SuppressWarnings("deprecation")
		int screenWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
		// Makes the dialog the screen width minus a margin; for example 1080 px minus a 120 px
		// offset gives 960 px.
		this.getWindow().getAttributes().width = (screenWidth - mAlertDialogWidthOffset);


		mCloseBtn = (ImageView) findViewById(R.id.closeBtn);
		mShareGapLine = (View) findViewById(R.id.shareGapLine);

		mShareTitle = (TextView) findViewById(R.id.shareTitle);
		mShareDescription = (TextView) findViewById(R.id.shareDescription);
		mShareLinkSave = (TextView) findViewById(R.id.shareLinkSave);
	
		mShareToWeixin = (ImageView) findViewById(R.id.shareToWeixin);
		mShareToWeixinCircle = (ImageView) findViewById(R.id.shareToWeixinCircle);
		mShareToIwego = (ImageView) findViewById(R.id.shareToIwego);
		
		mShareToIwegoLayout= (LinearLayout) findViewById(R.id.shareToIwegoLayout);
		mShareToSinaLayout= (LinearLayout) findViewById(R.id.shareToSinaLayout);

		mCloseBtn.setOnClickListener(this);
		
		mShareToWeixin.setOnClickListener(this);
		mShareToWeixinCircle.setOnClickListener(this);
		
		mShareToIwego.setOnClickListener(this);
		// The Sina target listens on its whole layout rather than on an image, so onClick compares
		// against mShareToSinaLayout.
		mShareToSinaLayout.setOnClickListener(this);

		// 根据不同风格显示不同样式
		if (Config.HOMEINNS == styleId || Config.TREND == styleId) {
			mCloseBtn.setImageResource(R.drawable.share_close_red_selector);
			mShareGapLine.setBackgroundColor(Color.parseColor("#db1513"));
			mShareToWeixin.setBackgroundResource(R.drawable.share_wx_red_selector);
			mShareToWeixinCircle.setBackgroundResource(R.drawable.share_wxcircle_red_selector);
			
		} else {
			mCloseBtn.setImageResource(R.drawable.share_close_blue_selector);
			mShareGapLine.setBackgroundColor(Color.parseColor("#28aac0"));
			mShareToWeixin.setBackgroundResource(R.drawable.share_wx_blue_selector);
			mShareToWeixinCircle.setBackgroundResource(R.drawable.share_wxcircle_blue_selector);
		}
		
		// 新浪微博是否显示
		if(Config.MIDH == styleId)
		{
			mShareToSinaLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			mShareToSinaLayout.setVisibility(View.GONE);
		}
		// iwego分享是否显示
		if (Config.HOMEINNS == styleId) {
			mShareToIwegoLayout.setVisibility(View.GONE);
		} else {
			mShareToIwegoLayout.setVisibility(View.GONE);
		}
		// The description appears twice, in the description view and in the link view, both as
		// plain text.
		if (mModel != null) {
			mShareTitle.setText(mModel.getTitle());
			mShareDescription.setText(CoreUtils.convertHtmlToText(mModel.getDescription()));
			mShareLinkSave.setText(CoreUtils.convertHtmlToText(mModel.getDescription()));
		}
		// Runs last, so mController and its content exist before any click can reach the share
		// branches.
		initShare();

	}

	public String convertToLinkText(CharSequence htmlText) {
		if (TextUtils.isEmpty(htmlText)) {
			return null;
		}
		String rslt = null;
		if (!(htmlText instanceof Spannable)) {
			rslt = htmlText.toString();
		} else {
			rslt = htmlText.toString();
			try {
				Spannable span = (Spannable) htmlText;
				URLSpan[] urls = span.getSpans(0, htmlText.length(), URLSpan.class);
				if (urls.length > 0) {
					for (URLSpan urlSpan : urls) {
						final String url = urlSpan.getURL();
						// An https URL does not contain "http:", so its text is left as it is.
						if (url.contains("http:")) {
							int start = span.getSpanStart(urlSpan);
							int end = span.getSpanEnd(urlSpan);
							CharSequence linkText = span.subSequence(start, end);
							CharSequence newLinkText = "<a href=\"" + url + "\">" + linkText + "</a>";
							// String.replace swaps every occurrence of the link text, not only the
							// spanned one.
							rslt = rslt.replace(linkText, newLinkText);
						}
					}
				}
			} catch (Exception e) {
			}

		}

		return rslt;
	}

	/**
	 * 点击事件
	 * 
	 */
	@Override
	public void onClick(View v) {

		if (v == mCloseBtn) {
			// The close is posted 10 ms later through the shared handler. A listener, if set,
			// takes over dismissal; otherwise the dialog dismisses itself.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mListener != null) {
						mListener.onClose(SharedDialog.this);
					} else {
						dismiss();
					}
				}
			}, 10);
		} else if (v == mShareToWeixin) {//微信好友
			try {
				// The report is queued before the share is posted; any exception in either is
				// swallowed and the dialog is dismissed anyway.
				shareReport(Platform.TENCENT_WEIXIN);
				
				
				if (mController!=null) {
					setSharedListener();
					mController.postShare(mContext ,SHARE_MEDIA.WEIXIN , null); 
				}
			} catch (Exception e) {
			}
			dismiss();
		} else if (v == mShareToWeixinCircle) {//微信朋友圈
			try {
				// Same sequence as the friend share, with WEIXIN_CIRCLE as both the reported
				// platform and the target.
				shareReport(Platform.WEIXIN_CIRCLE);
				
				
				if (mController!=null) {
					setSharedListener();
					mController.postShare(mContext ,SHARE_MEDIA.WEIXIN_CIRCLE , null); 
				}
			} catch (Exception e) {
			}
			dismiss();
		} else if (v == mShareToIwego) {

			// The share dialog is dismissed before the confirmation alert is built from mContext,
			// so the alert does not depend on it.
			dismiss();

			MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
			builder.setTitle(null);
			builder.setMessage("已发送至客户端，谢谢分享！");

			builder.setOnPositiveClickListener("返回", new MPSAlertInterface.PositiveClickListener() {

				@Override
				public void onPositiveClick(Dialog alert) {
					alert.dismiss();
				}
			});

			builder.setOnNegativeClickListener("查看宾客圈", new MPSAlertInterface.NegativeClickListener() {

				@Override
				public void onNegativeClick(Dialog alert) {
					alert.dismiss();

					// Launches the app with the package name com.tencent.mm; if starting it fails
					// for any reason, a short "not installed" toast is shown.
					Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
					try {
						mContext.startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(mContext, "你还没有安装微信", Toast.LENGTH_SHORT).show();
					}

				}
			});

			builder.create().show();

		} else if (v == mShareToSinaLayout) {//新浪微博
			
			
			try {
			/**
			 *  新浪微博上报
			 */
			shareReport(Platform.SINA_WEIBO);
			// Shown only for MIDH. The model's plain description is sent with the news page link
			// appended directly, with no separator. Without reportParams, only the description is
			// sent. A null model throws inside the try, is printed, and the dialog still closes.
			if (mController!=null) {
				//设置分享监听
				setSharedListener();
				/**
				 * 自定义分享内容
				 */
				StringBuilder builder = new StringBuilder();
				if (reportParams != null) {
					builder.append("http://"+appDomain+".share-host.example/");
					builder.append("wechat/share/news-share.html?id=" + reportParams.getNoticeId());
				}
				// This replaces the share text set in initShare for this controller.
				mController.setShareContent(CoreUtils.convertHtmlToText(mModel.getDescription())+builder.toString());
				mController.postShare(mContext ,SHARE_MEDIA.SINA , null); 
			}
			} catch (Exception e) {
				System.out.println(e.toString());
			}
			dismiss();
		} 
	}

	/**
	 * 分享统计
	 * 
	 * @param platform
	 *            分享类型
	 */
	private void shareReport(int platform) {
		// 如果上报参数为空就不进行统计
		if (reportParams != null) {

			String url = reportParams.getReportUrl();
			// 授权码
			final String token = reportParams.getToken();

			Map<String, Object> mapper = new HashMap<String, Object>();
			mapper.put("object_id", reportParams.getNoticeId());
			if (Config.MIDH == styleId) {
				mapper.put("content_type", "news");
			} else {
				mapper.put("content_type", "notice");
			}
			mapper.put("platform", platform);
			mapper.put("md5", EncryptUtil.getMD5String(token));
			
			final JSONObject jsonObject = new JSONObject(mapper);
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, null, null) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type", "application/json; charset=UTF-8");
					// The raw token goes in the header as "Token <token>", while the body carries
					// only its MD5.
					headers.put("Authorization", "Token " + token);
					return headers;
				}
				
				@Override
				protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
					String jsonString = null;
					try {
						jsonString = new String(response.data, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					JSONObject jsonObj = null;
					try {
						jsonObj = new JSONObject(jsonString);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return Response.success(jsonObj, HttpHeaderParser.parseCacheHeaders(response));
				}
			};
			mRequestQueue.add(jsonRequest);
		}
	}

	

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true for the release of the back key consumes it, so the dialog is not
		// cancelled by back; the press event and every other key pass through.
		if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
			return true;
		}
		return false;
	}

	

}
