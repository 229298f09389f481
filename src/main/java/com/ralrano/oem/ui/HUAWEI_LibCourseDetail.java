/*
 * Shows one course's detail screen: a cover image, a title and a two-page pager, with the course's
 * sections on the first page and the description plus per-section details on the second. onCreate
 * reads the intent extras, builds the views and requests the section list, and a Handler message
 * then fills the list through ShowFrame. Tapping a section first needs a check request, unless the
 * course is already marked bought, which fills taskIdObject with section ids. doOther then starts
 * the video player, or runs the PDF chain of manifest lookup, URL rewrite and .gkp download,
 * caching along the way. All requests share one VolleyRequestHelper that is cancelled in onPause
 * and retried in onResume if the sections never arrived.
 */
package com.ralrano.oem.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.galnotec.phone.ActivityVideoPlayer;
import com.android.galnotec.phone.GikooPDFActivity;
import com.android.gikoomlp.phone.adapter.CourseDetailItemDetailAdapter;
import com.android.gikoomlp.phone.adapter.CuntomPagerAdapter;
import com.android.gikoomlp.phone.adapter.HUAWEI_LibCourseDetailAdapter;
import com.android.gikoomlp.phone.util.Tools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.part.ebook.PDFManlist;
import com.ralrano.part.ebook.PDFOpenHelper;
import com.ralrano.part.ebook.PDFParams;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import galnotec.core.pdf.PDFGkp;

import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.melrodex.ui.viewer.PDFConfig;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be started with an intent that carries extras, since InitUI reads its Bundle without a null
 * check.
 */
@SuppressLint("HandlerLeak")
public class HUAWEI_LibCourseDetail extends Activity {
	public static final String TAG = HUAWEI_LibCourseDetail.class.getSimpleName();
	private List<View> list;
	private ViewPager pager;
	/**
	 * The two tab buttons; frame selects pager page 0 (the section list) and detail selects page
	 * 1.
	 */
	private Button frame, detail;
	private View FrameView, DetailView, DetailHead;
	private ListView courseList, itemDetail;
	private TextView courseTitle, detailTxt, pageTitle;
	private ImageView cursor, courseImg;
	private JSONArray array;
	private ImageButton back;
	private LayoutInflater inflater;
	/**
	 * offset is the cursor's left margin inside its half of the screen, bmpW is the cursor bitmap
	 * width and _width is the width used to size the cover image.
	 */
	private int offset = 0, bmpW, _width;
	/**
	 * Distance in pixels the cursor slides between the two tabs, set in initImage.
	 */
	int one;
	/**
	 * Message codes handled by handler: FRAM_DATA rebuilds the section list, INIT_DETAIL fills the
	 * detail list and REFRESH_LIST pushes new check data into the adapter.
	 */
	private static final int INIT_DETAIL = 1;
	private static final int FRAM_DATA = 0;
	private static final int REFRESH_LIST = 2;
	/**
	 * Static, so these values are shared by every instance of the class; InitUI overwrites them
	 * from the extras each time one is created.
	 */
	private static String taskId = "", accountName = "", courseId = "",
			courseName = "", bigCover = "";
	/**
	 * Set only after a successful detail response, so a failed or empty fetch is retried on the
	 * next switch to page 1.
	 */
	private boolean hasShowDetail = false;
	private int objectID;
	private Button mCheckBtn;
	/**
	 * 1 means the course counts as bought and section taps skip the check request; it is taken
	 * from the extras and set to 1 by a successful CheckCourse.
	 */
	private static int buyStatus = 0;
	private JSONArray desArray;
	public static final int ready = 0;
	public static final int downloading = 1; // 下载中
	public static final int failed = 2; // 下载失败
	public static final int completed = 3; // 下载完成
	private DisplayImageOptions options;
	private String description;
	private static boolean fromCourseLib = false;
	private CourseDetailItemDetailAdapter itemDetailAdapter;
	/**
	 * Static reference to the most recently created instance, used by error callbacks; cleared in
	 * onDestroy only if it still points to the destroyed instance.
	 */
	public static Context context;
	private MPSWaitDialog mDialog;
	private VolleyRequestHelper mRequestHelper; // for cancel
	
