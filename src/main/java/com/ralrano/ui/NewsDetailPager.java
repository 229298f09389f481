/*
 * Shows one news article. onCreate reads the article id, counts, cover, title and flags from the
 * launching Intent, fills the share model, wires the views and a WebView, and then initData
 * fetches the article JSON through the request helper and renders its HTML body in the WebView.
 * Praise toggling and comment posting send their own requests through the same helper and wait
 * dialog, and their success paths ask the listener held by MPSNewsFragment.listeners to refresh.
 * The bottom bar slides away and back in response to gestures on the WebView, onPause cancels an
 * unfinished article load and onResume restarts it, and which controls appear depends on whether
 * AppConfig.getPackage() equals MIDH_PACKAGE or HOMEINNS_PACKAGE.
 */
package com.ralrano.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.FaceConversionUtil;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.components.ActNoticeWriteDialog;
import com.ralrano.engine.BaseActivity;
import com.ralrano.listeners.OnNewsRefreshListener;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.ui.fragments.MPSNewsFragment;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.socialize.sso.UMSsoHandler;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.share.ReportParams;
import ralrano.core.share.ShareModel;
import ralrano.core.share.SharedDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own click listener. onClick tells buttons apart by comparing the clicked
 * view with the stored view fields, so each button field must be assigned in initViews before a
 * click can reach its branch.
 */
public class NewsDetailPager extends BaseActivity implements View.OnClickListener {

    private static final String TAG = NewsDetailPager.class.getSimpleName();

    /**
     * Built once in onCreate and reused by every initData call to load the cover image.
     */
    private DisplayImageOptions options;

    private VolleyRequestHelper mRequestHelper;
    /**
     * One wait dialog is shared by the article, praise and comment requests. If the user cancels
     * it, its listener cancels the pending requests on mRequestHelper.
     */
    private MPSWaitDialog mDialog;

    private ImageView mBackBtn;
    private LinearLayout mFeedbackBtn;
    private ImageView mShareBtn;
    private ImageView mPraiseBtn;
    private TextView mCommentBtn;
    private TextView newsDetailTv;
    private WebView mWebView;
    /**
     * Static reference that initViews sets to this activity. onDestroy clears it only while it
     * still points at this instance, so a newer instance that has overwritten it keeps its value.
     * onClick passes it to FaceConversionUtil.
     */
    public static Context mContext;
    
    private String mCommentText;
    private int mNewsId;
    /**
     * Holds the praise record id from the article response's praise object. It stays -1 until a
     * response supplies an id, and togglePraiseStatus builds the praise URL from it.
     */
    private int mPraiseId = -1;
    /**
     * Stays null when the Intent carries no cover URL. initShare then leaves the share picture
     * unset, and the image options show their empty-URI image.
     */
    private String bigCover = null;
    private ShareModel mModel;
    private String title = null;
    private String abstractTitle = null;

    private int mPraiseCount;
    private int mCommentCount;
    private int mBrowseCount;
    private boolean mCommentAble;
    /**
     * Reports whether the current user has praised the article. It is set from the article
     * response and flipped only after the server accepts a toggle, so the icon and the next
     * request's praise value follow the server.
     */
    private boolean mIsPraise;
    /**
     * When true, the page was opened from a push and the back button is hidden.
     */
    private boolean mFromPush;
    private boolean isShareable;

    private LinearLayout mWebContainer;
    /**
     * The bottom bar. The gesture listener slides it out of sight and back, and in MIDH_PACKAGE
     * builds it is swapped with the inline comment panel.
     */
    private LinearLayout mQuickReturnView;
    private TextView mNewsInfo;
    private ImageView mNewsCover;
    private LinearLayout mShareContainer;
    private LinearLayout mPraiseContainer;

    private GestureDetector mGestureDetector;

    /**
     * Inline comment panel used only in MIDH_PACKAGE builds. The feedback button shows it in place
     * of the bottom bar, the send button posts its text, and either the back key or a successful
     * post swaps the bar back in.
     */
    private Button commentConfirmBtn;
    private LinearLayout mFaceContainer; //表情
    private EditText commentEdt;
    private TextView feedbackTv;
    
