/*
 * Shows one notice passed in the launching intent (title, text and an optional picture) and offers
 * video, PDF and survey buttons, each visible only when the notice carries the matching link.
 * onCreate reads the intent extras and the share flag, then initUI binds the views before initData
 * fills them and stores the text and link fields that the click handlers later read. The video and
 * survey buttons start other activities with extras built from those fields. The PDF button goes
 * through openPDFDocument, which may first fetch a .gkp file to derive a share cover, and then
 * openPDF. openPDF uses a saved manlist or fetches one, and falls back to download when the fetch
 * yields null or a non-401 error. All network steps share one request helper and one wait dialog,
 * and cancelling the dialog calls the helper's cancelRequest.
 */
package com.android.gikoomlp.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikoomlp.phone.entity.NoticeEntity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.galnotec.phone.ActivityVideoPlayer;
import com.android.galnotec.phone.GikooPDFActivity;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.AppConfig;
import com.ralrano.part.ebook.PDFManlist;
import com.ralrano.part.ebook.PDFOpenHelper;
import com.ralrano.part.ebook.PDFParams;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import galnotec.core.pdf.PDFGkp;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.share.ShareModel;

import org.melrodex.ui.viewer.PDFConfig;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class NoticeActivity extends Activity implements View.OnClickListener {

    /**
     * Passed to AppConfig.getRequestHelper in onCreate, so the helper is created under this tag.
     */
    private static final String TAG = "NoticeActivity";

    private ImageLoader imageLoader;

    private TextView mTitleBarTitle;

    private ImageView mNoticeBack;

    private ImageView mNoticePicture;

    private TextView mNoticeTitle;

    private TextView mNoticeContent;

    private TextView mCcfaClip;

    private LinearLayout mNoticeVideo;

    private LinearLayout mNoticePdf;

    private LinearLayout mNoticeSurvey;

    private DisplayImageOptions options;

    /**
     * Stays null when the intent has no "notice_entity" extra; initData then hides the video, PDF
     * and survey buttons.
     */
    private NoticeEntity noticeEntity = null;
    /**
     * The survey button is shown only when this is non-empty, and it is forwarded unchanged to the
     * survey screen.
     */
    private String noticeResult;
    /**
     * Used as the PDF id in openPDF and passed as the notice id to the video player and PDF
     * viewer.
     */
    private String noticeId;

    /**
     * Filled by initData from the entity and left null without one; the click handlers and share
     * models read them later.
     */
    private String title;
    private String content;
    /**
     * Can be replaced in openPDFAfterGkp by a cover derived from the .gkp file, which later share
     * models then use.
     */
    private String picUrl;
    private String videoUrl;
    private String pdfUrl;
    private String surveyUrl;

    private Context context;

    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;

    /**
     * True only when the entity's share_able is non-zero; false by default when no entity was
     * passed.
     */
    private boolean shareable;// 是否可分享

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView, because a theme only affects views inflated after it is
        // set.
        setTheme(MPSApplication.instance().getAppConfig().getNoticeThemeResId());

        setContentView(R.layout.notice);
        context = this;
        // Created before the dialog, whose cancel listener calls cancelRequest on it.
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(context, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });

        // Initialised here so that displayImage in initData has a configured loader.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        noticeEntity = (NoticeEntity) getIntent().getSerializableExtra("notice_entity");
        noticeResult = getIntent().getStringExtra("notice_result");
        noticeId = getIntent().getStringExtra("notice_id");

        // Without an entity, shareable keeps its default of false, so no share model is ever
        // built.
        if (noticeEntity != null) {
            shareable = noticeEntity.getShare_able() != 0;
        }
        // initUI must run first because initData writes into the views it looks up.
        initUI();
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so a language change made while paused is
        // applied on return.
        GeneralTools.updateLanguageConfiguration(this);
    }

    /**
     * 初始化UI
     */
    protected void initUI() {
        mNoticeBack = (ImageView) findViewById(R.id.notice_back);
        mNoticePicture = (ImageView) findViewById(R.id.notice_picture);
        mNoticeTitle = (TextView) findViewById(R.id.notice_title);
        mNoticeContent = (TextView) findViewById(R.id.notice_content);
        mTitleBarTitle = (TextView) findViewById(R.id.notilce_titlebar_title);
        mCcfaClip = (TextView) findViewById(R.id.ccfa_notice_clip);
        mNoticeVideo = (LinearLayout) findViewById(R.id.notice_check_video);
        mNoticePdf = (LinearLayout) findViewById(R.id.notice_check_pdf);
        mNoticeSurvey = (LinearLayout) findViewById(R.id.notice_check_survey);

        mNoticeBack.setOnClickListener(this);
        mNoticeVideo.setOnClickListener(this);
        mNoticePdf.setOnClickListener(this);
        mNoticeSurvey.setOnClickListener(this);

        // Only the CCFA package swaps the title bar and clip texts; other packages keep the texts
        // from the layout.
        if (AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
            mTitleBarTitle.setText(ralrano.core.R.string.ccfa_notice_head);
            mCcfaClip.setText(ralrano.core.R.string.ccfa_notice_survey_clip);
        }
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        if (noticeEntity != null) {
            title = noticeEntity.getName(); // 标题
            mNoticeTitle.setText(title);
            content = noticeEntity.getContent_txt(); // 正文
            mNoticeContent.setText(content);
            picUrl = noticeEntity.getContent_pic(); // 图片
            // TextUtils.isEmpty treats null and "" alike, so a missing picture link hides the
            // image view.
            if (TextUtils.isEmpty(picUrl)) {
                mNoticePicture.setVisibility(View.GONE);
            } else {
                mNoticePicture.setVisibility(View.VISIBLE);
                // Options are built only when there is a picture; the same default drawable covers
                // loading, an empty URI and failure, and RGB_565 stores 2 bytes per pixel instead
                // of 4.
                options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.course_detail_defaut) // resource
                        .showImageForEmptyUri(R.drawable.course_detail_defaut) // resource
                        .showImageOnFail(R.drawable.course_detail_defaut) // resource
                        .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                imageLoader.displayImage(picUrl, mNoticePicture, options);
            }
            videoUrl = noticeEntity.getContent_vid(); // 视频
            if (TextUtils.isEmpty(videoUrl)) {
                mNoticeVideo.setVisibility(View.GONE);
            } else {
                mNoticeVideo.setVisibility(View.VISIBLE);
            }
            pdfUrl = noticeEntity.getContent_pdf(); // PDF
            if (TextUtils.isEmpty(pdfUrl)) {
                mNoticePdf.setVisibility(View.GONE);
            } else {
                mNoticePdf.setVisibility(View.VISIBLE);
            }
            surveyUrl = noticeEntity.getFeedback_question(); // 调查问卷
            // Both the question and the notice result are needed; either one empty hides the
            // survey button.
            if (TextUtils.isEmpty(surveyUrl) || TextUtils.isEmpty(noticeResult)) {
                mNoticeSurvey.setVisibility(View.GONE);
            } else {
                mNoticeSurvey.setVisibility(View.VISIBLE);
            }
        } else {
            // With no entity, the picture view keeps its layout visibility and the text views keep
            // their layout text.
            mNoticeVideo.setVisibility(View.GONE);
            mNoticePdf.setVisibility(View.GONE);
            mNoticeSurvey.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_back:
                finish();
                break;
            case R.id.notice_check_video:
                // 播放视频
                Intent intent = new Intent();
                // The button is visible only when videoUrl is non-empty, so the share model always
                // carries a link; isPdf 0 marks it as non-PDF.
                ShareModel model = new ShareModel();
                model.setUrl(videoUrl);
                model.setTitle(title);
                if (!TextUtils.isEmpty(picUrl)) {
                    model.setPic(picUrl);
                }
                model.setDescription(content);
                model.setIsPdf(0);

                Bundle bundle = new Bundle();
                bundle.putString("video_url", videoUrl);
                // Sent as the string "2", not as an int.
                bundle.putString("play_type", "2");
                bundle.putBoolean("share_able", shareable);
                bundle.putString("notice_id", noticeId);
                bundle.putSerializable("share_entity", model);
                intent.putExtras(bundle);
                intent.setClass(this, ActivityVideoPlayer.class);
                startActivity(intent);
                break;
            case R.id.notice_check_pdf:
                // The notice id doubles as the PDF id, and pdfUrl is the base that ".gkp" and
                // ".manlist" are appended to.
                openPDFDocument(noticeId, pdfUrl);
                break;
            case R.id.notice_check_survey:
                Intent intent4Survey = new Intent();
                Bundle bundle4Survey = new Bundle();
                // Forwards the same entity and result this screen was started with.
                bundle4Survey.putSerializable("notice_entity", noticeEntity);
                bundle4Survey.putString("notice_result", noticeResult);
                intent4Survey.putExtras(bundle4Survey);
                intent4Survey.setClass(this, NoticeSurveyActivity.class);
                startActivity(intent4Survey);
                break;
            default:
                break;
        }
    }

    /**
     * 根据URL下载PDF文件
     */
    protected void download(final String url) {
        // An empty or null URL stops here with a toast and sends no request.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(NoticeActivity.this, "The download link is invalid", Toast.LENGTH_SHORT).show();
            return;
        }
        // Fetches the .gkp description with a 180000 ms (180 s) timeout. On success it opens
        // GikooPDFActivity rather than going through PDFOpenHelper.
        String gkpUrl = url + ".gkp";
        mDialog.show();
        mRequestHelper.getStringObject4Get(gkpUrl, 180000, true, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mDialog.dismiss();
                if (response != null) {
                    // If Gson returns null for the body, nothing is started and no toast is shown.
                    PDFGkp pdfGkp = new Gson().fromJson(response, PDFGkp.class);
                    if (pdfGkp != null) {
                        Intent intent = new Intent(NoticeActivity.this, GikooPDFActivity.class);
                        intent.putExtra("pdf_gkp", pdfGkp);
                        intent.putExtra("pdf_update_ratio_flag", false);
                        intent.putExtra("pdf_share_able", shareable);
                        intent.putExtra("pdf_notice_id", noticeId);
                        if (shareable) {
                            //分享
                            ShareModel model = new ShareModel();
                            model.setUrl(pdfUrl);
                            model.setTitle(title);
                            // With no notice picture, the share cover comes from the first page
                            // image, pre + "/" + fn, when there is one.
                            if (TextUtils.isEmpty(picUrl) && hasPages(pdfGkp)) {
                                String imagePre = pdfGkp.getGkp().getPre();
                                String imageFn = pdfGkp.getGkp().getDetail().get(0).getFn();
                                String imageUrl = imagePre + "/" + imageFn;
                                model.setPic(imageUrl);
                            } else {
                                model.setPic(picUrl);
                            }
                            model.setDescription(content);
                            model.setIsPdf(1);
                            intent.putExtra("pdf_share_entity", model);
                        }

                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(NoticeActivity.this, "The download link is invalid", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only dismiss the dialog and pass the error to checkTokenExpired; no
                // viewer is opened.
                mDialog.dismiss();
                GeneralTools.checkTokenExpired(NoticeActivity.this, error);
            }
        });
    }

    /** Whether the .gkp lists a page image to take a share cover from. */
    private static boolean hasPages(PDFGkp pdfGkp) {
        // Each level is null-checked in turn so the chained getters cannot throw, and an empty
        // detail list also gives false.
        return pdfGkp != null && pdfGkp.getGkp() != null
                && pdfGkp.getGkp().getDetail() != null && !pdfGkp.getGkp().getDetail().isEmpty();
    }

    private void openPDFDocument(String pdfId, String baseUrl) {
        // The extra .gkp fetch happens only when sharing with no cover: picUrl null, empty or the
        // literal "null". For example, shareable true with picUrl "null" goes through
        // openPDFAfterGkp, while shareable false always opens directly.
        if (shareable && (GeneralTools.isEmpty(picUrl) || "null".equals(picUrl))) {
            openPDFAfterGkp(pdfId, baseUrl);
        } else {
            openPDF(pdfId, baseUrl, true);
        }
    }

    /**
     * The wait dialog is shown here and closed in either callback, before openPDF shows its own
     * while it asks for the manlist.
     */
    private void openPDFAfterGkp(final String pdfId, final String baseUrl) {
        mDialog.show();
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject gkp) {
                mDialog.dismiss();
                // A null response or a null parse result fails hasPages, so picUrl stays as it
                // was.
                PDFGkp pdfGkp = gkp == null ? null : GeneralTools.convertJsonToObject(gkp.toString(), PDFGkp.class);
                if (hasPages(pdfGkp)) {
                    // The cover is built as pre + "/" + the first detail entry's fn. For example,
                    // pre "abc" and fn "1.jpg" give "abc/1.jpg". With no page, no cover is set.
                    String imagePre = pdfGkp.getGkp().getPre();
                    String imageFn = pdfGkp.getGkp().getDetail().get(0).getFn();
                    String imageUrl = imagePre + "/" + imageFn;
                    picUrl = imageUrl;
                }
                openPDF(pdfId, baseUrl, true);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                // A failed .gkp fetch still opens the PDF, only without a derived cover.
                openPDF(pdfId, baseUrl, true);
            }
        };
        mRequestHelper.getJSONObject4Get(
                baseUrl + ".gkp", 180000, false, success, error);
    }

    private void openPDF(final String pdfId, final String baseUrl, boolean showDialog) {
        // Without both a base URL and an id, only an error dialog is shown and no request is sent.
        if (GeneralTools.isAnyEmpty(baseUrl, pdfId)) {
            PDFOpenHelper.showDialog(this, ralrano.core.R.string.pdf_params_null);
        } else {
            // The manlist saved under this pdfId lets later opens skip the network entirely.
            String savedManlist = PDFOpenHelper.getManlistContent(this, pdfId);
            if (GeneralTools.isEmpty(savedManlist)) {
                // With no saved manlist and no connection, nothing can be loaded, so it stops with
                // a dialog.
                if (!GeneralTools.isNetworkConnected()) {
                    PDFOpenHelper.showDialog(this, ralrano.core.R.string.common_network_disable);
                    return;
                }

                // Every call here passes true, so after openPDFAfterGkp dismisses its dialog the
                // same dialog is shown again for the manlist request.
                if (showDialog) {
                    mDialog.show();
                }
                Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject manlistRes) {
                        mDialog.dismiss();
                        if (manlistRes != null) {
                            // Saved before parsing so that the next open of this pdfId takes the
                            // cached branch below.
                            PDFOpenHelper.saveManlistContent(NoticeActivity.this, pdfId, manlistRes.toString());

                            PDFManlist manlist = GeneralTools.convertJsonToObject(manlistRes.toString(), PDFManlist.class);
                            PDFParams pdfParams = new PDFParams(manlist, pdfId, 0,false, shareable);
                            if (shareable) {
                                //分享
                                ShareModel model = new ShareModel();
                                model.setUrl(pdfUrl);
                                model.setTitle(title);
                                model.setPic(picUrl);
                                model.setDescription(content);
                                model.setIsPdf(1);

                                pdfParams.setModel(model);
                                pdfParams.setNoticeId(noticeId);
                            }
                            PDFOpenHelper.openDocument(NoticeActivity.this, pdfParams, false, null, PDFConfig.Direct.None);
                        } else {
                            // A null manlist falls back to download, which tries the .gkp file and
                            // the other viewer.
                            download(baseUrl);
                        }
                    }
                };
                Response.ErrorListener error = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDialog.dismiss();
                        // A 401 status sends the user to log in again; any other error, including
                        // one without a network response, falls back to download.
                        if (error != null && error.networkResponse != null
                                && error.networkResponse.statusCode == 401) {
                            GeneralTools.loginWhenTokenExpired(NoticeActivity.this);
                        } else {
                            download(baseUrl);
                        }
                    }
                };
                // Fetches the manlist with the same 180000 ms timeout and a fixed v=2014 query
                // appended to the base URL.
                mRequestHelper.getJSONObject4Get(baseUrl + ".manlist?v=2014", 180000,
                        false, success, error);
            } else {
                // The cached path builds the same PDFParams and share model as the network path,
                // so changes to one should be mirrored in the other.
                PDFManlist manlist = GeneralTools.convertJsonToObject(savedManlist, PDFManlist.class);
                PDFParams pdfParams = new PDFParams(manlist, pdfId, 0,false, shareable);
                if (shareable) {
                    //分享
                    ShareModel model = new ShareModel();
                    model.setUrl(pdfUrl);
                    model.setTitle(title);
                    model.setPic(picUrl);
                    model.setDescription(content);
                    model.setIsPdf(1);

                    pdfParams.setModel(model);
                    pdfParams.setNoticeId(noticeId);
                }
                PDFOpenHelper.openDocument(this, pdfParams, false, null, PDFConfig.Direct.None);//启动activity
            }
        }
    }
}