	private HUAWEI_LibCourseDetailAdapter adapter;
	private List<JSONObject> taskIdObject;  // 存放所有的task ID的最后一级的测试成绩
	private String pdfId; // 用来记录当前PDF对应的ID
    private SharedPreferences pdfPref = null; // SP
    /**
     * Set by doOther and matched against entry ids in notifyRefreshData.
     */
    private String currentRatioId; // 当前activity中pdf或video对应的id
    private boolean mPaused = false;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Cancels the helper's pending requests and hides the wait dialog; mPaused lets onResume tell
	 * a return from pause apart from the first start.
	 */
	@Override
	protected void onPause() {
		mRequestHelper.cancelRequest();
		mDialog.dismiss();
		mPaused = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced the static reference in its own onCreate, so
		// only this instance's own value is cleared.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_detail);
		context = this;
		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(context);
		// Must run before InitUI, which calls displayImage for the cover.
		ImageLoader.getInstance().init(config);
		InitUI();
		// Runs after InitUI because it needs the course id, flag and request helper set up there.
		getNetData(true, taskId, courseId, accountName);
	}

	private void InitUI() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(context, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		
		taskIdObject = new ArrayList<JSONObject>();
		pdfPref = PreferenceManager.getDefaultSharedPreferences(this);
		Bundle bundle = getIntent().getExtras();
		courseId = bundle.getString("course_id");
		bigCover = bundle.getString("big_cover");
		taskId = bundle.getString("task_id");
		accountName = bundle.getString("account_name");
		description = bundle.getString("description");
		courseName = bundle.getString("course_name");
		buyStatus = bundle.getInt("buy_status");
		fromCourseLib = bundle.getBoolean("from_course_lib");
		_width = Tools.getWidth(this);
		pager = (ViewPager) findViewById(R.id.viewpager);
		// The listener is registered before initImage sets one; onPageSelected reads one only when
		// a page is chosen.
		pager.setOnPageChangeListener(new MyOnViewChangeListener());
		frame = (Button) findViewById(R.id.frame);
		detail = (Button) findViewById(R.id.detail);
		back = (ImageButton) findViewById(R.id.course_detail_back);
		mCheckBtn = (Button) findViewById(R.id.course_check_btn);
		mCheckBtn.setVisibility(View.GONE);
		
		courseImg = (ImageView) findViewById(R.id.course_image);
		initImage();
		// 为课程图片设置宽高
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) courseImg.getLayoutParams();
        params.width = _width;
        // Keeps a 320:224 aspect ratio; for example a width of 1080 gives 1080 * 224 / 320 = 756
        // pixels of height.
        params.height = _width * 224 / 320;
        courseImg.setLayoutParams(params);
		
		courseTitle = (TextView) findViewById(R.id.course_name);
		pageTitle = (TextView) findViewById(R.id.course_detail_title);
		// A result of -1 from Tools.getAPNType selects the outline title string instead of the
		// normal one.
		if (Tools.getAPNType(this) == -1) {
			pageTitle
					.setText(ralrano.core.R.string.course_detail_title_bar_outline_title);
		} else {
			pageTitle
					.setText(ralrano.core.R.string.course_detail_title_bar_title);
		}

		list = new ArrayList<View>();
		inflater = LayoutInflater.from(this);
		FrameView = inflater.inflate(R.layout.course_detail_list, null);
		courseList = (ListView) FrameView.findViewById(R.id.frame_list);
		list.add(FrameView);

		DetailView = inflater.inflate(R.layout.course_detail_detail, null);
		itemDetail = (ListView) DetailView.findViewById(R.id.item_detail);
		DetailHead = inflater
				.inflate(R.layout.course_detail_detail_head, null);
		detailTxt = (TextView) DetailHead.findViewById(R.id.detail_text);
		// The header must be added before an adapter is set on itemDetail, and it holds the
		// description text set in ShowDetail.
		itemDetail.addHeaderView(DetailHead);
		list.add(DetailView);
		// The pager holds exactly these two views, so only page indexes 0 and 1 exist.
		pager.setAdapter(new CuntomPagerAdapter(list, this));
		pager.setCurrentItem(0);
		