    private String createTime;
    
    /**
     * Recreated on each share click. onActivityResult forwards sign-on results to the handler that
     * it finds through this dialog's controller.
     */
    private SharedDialog shareDialog;
    private ReportParams reportParams;

    /** Is the bar showing? */
    private boolean mBarIsShowing = true;

    /** Is the article request still waiting for an answer? */
    private boolean mArticleLoading;
    /** Should the article be requested again when the page resumes? */
    private boolean mReloadOnResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps depend on each other: the extras must be read before initShare and initViews
        // use them, and initViews must create the dialog, helper and WebView before initData uses
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail);

        // Sets the cover to show placeholders while loading and on an empty URI or a failure,
        // cache in memory and on disk, and decode to RGB_565, which takes 2 bytes per pixel
        // instead of ARGB_8888's 4. A 300 ms fade-in is applied.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.display_image_onloading)
                .showImageForEmptyUri(R.drawable.display_image_onerror)
                .showImageOnFail(R.drawable.display_image_onerror)
                .resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        // The extras are optional. With no bundle, mNewsId and the counts stay 0, the flags stay
        // false and the strings stay null, and the page then requests article id 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mNewsId = bundle.getInt("news_id");
            mPraiseCount = bundle.getInt("news_praise_count", 0);
            mCommentCount = bundle.getInt("news_comment_count", 0);
            mBrowseCount = bundle.getInt("news_browse_count", 0);
            mCommentAble = bundle.getBoolean("news_comment_able", false);
            mFromPush = bundle.getBoolean("news_from_push", false);
            bigCover = bundle.getString("news_cover_url");
            title = bundle.getString("news_title");
            createTime = bundle.getString("news_create_time");
            abstractTitle = bundle.getString("news_abstract");
            isShareable = bundle.getBoolean("share_able", false);
        }

        // Commenting is allowed only in the MIDH_PACKAGE build. Any other package forces
        // mCommentAble to false whatever the extra says, which hides the comment, feedback and
        // praise controls and switches off the bar gestures.
        if (!AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())) {
            mCommentAble = false;
        }
        
        initShare();
        initViews();
        initData(true);
    }

    /* 切换应用语言后用到 */
    @Override
    protected void onResume() {
        super.onResume();
        GeneralTools.updateLanguageConfiguration(NewsDetailPager.this);
        // Only onPause sets mReloadOnResume, and only when an article load was cut off. Clearing
        // the flag before calling initData keeps a later resume from loading the article a second
        // time.
        if (mReloadOnResume) {
            mReloadOnResume = false;
            initData(true);
        }
    }
    
    /**
     * Fills the report parameters with the share-notice endpoint under the app host, the news id
     * as text and the stored token (empty when none). It also fills the share model with the
     * article detail URL, the title, the optional cover and the abstract, and SharedDialog
     * receives both objects on every share click.
     */
    private void initShare() {
    	 
        reportParams = new ReportParams();
        reportParams.setReportUrl(AppConfig.getHost() + "social/sharenotice/");
        reportParams.setNoticeId("" + mNewsId);
        reportParams.setToken(Preferences.getString("token", ""));
        
        mModel = new ShareModel();
        // Uses the same URL that initData requests, so a shared link points at the same article
        // resource.
        mModel.setUrl(AppHttpUrls.URL_NEWS_DETAIL + mNewsId + "/");
        
        mModel.setTitle(title);
        
        if (bigCover != null) {
            mModel.setPic(bigCover);
        }
        mModel.setDescription(abstractTitle);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
    	mContext = NewsDetailPager.this;
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // The third argument is true, and the cancel listener ties the dialog's cancellation to
        // the helper obtained with this class's TAG.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {

                    @Override
                    public void onCancel() {
                        mRequestHelper.cancelRequest();

                    }
                });

        mBackBtn = (ImageView) findViewById(R.id.title_back_btn);
        mPraiseBtn = (ImageView) findViewById(R.id.news_praise_btn);
        mShareBtn = (ImageView) findViewById(R.id.news_share_btn);
        mCommentBtn = (TextView) findViewById(R.id.news_comment_btn);
        
        commentEdt = (EditText) findViewById(R.id.et_sendmessage);
        mWebContainer = (LinearLayout) findViewById(R.id.news_webview_container);
        mFaceContainer = (LinearLayout) findViewById(R.id.rl_bottom);
        commentConfirmBtn = (Button) findViewById(R.id.btn_send);
        mFeedbackBtn = (LinearLayout) findViewById(R.id.news_feedback_btn);
        mShareContainer = (LinearLayout) findViewById(R.id.news_share_lay);
        mPraiseContainer = (LinearLayout) findViewById(R.id.news_praise_lay);
        mQuickReturnView = (LinearLayout) findViewById(R.id.news_edit_bottom_layout);
        feedbackTv = (TextView) findViewById(R.id.feedback_tv);
        newsDetailTv = (TextView) findViewById(R.id.news_detail_tv);
        mNewsInfo = (TextView) findViewById(R.id.news_info);
        mNewsCover = (ImageView) findViewById(R.id.news_cover);

        mBackBtn.setOnClickListener(this);
        mPraiseBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mCommentBtn.setOnClickListener(this);
        mFeedbackBtn.setOnClickListener(this);
        commentConfirmBtn.setOnClickListener(this);
        
        if(AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())) {
        	mFeedbackBtn.setBackgroundColor(Color.parseColor("#db1513"));
        } else {
        	mFeedbackBtn.setBackgroundColor(Color.parseColor("#1ca8c1"));
        }
        
        mBackBtn.setVisibility(mFromPush ? View.GONE : View.VISIBLE);

        // Shows the count from the Intent until a comment post returns a new comment_num or
        // refreshCommentCount replaces it.
        mCommentBtn.setText("" + mCommentCount);
        
        if(AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())) {
        	feedbackTv.setText(ralrano.core.R.string.act_notice_dialog_comment_title);
        }
        
        if (mCommentAble) {
            mCommentBtn.setVisibility(View.VISIBLE);
            mFeedbackBtn.setVisibility(View.VISIBLE);
            mPraiseContainer.setVisibility(View.VISIBLE);
        } else {
            mCommentBtn.setVisibility(View.GONE);
            mFeedbackBtn.setVisibility(View.GONE);
            mPraiseContainer.setVisibility(View.GONE);
        }
        
        // Only the MIDH build changes the share container's visibility; other builds keep whatever
        // the layout sets.
        if(AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())) {
        	newsDetailTv.setText(ralrano.core.R.string.midh_news_detail_title);
        	
        	if(isShareable){
        		mShareContainer.setVisibility(View.VISIBLE);
        	} else {
        	    mShareContainer.setVisibility(View.GONE);
        	}
        }
        
        // With neither commenting nor sharing enabled, the whole bottom bar is removed.
        if(!mCommentAble && !isShareable) {
        	 mQuickReturnView.setVisibility(View.GONE);
        }

        // The WebView is created with the application context and added to mWebContainer at the
        // end of this method. onDestroy destroys it.
        mWebView = new WebView(getApplicationContext());

        // This detector is fed from the WebView's touch listener and drives the showing and hiding
        // of the bar.
        mGestureDetector = new GestureDetector(new WebViewGestureListener());

        // The later LOAD_NO_CACHE call replaces this LOAD_DEFAULT setting, so resources referenced
        // by the article HTML are fetched without the WebView cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new WebViewClient() {
            
            // Every link the page tries to open is handed to an external ACTION_VIEW activity, and
            // returning true keeps the WebView on the loaded article. For example, tapping a web
            // link opens a browser app while this page stays as it is.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link; stay on the article.
                }
                return true;
            }
        });
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The result of the detector is ignored, and returning false lets the WebView
                // still handle scrolling and taps itself.
                mGestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // Returning true consumes long clicks, so the WebView's own long-press handling does not
        // start.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return true;
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mWebContainer.addView(mWebView, params);

    }

    /**
     * Updates only the visible count text; mCommentCount keeps the value from the Intent.
     */
    public void refreshCommentCount(int count){
    	mCommentBtn.setText("" + count);
    }

    /**
     * Returns silently when GeneralTools.isNetworkOk() is false, leaving the header empty and
     * showing no dialog. Otherwise it fills the header, loads the cover, optionally shows the wait
     * dialog and issues the GET. Both callers pass true.
     */
    private void initData(boolean showDialog) {
        if (!GeneralTools.isNetworkOk())
            return;
        
        // If title or createTime is null, the string formatter receives null and the header shows
        // the text "null" in its place.
        mNewsInfo.setText(getString(R.string.main_news_detial_info, title, createTime));
        ImageLoader.getInstance().displayImage(bigCover, mNewsCover, options);

        if (showDialog && mDialog != null) {
            mDialog.show();
        }

        Response.Listener<JSONObject> reqSuccessListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Dismissing the dialog and clearing mArticleLoading first means a later onPause
                // will not schedule a reload for a load that has already finished.
                mDialog.dismiss();
                mArticleLoading = false;
                // After each successful article load the listener from MPSNewsFragment.listeners
                // is told to refresh; when getListener returns null, this step is skipped.
                OnNewsRefreshListener newsRefreshListener = (OnNewsRefreshListener) MPSNewsFragment.listeners.getListener();
                if (newsRefreshListener != null) {
                    if (newsRefreshListener instanceof OnNewsRefreshListener) {
                    	newsRefreshListener.onNewsRefresh();
                    }
                }
                if (response != null) {
                    // optString returns an empty string when content is absent, and the WebView
                    // then shows a blank page. A null base URL gives the HTML no origin from which
                    // to resolve relative links.
                    String contentTxt = response.optString("content");
                    mWebView.loadDataWithBaseURL(null, contentTxt, "text/html", "utf-8", null);
                    
                    // Praise state is overwritten only when the response has a praise object.
                    // Otherwise mPraiseId and mIsPraise keep their earlier values, which are -1
                    // and false on the first load.
                    JSONObject praiseJson = response.optJSONObject("praise");
                    if(praiseJson != null) {
                    	mPraiseId = praiseJson.optInt("id", -1);
                        mIsPraise = praiseJson.optBoolean("praise", false);
                    }
                    
                    // A praised article shows a red icon in HOMEINNS_PACKAGE builds and a blue
                    // icon in other builds; an unpraised article shows the normal icon.
                    if(AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())){
                    	mPraiseBtn.setImageResource(mIsPraise ? R.drawable.act_notice_favorite_red : R.drawable.act_notice_favorite_normal);
                    } else {
                    	mPraiseBtn.setImageResource(mIsPraise ? R.drawable.act_notice_favorite_blue : R.drawable.act_notice_favorite_normal);
                    }

                }

            }
        };

        Response.ErrorListener reqErrorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                // Clearing the flag on error as well keeps onPause from reloading a request that
                // has already failed.
                mArticleLoading = false;
                if (error != null) {
                    if (error.networkResponse != null) {
                        // An HTTP 401 sends the user to log in again; any other error leaves the
                        // page as it is, with no message.
                        if (error.networkResponse.statusCode == 401) {
                            GeneralTools.loginWhenTokenExpired(NewsDetailPager.this);
                        }
                    }
                }

            }
        };

        // The flag is set just before the request so that onPause can tell a load is outstanding.
        mArticleLoading = true;
        // For id 42 the URL is URL_NEWS_DETAIL followed by "42/". The wait dialog was shown above
        // and is dismissed in either listener.
        mRequestHelper.getJSONObject4Get(AppHttpUrls.URL_NEWS_DETAIL + mNewsId + "/", 60 * 1000 * 3, true, reqSuccessListener, reqErrorListener);
    }

    @Override
    public void onClick(View v) {
        // Clicks that come too close together are dropped before any branch runs, so a double tap
        // cannot send two praise toggles or two comments.
        if (GeneralTools.isFastDoubleClick()) {
            return;
        }
        if (v == mBackBtn) {
            finish();
        } else if (v == mPraiseBtn) {
            togglePraiseStatus();
        } else if (v == mCommentBtn) {
            Intent i = new Intent(NewsDetailPager.this, NewsCommentPager.class);
            i.putExtra("news_id", mNewsId);
            startActivity(i);
        } else if (v == mFeedbackBtn) {
        	// MIDH builds comment inline: the bar is hidden and the panel is shown with empty
        	// text. Other builds open ActNoticeWriteDialog, whose done callback stores the text in
        	// mCommentText and then posts it.
        	if(AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)){
        		mQuickReturnView.setVisibility(View.GONE);
        		mFaceContainer.setVisibility(View.VISIBLE);
        		commentEdt.setText("");
        	} else {
        		ActNoticeWriteDialog writeDialog = new ActNoticeWriteDialog(NewsDetailPager.this, new ActNoticeWriteDialog.OnCloseListener() {

                    @Override
                    public void close(Dialog dialog) {
                        dialog.dismiss();
                    }
                }, new ActNoticeWriteDialog.OnDoneListener() {

                    @Override
                    public void done(Dialog dialog, String inputText) {
                        dialog.dismiss();
                        mCommentText = inputText;
                        submitComment();
                    }
                });
                writeDialog.show();
        	}
        	
        } else if (v == mShareBtn) {
        	 shareDialog = new SharedDialog(this, mModel, reportParams, 38, AppConfig.getDomain(), null);
        	 shareDialog.show();
            
        } else if(v == commentConfirmBtn){
        	// Text made only of whitespace counts as empty, so a toast is shown and no request is
        	// sent.
        	if(GeneralTools.isEmpty(commentEdt.getText().toString().trim())) {
        		GeneralTools.showToast(NewsDetailPager.this, ralrano.core.R.string.midh_news_comment_empty, Gravity.CENTER);
            } else {
            	// Works out the text height in pixels for the expression spans as the rounded-up
            	// value of (descent - top) times the paint density. For example, descent 5.2 and
            	// top -20.1 give ceil(25.3) = 26, and at density 2.0 the height is 52.
            	TextPaint paint = commentEdt.getPaint();
    			Paint.FontMetrics fm = paint.getFontMetrics();
    			int textHeight = (int) (Math.ceil(fm.descent - fm.top) * paint.density);
            	SpannableString ss = FaceConversionUtil.getInstace().getExpressionString(mContext, commentEdt.getText().toString(), textHeight);
            	// Only the plain string of the span is kept, and the untrimmed text is what gets
            	// posted.
            	mCommentText = ss.toString();
            	submitComment();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending requests are dropped when the page leaves the foreground, so callbacks don't
        // touch a hidden page. An unfinished article load is started again on resume.
        mRequestHelper.cancelRequest();
        if (mArticleLoading) {
            mArticleLoading = false;
            mReloadOnResume = true;
            // Volley delivers no callback to a cancelled request, so the dialog is dismissed here
            // instead of in the article listeners.
            mDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 防内存泄漏
        if (mContext == this) {
            mContext = null;
        }
        // Once destroy has been called, nothing may use mWebView again.
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    /**
     * Sends a PUT to URL_NEWS_PRAISE + mPraiseId + "/" with praise set to "1" to add a praise or
     * "0" to remove one, based on the current mIsPraise. The local state and icon change only on a
     * response whose code is 0. Any other code, or an error other than 401, shows the praise error
     * toast and leaves the state unchanged.
     */
    private void togglePraiseStatus() {
        mDialog.show();

        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("praise", mIsPraise ? "0" : "1");
        Response.Listener<JSONObject> praiseSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                if (response != null) {
                    // optInt gives 0 when the code field is absent, so a response without a code
                    // follows the success branch.
                    int code = response.optInt("code");
                    if (code == 0) { // 点赞成功
                    	OnNewsRefreshListener newsRefreshListener = (OnNewsRefreshListener) MPSNewsFragment.listeners.getListener();
                        if (newsRefreshListener != null) {
                            if (newsRefreshListener instanceof OnNewsRefreshListener) {
                            	newsRefreshListener.onNewsRefresh();
                            }
                        }                        
                        // Adding a praise switches to the package's coloured icon and shows a
                        // toast; removing one only resets the icon to normal.
                        mIsPraise = !mIsPraise;
                        if(mIsPraise) {
                        	mPraiseBtn.setImageResource(AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage()) ? R.drawable.act_notice_favorite_red : R.drawable.act_notice_favorite_blue);
                        	GeneralTools.showToast(NewsDetailPager.this, ralrano.core.R.string.act_notice_praise_add, Gravity.CENTER);
                        } else {
                        	mPraiseBtn.setImageResource(R.drawable.act_notice_favorite_normal);
                        }
                    } else {
                    	GeneralTools.showToast(NewsDetailPager.this, ralrano.core.R.string.act_notice_praise_error, Gravity.CENTER);
                    }
                }
            }
        };
        Response.ErrorListener praiseErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    GeneralTools.loginWhenTokenExpired(NewsDetailPager.this);
                } else {
                	GeneralTools.showToast(NewsDetailPager.this, ralrano.core.R.string.act_notice_praise_error, Gravity.CENTER);
                }

            }
        };
        mRequestHelper.getJSONObject4Put(AppHttpUrls.URL_NEWS_PRAISE + mPraiseId + "/", paramsMap, 60 * 1000 * 3, true, praiseSuccessListener, praiseErrorListener);
    }
    
    /**
     * Reads mCommentText at call time and sends it as the comment field, so the retry button in
     * the error dialog resends the same text.
     */
    private void submitComment(){
    	mDialog.show();

        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("comment", mCommentText);
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                // In MIDH builds, response code 40201 shows the sensitive-words alert and returns
                // early. The inline panel and the typed text therefore stay in place, and neither
                // the count nor the list refresh is updated.
                if (AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)) {
					if (response.optInt("code") == 40201) {
						MPSAlert1BDialog.Builder dialogBuilder = new MPSAlert1BDialog.Builder(NewsDetailPager.this);
						dialogBuilder.setTitle(ralrano.core.R.string.dialog_general_title);
						dialogBuilder.setMessage(ralrano.core.R.string.act_notice_dialog_sensitive_words);
						dialogBuilder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
									@Override
									public void onPositiveClick(Dialog dialog) {
										dialog.dismiss();
									}
								});
						dialogBuilder.create().show();
						return;
					}
					
					// A successful MIDH post swaps the panel back to the bottom bar and clears the
					// input.
					mQuickReturnView.setVisibility(View.VISIBLE);
					mFaceContainer.setVisibility(View.GONE);
					commentEdt.setText("");
				}
                // The count from the server replaces the button text; optInt gives 0 when
                // comment_num is missing.
                int commentNum = response.optInt("comment_num");
                mCommentBtn.setText("" + commentNum);
                
                // 首页通知回传通知之
                OnNewsRefreshListener newsRefreshListener = (OnNewsRefreshListener) MPSNewsFragment.listeners.getListener();
                if (newsRefreshListener != null) {
                    if (newsRefreshListener instanceof OnNewsRefreshListener) {
                    	newsRefreshListener.onNewsRefresh();
                    }
                }
                // 评论成功的提示
                int messageR = ralrano.core.R.string.act_notice_comment_success;
                // MIDH builds use their own success text; every other package uses
                // act_notice_comment_success.
                if(AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())) {
                	messageR = ralrano.core.R.string.act_notice_midh_comment_success;
                }
                MPSAlert1BDialog.Builder dialogBuilder = new MPSAlert1BDialog.Builder(NewsDetailPager.this);
				dialogBuilder.setTitle(ralrano.core.R.string.dialog_general_title);
				dialogBuilder.setMessage(messageR);
				dialogBuilder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
				dialogBuilder.create().show();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                // An HTTP 401 sends the user to log in again. Any other failure opens a two-button
                // dialog whose positive button retries the post and whose negative button only
                // closes the dialog.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    GeneralTools.loginWhenTokenExpired(NewsDetailPager.this);
                } else {
					MPSAlert2BDialog.Builder dialogBuilder = new MPSAlert2BDialog.Builder(NewsDetailPager.this);
					dialogBuilder.setTitle(ralrano.core.R.string.dialog_general_title);
					
					if(AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)) {
						dialogBuilder.setMessage(ralrano.core.R.string.act_notice_midh_comment_failed);
					} else {
						dialogBuilder.setMessage(ralrano.core.R.string.act_notice_comment_failed);
					}
					
					dialogBuilder.setOnPositiveClickListener(ralrano.core.R.string.act_notice_comment_again, new MPSAlertInterface.PositiveClickListener() {

						@Override
						public void onPositiveClick(Dialog dialog) {
							dialog.dismiss();
							submitComment();
						}
					});
					dialogBuilder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
					dialogBuilder.create().show();
                }

            }
        };
        // The URL is URL_NEWS_COMMENT followed directly by the id, and the parameter map is passed
        // to the helper's JSON-body POST method.
        mRequestHelper.getJSONObject4PostWithJsonParam(AppHttpUrls.URL_NEWS_COMMENT + mNewsId, paramsMap, 60 * 1000 * 3, true, successListener, errorListener);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
        // In MIDH builds, pressing back while the comment panel is on screen closes the panel and
        // restores the bar instead of leaving, and returning true consumes the key. All other keys
        // and states go to the superclass.
        if (AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (mFaceContainer != null && mFaceContainer.isShown())) {
        	mFaceContainer.setVisibility(View.GONE);
            mQuickReturnView.setVisibility(View.VISIBLE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looks up the sign-on handler that the share dialog's controller keeps for this request
        // code, so a login started from sharing can finish. Request codes with no handler are
        // ignored.
        UMSsoHandler ssoHandler = shareDialog.mController.getConfig().getSsoHandler(requestCode);
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Reads and writes the activity's mBarIsShowing and mCommentAble. Every callback returns
     * false, and the touch listener ignores the detector's result in any case.
     */
    class WebViewGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        	// Nothing happens unless both events are present and commenting is enabled, so with
        	// sharing alone the bar stays fixed. When the finger moves up (start Y 800, current Y
        	// 600, first > second), the bar slides down by its own height over 200 ms and hides.
        	// When the finger moves down, the bar returns to 0. mBarIsShowing prevents the same
        	// animation from restarting on every scroll event during one drag.
        	if ((e1 != null) && (e2 != null)) {
        		if (mCommentAble) {
        			float first = e1.getY();
                    float second = e2.getY();
                    if (first > second) { // scrolling up
                        if (mBarIsShowing) {
                            // The height is read when the animation starts, so the bar moves
                            // exactly its current laid-out height off screen.
                            final int height = mQuickReturnView.getHeight();
                            ViewPropertyAnimator.animate(mQuickReturnView).setDuration(200).translationY(height);
                            mBarIsShowing = false;
                        }
                    }
                    if ((first < second) && !mBarIsShowing) {
                        ViewPropertyAnimator.animate(mQuickReturnView).setDuration(200).translationY(0);
                        mBarIsShowing = true;
                    }
        		}
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A single tap toggles the bar with a 300 ms animation, using the same offset and the
            // same flag as scrolling so that the two stay in step.
            if (mCommentAble) {
            	if (mBarIsShowing) {
                    final int height = mQuickReturnView.getHeight();
                    ViewPropertyAnimator.animate(mQuickReturnView).setDuration(300).translationY(height);
                    mBarIsShowing = false;
                } else {
                    ViewPropertyAnimator.animate(mQuickReturnView).setDuration(300).translationY(0);
                    mBarIsShowing = true;
                }
            }
            
            return false;
        }
    }
}