		// 课程图片 load the image by universal-image-loader
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_detail_defaut)
				.showImageForEmptyUri(R.drawable.course_detail_defaut)
				.showImageOnFail(R.drawable.course_detail_defaut)
				.cacheInMemory(false).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(bigCover, courseImg, options);

		courseTitle.setText("《"+courseName + "》");
		// For one package constant the title is hidden, and for another the page title and the
		// frame tab use alternate strings.
		if(AppConfig.getPackage().equals(AppConfig.LENOVO_LOS_PACKAGE)){
			courseTitle.setVisibility(View.INVISIBLE);
		}
		
		if(AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)){
			pageTitle.setText(ralrano.core.R.string.ccfa_course_detail_title);
			frame.setText(ralrano.core.R.string.ccfa_course_detail_frame);
		}
	}

	private void initImage() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a)
				.getWidth();
		// 宽多少像素
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the cursor within half the screen; for a 1080-pixel screen and a 100-pixel
		// bitmap, offset = (540 - 100) / 2 = 220 and one = 440 + 100 = 540, half the screen.
		offset = (screenW / 2 - bmpW) / 2;
		one = offset * 2 + bmpW;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SetOnClickListener();
		// onPause cancels requests, so if it came before the sections arrived array is still null
		// and the list is requested again.
		if (mPaused && array == null) {
			getNetData(true, taskId, courseId, accountName);
		}
		mPaused = false;
	}

	private void SetOnClickListener() {
		MyOnClickListener listener = new MyOnClickListener();
		frame.setOnClickListener(listener);
		detail.setOnClickListener(listener);
		back.setOnClickListener(listener);
		mCheckBtn.setOnClickListener(listener);
	}

	class MyOnClickListener implements View.OnClickListener {
		/**
		 * Tab clicks both move the pager and recolour the tabs directly; the frame tab also
		 * rebuilds the list from the current array and check data.
		 */
		@Override
		public void onClick(View v) {
			if (v == frame) {
				// 自带滑动动画
				pager.setCurrentItem(0);
				frame.setTextColor(Color.rgb(228, 147, 12));
				detail.setTextColor(Color.BLACK);
				ShowFrame();
			} else if (v == detail) {
				pager.setCurrentItem(1);
				frame.setTextColor(Color.BLACK);
				detail.setTextColor(Color.rgb(228, 147, 12));
				if (!hasShowDetail)
					ShowDetail();
			} else if (v == back) {
				finish();
			} else if(v == mCheckBtn){
				// 需要先判断网络...
			      if (!GeneralTools.isNetworkConnected()) {
                    MsgHelper.createSimpleMsg(HUAWEI_LibCourseDetail.this, ralrano.core.R.string.common_network_disable, AppMsg.STYLE_ALERT).show();
                  } else {
				MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(HUAWEI_LibCourseDetail.this);
				builder.setTitle(ralrano.core.R.string.dialog_general_title);
				builder.setMessage(getString(ralrano.core.R.string.huawei_check_worn));
				builder.setOnPositiveClickListener(ralrano.core.R.string.alert_yes1, new MPSAlertInterface.PositiveClickListener() {
					
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						CheckCourse(1);
					}
				});
				builder.setOnNegativeClickListener(ralrano.core.R.string.alert_no1, new MPSAlertInterface.NegativeClickListener() {
					
					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
				builder.create().show();
                  }
			}
		}
	}
	
/**
 * Posts the course id with a 180000 ms (three minute) timeout, and position is the section index
 * to open once the check succeeds.
 */
private void CheckCourse(final int position){
	mDialog.show();
	Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject object) {
			mDialog.dismiss();
			Trace.i("mzw", "huawei check course data == " + object);
			int code = object.optInt("code");
			// Any non-zero code only closes the dialog: taskIdObject and buyStatus stay unchanged.
			if(code == 0){
				JSONObject detailObject = object.optJSONObject("detail");
			    JSONArray taskIdArray = detailObject.optJSONArray("children");
			    // Each child id becomes an entry {id, ratio: 0} appended to taskIdObject, in
			    // response order, so entry i lines up with section i.
			    for (int i = 0; i < taskIdArray.length(); i++) {
			    	JSONObject itemJSON = new JSONObject();
                    try {
                        itemJSON.put("id", taskIdArray.optString(i));
                        itemJSON.put("ratio", 0);
                        taskIdObject.add(itemJSON);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
			    Trace.i("mzw", "the check object == " + taskIdObject);
			    buyStatus = 1; // 课程已经购买，之后可以进入到课程内部
                // Opens the section that started the check, so one tap both checks and opens.
                doOther(position);
			}
		}
	};
	Response.ErrorListener error = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			mDialog.dismiss();
			Trace.e("mzw", "huawei check course error ===");
			MsgHelper.createSimpleMsg(HUAWEI_LibCourseDetail.this, ralrano.core.R.string.huawei_check_failed, AppMsg.STYLE_ALERT).show();
		}
	};
	HashMap<String, Object> params = new HashMap<String, Object>();
	params.put("course", courseId);
	mRequestHelper.getJSONObject4PostWithJsonParam(AppHttpUrls.URL_HUAWEI_CHECK_COURSE, params, 180000, true, success, error);
}


/**
 * Creates a new adapter over the current array and taskIdObject each time, so the list reflects
 * whatever check data exists at that moment.
 */
public void ShowFrame() {
	adapter = new HUAWEI_LibCourseDetailAdapter(this, array, taskIdObject);
	adapter.notifyDataSetChanged();
	courseList.setAdapter(adapter);
	courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Sections are opened directly once bought; otherwise a network check comes first,
			// then CheckCourse, which opens the tapped position when it succeeds.
			if(buyStatus == 1){
				doOther(position);
			}else{
				if(!GeneralTools.isNetworkConnected()){
                    MsgHelper.createSimpleMsg(HUAWEI_LibCourseDetail.this, ralrano.core.R.string.common_network_disable, AppMsg.STYLE_ALERT).show();
                  }else{
					CheckCourse(position);
				}
			}
		}
	});
}

protected void doOther(final int position){
	JSONObject sectionObject = array.optJSONObject(position);
	// The position indexes both the section array and taskIdObject. Entries of taskIdObject are
	// only added by a successful CheckCourse, in the order of the returned children; without one
	// the tap opens nothing.
	if (position >= taskIdObject.size()) {
		return;
	}
	String courseID = taskIdObject.get(position).optString("id");
	// Remembers which section was opened so a later notifyRefreshData updates the matching entry.
	currentRatioId = courseID;
	String url = sectionObject.optString("url");
	int type = sectionObject.optInt("media_type");
	// Sections always start from ratio 0 here, for both PDFs and videos.
	int currentRatio = 0;
	// media_type 1 opens a PDF; every other value goes to the video player.
	if (1 == type) {
		openPDFDocument(courseID, url, currentRatio);
	} else {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("video_url", url);
		bundle.putString("play_type", "2");
		bundle.putString("id", courseID);
		bundle.putString("urlID", "" + courseID);
		bundle.putInt("current_ratio", currentRatio);
		bundle.putBoolean("from_record", false);
		bundle.putBoolean("from_huawei_course_lib", true); // 标志从课程库中进入
		bundle.putString("big_cover", bigCover);// 传递课程的bigcover
		intent.putExtras(bundle);
		intent.setClass(this, ActivityVideoPlayer.class);
		startActivity(intent);
	}
}

/**
 * Tries the saved manifest first and opens with no network use; otherwise it fetches one, and
 * falls back to changeURL when the fetch gives nothing.
 */
private void openPDFDocument(String pdfId, String baseUrl, int currentRatio) {
    Log.v("mzw", "baseUrl:" + baseUrl);
    if (GeneralTools.isAnyEmpty(baseUrl, pdfId)) {
        PDFOpenHelper.showDialog(this, ralrano.core.R.string.pdf_params_null);
    } else {
        String savedManlist = PDFOpenHelper.getManlistContent(this, pdfId);
        if (GeneralTools.isEmpty(savedManlist)) {
            if (!GeneralTools.isNetworkConnected()) {
                PDFOpenHelper.showDialog(this, ralrano.core.R.string.common_network_disable);
            } else {
                mDialog.show();
                Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mDialog.dismiss();
                        if (response != null) {
                            // The manifest is saved before opening, so the next open of the same
                            // pdfId skips the request.
                            PDFOpenHelper.saveManlistContent(HUAWEI_LibCourseDetail.this, pdfId, response.toString());
                            PDFManlist manlist = GeneralTools.convertJsonToObject(response.toString(), PDFManlist.class);
                            PDFParams params = new PDFParams(manlist, pdfId, 0, true, false);
                            params.setCurrentRatio(currentRatio);
                            PDFOpenHelper.openDocument(HUAWEI_LibCourseDetail.this, params, false, null, PDFConfig.Direct.None);
                        } else {
                            changeURL(pdfId, baseUrl, currentRatio);
                        }
                    }
                };
                Response.ErrorListener error = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDialog.dismiss();
                        // HTTP 401 sends the user to login; every other failure, including one
                        // with no network response, falls back to changeURL.
                        if (error != null && error.networkResponse != null
                                && error.networkResponse.statusCode == 401) {
                            GeneralTools.loginWhenTokenExpired(HUAWEI_LibCourseDetail.this);
                        } else {
                            changeURL(pdfId, baseUrl, currentRatio);
                        }
                    }
                };
                mRequestHelper.getJSONObject4Get(baseUrl + ".manlist?v=2014", 180000,
                        false, success, error);
            }
        } else {
            PDFManlist manlist = GeneralTools.convertJsonToObject(savedManlist, PDFManlist.class);
            PDFParams params = new PDFParams(manlist, pdfId, 0, true, false);
            params.setCurrentRatio(currentRatio);
            PDFOpenHelper.openDocument(this, params, false, null, PDFConfig.Direct.None);
        }
    }
}

/**
 * Stores id in pdfId before any request, because download's callbacks use pdfId as the cache key
 * and the id passed to the viewer.
 */
protected void changeURL(String id, String url, final int currentRatio) {
    pdfId = id;
    if (TextUtils.isEmpty(url)) {
        Toast.makeText(this, getString(ralrano.core.R.string.invalid_url), Toast.LENGTH_SHORT).show();
    } else {
        // Uri.encode keeps the section URL's own query characters from mixing with the accessurl
        // query.
        String pdfUrl = AppConfig.getHost() + "util/accessurl/?url=" + Uri.encode(url);
        mRequestHelper.getJSONObject4Get(pdfUrl, 180000, true,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // change url got data
                        if (json != null) {
                            JSONObject detail = json.optJSONObject("detail");
                            // A missing detail object gives an empty link, which download handles
                            // as cache-only.
                            String link = detail != null ? detail.optString("url") : "";
                            download(link, currentRatio);
                        } else {
                            download("", currentRatio);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No wait dialog is shown for this request, so there is none to dismiss
                        // here.
                        GeneralTools.checkTokenExpired(context, error);
                    }
                });
    }
}

/**
 * With a URL, fetches url + ".gkp"; with an empty one, uses only the cached gkp for pdfId.
 */
protected void download(String url, final int currentRatio) {
    if (!TextUtils.isEmpty(url)) {
        String gkpUrl = url + ".gkp";
        Log.v("tbp", "gkpUrl:" + gkpUrl);
        
        mDialog.show();
        mRequestHelper.getJSONObject4Get(gkpUrl, 180000, true,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        mDialog.dismiss();
                        // A null response falls back to the gkp cached for pdfId, and an empty
                        // cache shows the invalid-URL toast.
                        if (object == null) {
                            // read whole url's json content
                            String cache = pdfPref.getString(pdfId, "");
                            if (!TextUtils.isEmpty(cache)) {
                                PDFGkp pdfGkp = new Gson().fromJson(cache, PDFGkp.class);
                                Intent intent = new Intent(HUAWEI_LibCourseDetail.this, GikooPDFActivity.class);
                                intent.putExtra("pdf_id", pdfId);
                                intent.putExtra("pdf_gkp", pdfGkp);
                                intent.putExtra("pdf_update_ratio_flag", true);
                                intent.putExtra("pdf_current_ratio", currentRatio);
                                intent.putExtra("pdf_water_mark", Preferences.getString("account_name", ""));
                                startActivity(intent);
                            } else {
                                Toast.makeText(HUAWEI_LibCourseDetail.this, getString(ralrano.core.R.string.invalid_url),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // save whole url's json content
                            pdfPref.edit().putString(pdfId, object.toString()).commit();
                            PDFGkp pdfGkp = new Gson().fromJson(object.toString(), PDFGkp.class);
                            // The same five extras are built in all three launch paths of this
                            // method, so a change to the viewer's inputs must be made in each.
                            Intent intent = new Intent(HUAWEI_LibCourseDetail.this, GikooPDFActivity.class);
                            intent.putExtra("pdf_id", pdfId);
                            intent.putExtra("pdf_gkp", pdfGkp);
                            intent.putExtra("pdf_update_ratio_flag", true);
                            intent.putExtra("pdf_current_ratio", currentRatio);
                            intent.putExtra("pdf_water_mark", Preferences.getString("account_name", ""));
                            startActivity(intent);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDialog.dismiss();
                        GeneralTools.checkTokenExpired(context, error);
                    }
                });
    } else {
        // No URL: open only from the cached gkp.
        String cache = pdfPref.getString(pdfId, "");
        if (!TextUtils.isEmpty(cache)) {
            PDFGkp pdfGkp = new Gson().fromJson(cache, PDFGkp.class);
            Intent intent = new Intent(HUAWEI_LibCourseDetail.this, GikooPDFActivity.class);
            intent.putExtra("pdf_id", pdfId);
            intent.putExtra("pdf_gkp", pdfGkp);
            intent.putExtra("pdf_update_ratio_flag", true);
            intent.putExtra("pdf_current_ratio", currentRatio);
            intent.putExtra("pdf_water_mark", Preferences.getString("account_name", ""));
            startActivity(intent);
        } else {
            // Without a URL and without a cache there is nothing to open, so the network-disabled
            // message is shown.
            Toast.makeText(this, getString(ralrano.core.R.string.common_network_disable), Toast.LENGTH_SHORT).show();
        }
    }
}

	/**
	 * Shows the description from the extras right away, then requests the sections with
	 * description=1 to fill the detail list.
	 */
	public void ShowDetail() {
		detailTxt.setText(description);
		String url = AppConfig.getHost()
				+ "notification/user-task-for-mobile/?type=section&parent="
				+ courseId + "&order=create_time&count=999&description=1";
		mDialog.show();
		mRequestHelper.getJSONObject4Get(url, 180000, true,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						mDialog.dismiss();
						if (json != null) {
							desArray = json.optJSONArray("results");
							handler.sendEmptyMessage(INIT_DETAIL);
							// Set only on a non-null response, so errors leave the fetch to be
							// retried on the next visit to page 1.
							hasShowDetail = true;
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						mDialog.dismiss();
					}
				});
	}

	/**
	 * Only courseId and fromCourseLib shape the URL, and showDialog decides whether the wait
	 * dialog appears.
	 */
	private void getNetData(final boolean showDialog, String taskId,
			String courseId, String accountName) {
		String hostName = AppConfig.getHost();
		String url;
		if (fromCourseLib) {
			// 发现页面进入，需要更改接口
			hostName = hostName.replace("/v1", "/custom");
			url = hostName + "course/detail/" + courseId;
		} else {
			url = hostName
					+ "notification/user-task-for-mobile/?type=section&parent="
					+ courseId + "&order=create_time&count=999&description=0";
		}
		if(showDialog){
			 mDialog.show();
		}
		mRequestHelper.getJSONObject4Get(url, 180000, true,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						mDialog.dismiss();
						if (json != null) {
							JSONObject object = json;
							objectID = object.optInt("id");
							// array stays null if "sections" is missing, which is the case
							// onResume retries.
							array = object.optJSONArray("sections");
							handler.sendEmptyMessage(FRAM_DATA);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						 mDialog.dismiss();
						GeneralTools.checkTokenExpired(context,error);
					}
				});
	}

	/**
	 * Runs on the main looper and carries the UI updates that follow each network response.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FRAM_DATA:
				ShowFrame();
				break;
			case INIT_DETAIL:
				if (desArray != null) {
					itemDetailAdapter = new CourseDetailItemDetailAdapter(HUAWEI_LibCourseDetail.this,
							desArray);
					itemDetail.setAdapter(itemDetailAdapter);
				}

				break;
			case REFRESH_LIST: // 动态更改界面中的CheckImage
				Trace.i("mzw", "fresh check object == " + taskIdObject);
				// Needs the adapter created by ShowFrame, which only runs once the section data
				// has arrived.
				adapter.setData(taskIdObject); // 更新内容list
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	public class MyOnViewChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Computed when the listener is constructed, from the value one has at that time.
		 */
		int two = one * 2;

		/**
		 * Slides the cursor between 0 and one over 300 ms and keeps its end position; swiping to
		 * page 1 loads details once, the same as tapping the tab.
		 */
		@Override
		public void onPageSelected(int index) {
			Animation animation = null;
			switch (index) {
			case 0:
				animation = new TranslateAnimation(one, 0, 0, 0);
				frame.setTextColor(Color.rgb(228, 147, 12));
				detail.setTextColor(Color.BLACK);
				break;
			case 1:
				pager.setCurrentItem(1);
				animation = new TranslateAnimation(0, one, 0, 0);
				frame.setTextColor(Color.BLACK);
				detail.setTextColor(Color.rgb(228, 147, 12));
				if (!hasShowDetail)
					ShowDetail();
				break;
			}
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	}
	
	// 同步测试成功的小节
	public void notifyRefreshData(int ratio){
		// Stores ratio as a string on each entry whose id equals currentRatioId (80 becomes "80"),
		// while CheckCourse seeds ratio as the integer 0; then REFRESH_LIST updates the list.
		for (int i = 0; i < taskIdObject.size(); i++) {
			JSONObject object = taskIdObject.get(i);
			if(currentRatioId.equals(object.optString("id"))){
				try {
					object.put("ratio", ratio+"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		Trace.i("mzw", "update check object == " + taskIdObject);
		handler.sendEmptyMessage(REFRESH_LIST);
	}
}
