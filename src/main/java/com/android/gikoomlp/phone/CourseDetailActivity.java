/*
 * Shows one course's outline and description in a two-page ViewPager, and opens the chosen item as
 * a video, a quiz or a PDF. On create, intent extras are copied into static fields, download rows
 * are read from a local table on a background thread, and the cached outline is queried with an
 * AsyncTask. When a cache row exists it is shown first; in either case the outline is then fetched
 * from the network, written back to the cache and shown again. All list rebuilds go through the
 * main-thread Handler's message codes, and a BroadcastReceiver keeps the in-memory download list
 * in step with download progress and status changes.
 */
package com.android.gikoomlp.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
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

import com.android.gikoomlp.cache.CacheDBManager;
import com.android.gikoomlp.phone.adapter.CourseDetailFrameAdapter;
import com.android.gikoomlp.phone.adapter.CourseDetailItemDetailAdapter;
import com.android.gikoomlp.phone.adapter.CuntomPagerAdapter;
import com.android.gikoomlp.phone.data.DataHandler;
import com.android.gikoomlp.phone.entity.DownloadItem;
import com.android.gikoomlp.phone.util.Tools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.galnotec.phone.ActivityVideoPlayer;
import com.android.galnotec.phone.GikooPDFActivity;
import com.android.galnotec.phone.TestDetailOfflineActivity;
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
import ralrano.core.component.MPSAlert1BDialog;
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
 * The Handler is an anonymous inner class, so it holds a reference to this activity; the lint
 * warning about that is suppressed for the whole class.
 */
@SuppressLint("HandlerLeak")
public class CourseDetailActivity extends Activity{
	/**
	 * Static reference to the most recent instance. It is set in onCreate and cleared in onDestroy
	 * only when it still points at the instance being destroyed.
	 */
	public static Context context;
	private TextView pageTitle;
	private TextView detailTxt;
	private ImageButton back;
	private Button detail;
	private Button frame;
	private View DetailView;
	private View FrameView;
	private ViewPager pager;
	private View DetailHead;
	private ImageView cursor;
	/**
	 * Width in pixels of the tab cursor bitmap; together with offset and one it places the cursor
	 * under either tab.
	 */
	private int bmpW;
	/**
	 * Left inset of the cursor within a half-screen tab, computed in initImage.
	 */
	private int offset = 0;
	private int _width;
	/**
	 * Pages of the ViewPager: index 0 is the outline list and index 1 is the description list.
	 */
	private List<View> list;
	private LayoutInflater inflater;
	private CourseDetailFrameAdapter adapter;
	private ListView courseList;
	private ListView itemDetail;
	private CourseDetailItemDetailAdapter itemDetailAdapter;
	private ImageView courseImg;
	private TextView courseTitle;
	
	/**
	 * Set only after the description request returns a response, so a failed request is tried
	 * again the next time the detail tab is chosen.
	 */
	private boolean hasShowDetail = false;
	private VolleyRequestHelper mRequestHelper;
	
	/**
	 * Raw "results" array from the cached course JSON. jsonArray is its flattened copy with quiz
	 * rows inserted, and desArray holds the results of the description request.
	 */
	private JSONArray array;
	private JSONArray jsonArray;
	private JSONArray desArray;
	private DownloadReceiver _mDownloadReceiver;
	
	/*download status*/
	public static final int ready 		= 0;
	/**
	 * Status code values. CHANGESTATUS doubles as a Handler message code, so it must stay distinct
	 * from FRAM_DATA, UPDATE, GET_RATIO_ID, REFRESH_LIST, INIT_DETAIL and DATABASE_SYNC_ACTION,
	 * which are declared further down.
	 */
	public static final int downloading	= 1;
	public static final int failed	 	= 2;
	public static final int completed 	= 3;
	public static final int CHANGESTATUS = 5;
	/**
	 * Rows of the local download table. initArrayList replaces the list as a whole on the main
	 * thread, the receiver edits it in place, and it is passed by reference to the outline
	 * adapter.
	 */
	ArrayList<DownloadItem> _arrayList = new ArrayList<DownloadItem>();
	
	/**
	 * Result of the last id lookup in itemDo or continueLearn; null means the item has no download
	 * row.
	 */
	private DownloadItem _downloadItem;
	public static final String TAG = CourseDetailActivity.class.getSimpleName();
	/**
	 * These course values are static, so each new instance overwrites them in InitUI; the network
	 * calls and background tasks read them from here.
	 */
	private static String taskId = "";
	private static String accountName = "";
	
	private static String courseId = "";
	
	private static String courseName = "";
	private static String bigCover = "";
	
	private static boolean fromRecord = false;
	private static boolean fromCourseLib = false;
	
	/**
	 * Zero together with fromCourseLib marks a course that is not yet checked: the check button is
	 * shown and clicks on outline items are refused.
	 */
	private static int buyStatus = 0;
	private String description;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private CacheDBManager mDBManager;
	private Button mCheckBtn;
	private MPSWaitDialog mDialog;
	
	@Override
	protected void onPause() {
		// Any request still in flight through the helper is cancelled on pause; if the detail
		// response never arrived, hasShowDetail stays false and the detail tab loads again later.
		mRequestHelper.cancelRequest();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered; catching it lets destruction complete.
			if(_mDownloadReceiver != null){
				unregisterReceiver(_mDownloadReceiver);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// A newer instance may already have replaced the static context, so it is cleared only if
		// it still refers to this one.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_detail);
		// context must be set before InitUI, which builds the wait dialog with it.
		context = this;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		mDBManager = AppConfig.getDBManager();
		// Order matters here: InitUI copies the intent extras into the static taskId, courseId and
		// accountName, and the query task below captures them, so the task must be created after
		// InitUI.
		registerReceiver();
		
		InitUI();
		
		initArrayList();
		
		DatabaseQueryThread qt = new DatabaseQueryThread(taskId, courseId, accountName);
		qt.execute((Void) null);
	}
	
	private void InitUI() {
		// The helper is obtained with this class's tag; onPause and the wait dialog's cancel
		// listener both call cancelRequest on it.
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		
		mDialog = new MPSWaitDialog(context, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		pdfPref = PreferenceManager.getDefaultSharedPreferences(this);
		Bundle bundle = getIntent().getExtras();
		// The extras bundle is used without a null check, so the activity must be started with
		// extras.
		courseId = bundle.getString("course_id");
		bigCover = bundle.getString("big_cover");
		fromRecord = bundle.getBoolean("from_record");
		taskId = bundle.getString("task_id");
		accountName = bundle.getString("account_name");
		description = bundle.getString("description");
		courseName = bundle.getString("course_name");
		buyStatus = bundle.getInt("buy_status");
		fromCourseLib = bundle.getBoolean("from_course_lib");
		
		_width = Tools.getWidth(this);
		pager = (ViewPager)findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(new MyOnViewChangeListener());
		frame = (Button)findViewById(R.id.frame);
		
		detail = (Button)findViewById(R.id.detail);
		back = (ImageButton)findViewById(R.id.course_detail_back);
		mCheckBtn = (Button)findViewById(R.id.course_check_btn);
		// The check button shows only for a library course whose buyStatus is zero; any other
		// buyStatus, or a course not from the library, hides it.
		if(buyStatus == 0) {
			if(fromCourseLib) {
				mCheckBtn.setVisibility(View.VISIBLE);
			} else {
				mCheckBtn.setVisibility(View.GONE);
			}
		} else {
			mCheckBtn.setVisibility(View.GONE);
		}
		courseImg = (ImageView)findViewById(R.id.course_image);
		initImage();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)courseImg.getLayoutParams();
		params.width = _width;
		// The cover keeps a 320:224 ratio to the screen width; for example, 720 px wide gives
		// 720*224/320 = 504 px high.
		params.height = (_width)*224/320;
		courseImg.setLayoutParams(params);
		
		courseTitle = (TextView)findViewById(R.id.course_name);
		pageTitle = (TextView)findViewById(R.id.course_detail_title);
		// When getAPNType returns -1 the offline title string is used; any other value shows the
		// normal title.
		if(Tools.getAPNType(this) == -1){
			pageTitle.setText(ralrano.core.R.string.course_detail_title_bar_outline_title);
		}else{
			pageTitle.setText(ralrano.core.R.string.course_detail_title_bar_title);
		}
		
		
		list = new ArrayList<View>();
		inflater = LayoutInflater.from(this);
		
		// The outline page is added first, so it is page 0; FRAM_DATA, which is 0, is also used as
		// that page index in onPageSelected.
		FrameView = inflater.inflate(R.layout.course_detail_list, null);
		courseList = (ListView)FrameView.findViewById(R.id.frame_list);
		list.add(FrameView);
		
		DetailView = inflater.inflate(R.layout.course_detail_detail, null);
		itemDetail = (ListView)DetailView.findViewById(R.id.item_detail);
		DetailHead = inflater.inflate(R.layout.course_detail_detail_head, null);
		detailTxt = (TextView)DetailHead.findViewById(R.id.detail_text);
		// The description text sits in a header view, so it shows above the detail rows that
		// INIT_DETAIL sets later.
		itemDetail.addHeaderView(DetailHead);
		list.add(DetailView);
		pager.setAdapter(new CuntomPagerAdapter(list, this));
		pager.setCurrentItem(0);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.course_detail_defaut)
		.showImageForEmptyUri(R.drawable.course_detail_defaut)
		.showImageOnFail(R.drawable.course_detail_defaut)
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		imageLoader.displayImage(bigCover, courseImg, options);
		// The course name is framed with the 《 》 title marks.
		courseTitle.setText("《"+courseName+"》");
		// Two package builds change the header: one hides the course name, and the other swaps the
		// page title and the outline tab text.
		if(AppConfig.getPackage().equals(AppConfig.LENOVO_LOS_PACKAGE)){
			courseTitle.setVisibility(View.INVISIBLE);
		}
		
		if(AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE))
		{
			pageTitle.setText(ralrano.core.R.string.ccfa_course_detail_title);
			frame.setText(ralrano.core.R.string.ccfa_course_detail_frame);
		}
	}
	
	private void initImage(){
		cursor = (ImageView)findViewById(R.id.cursor);
		// The cursor bitmap is decoded only to read its width.
		bmpW = BitmapFactory.decodeResource(getResources(),R.drawable.a).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the cursor in the left half of the screen, and one is the step between the two
		// tab positions. For example, a 1080 px screen and a 100 px bitmap give offset (540-100)/2
		// = 220 and one = 440+100 = 540, which is half the screen.
		offset =(screenW/2-bmpW) /2;
		one = offset*2+bmpW;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		GeneralTools.updateLanguageConfiguration(this);
		// Listeners are set again on each resume, and each call replaces the previous listener
		// with a new one.
		SetOnClickListener();
	}

	//initArrayList
	private void initArrayList(){
		// Reads the whole download table, with no selection, on a plain thread; this runs from
		// onCreate and again for each UPDATE message.
		new Thread(new Runnable() {
			public void run() {
					Trace.i("ActivityOffline, initArrayList");
					// The list is filled on this background thread and replaces the field on the
					// main thread. FRAM_DATA is posted only after the whole cursor is read, and only when the
					// cursor is non-null.
					final ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
					Cursor cursor = DataHandler.select(CourseDetailActivity.this,                
	                		"download_table",
	                        new String[] {
	                			"id",
	                			"fvid",
	        					"title",
	        					"percent",
	        					"readcount",
	        					"filesize",
	        					"status",
	        					"videoUrl",
	        					"completeSize",
	        					"pic"
	                        }, null, null, null, null, null,null);
					if (cursor != null) {
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							DownloadItem downloadItem = new DownloadItem();	
							downloadItem.fvid = cursor.getString(cursor.getColumnIndexOrThrow("fvid"));
							downloadItem.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
							downloadItem.percent = cursor.getInt(cursor.getColumnIndexOrThrow("percent"));
							downloadItem.readcount = cursor.getInt(cursor.getColumnIndexOrThrow("readcount"));
							downloadItem.filesize = cursor.getInt(cursor.getColumnIndexOrThrow("filesize"));
							downloadItem.videoUrl = cursor.getString(cursor.getColumnIndexOrThrow("videoUrl"));
							downloadItem.completeSize = cursor.getInt(cursor.getColumnIndexOrThrow("completeSize"));
							downloadItem.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));

							// The space check uses the bytes still to fetch: filesize 500 and
							// completeSize 200 ask for 300. Only rows in the paused status written
							// by pause(), trailing space included, are relabelled, and only in
							// memory.
							if (!Tools.hasSufficientSpace(downloadItem.filesize - downloadItem.completeSize)
									&& downloadItem.status.equals( "暂停 ")) {
								downloadItem.status = "暂停(空间不足)";
							}
							downloadItem.pic = cursor.getString(cursor.getColumnIndexOrThrow("pic"));
							Trace.e("mzw", "the video status == "+downloadItem.status+"|||"+downloadItem.fvid);
							items.add(downloadItem);
							cursor.moveToNext();
						}
						cursor.close();
						handler.post(new Runnable() {
							public void run() {
								_arrayList = items;
								handler.sendEmptyMessage(FRAM_DATA);
							}
						});
					}
			}
		}).start();
	}
	/***
	 * 接听Service更新广播事件
	 *
	 */
	public class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions are matched with equals on the intent action; registerReceiver adds the same
			// strings to the filter.
			if(intent.getAction().equals("com.gikoo.update")){
				Bundle bundle = intent.getExtras();
				// For this action fvid arrives as an int extra, while the other actions send it as
				// a CharSequence.
				int percent = bundle.getInt("percent");
				int fvid = bundle.getInt("fvid");
				update(percent, fvid);
			} else if(intent.getAction().equals("pause")){
				String fvid = (String)intent.getExtras().getCharSequence("fvid");
				pause(fvid);
			} else if(intent.getAction().equals("complete")){
				String fvid = (String)intent.getExtras().getCharSequence("fvid");
				complete(fvid);
			} else if(intent.getAction().equals("remove")){
				String fvid = (String)intent.getExtras().getCharSequence("fvid");
				remove(fvid);
			}else if(intent.getAction().equals("changestatus")){
				Bundle bundle = intent.getExtras();
				String fvid = (String) bundle.getCharSequence("fvid");
				String status = (String) bundle.getCharSequence("status");
				changeStatus(fvid,status);
			}
		}

		/**
		 * Updates the first row with this fvid. UPDATE is sent whether or not a row matched; it
		 * rereads the table and replaces the list, so the value written here lasts only until that
		 * reload finishes.
		 */
		private void changeStatus(String fvid, String status) {
			for(int i=0;i<_arrayList.size();i++){
				if(_arrayList.get(i).fvid.equals(fvid)){
					_arrayList.get(i).status=status;
					break;
				}
			}
			handler.sendEmptyMessage(UPDATE);
		}

		/**
		 * Only the first matching row is removed, and the outline is rebuilt only when a row was
		 * found; an unknown fvid changes nothing.
		 */
		private void remove(String fvid) {
			for(int i=0;i<_arrayList.size();i++){
				if(_arrayList.get(i).fvid.equals(fvid)){
					_arrayList.remove(i);
					handler.sendEmptyMessage(FRAM_DATA);
					break;
				}
			}
		}

		/**
		 * Sets percent to 100 and completeSize to filesize, so the row passes itemDo's checks for
		 * local playback at once.
		 */
		private void complete(String fvid) {
			Trace.i("mzw", "complete === "+fvid);
			for(int i=0;i<_arrayList.size();i++){
				DownloadItem item = _arrayList.get(i);
				if(item.fvid.equals(fvid)){
					item.percent = 100;
					item.completeSize=item.filesize;
					item.status = "缓存完成";
					break;
				}
			}
			// A reload started before the row was marked complete would swap in the old status, so
			// the table is reread.
			handler.sendEmptyMessage(UPDATE);
		}

		/**
		 * Only the in-memory status changes and no Handler message is sent, so the list shows the
		 * change on its next redraw. initArrayList compares against this exact string, trailing
		 * space included.
		 */
		private void pause(String fvid) {
			for(int i=0;i<_arrayList.size();i++){
				if(_arrayList.get(i).fvid.equals(fvid)){
					_arrayList.get(i).status="暂停 ";
					break;
				}
			}
		}
	}

	private void registerReceiver() {
		_mDownloadReceiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gikoo.update");
		filter.addAction("complete");
		filter.addAction("pause");
		filter.addAction("remove");
		filter.addAction("changestatus");
		filter.addAction("item_update");
		registerReceiver(_mDownloadReceiver, filter);
	}
	
	/**
	 * The int fvid is compared in its string form, so 42 matches a row whose fvid is "42".
	 * CHANGESTATUS is sent even when no row matched.
	 */
	public void update(int percent, int fvid) {
		Trace.i("mzw", "change status == "+percent);
		for (int i = 0; i < _arrayList.size(); i++) {
			Trace.i("mzw", "the array list fvid == "+_arrayList.get(i).fvid);
			if(_arrayList.get(i).fvid.equals(String.valueOf(fvid))){
				DownloadItem item = _arrayList.get(i);
				item.fvid = String.valueOf(fvid);
				item.percent = percent;
				_arrayList.get(i).percent = percent;
				break;
			}
		}
		handler.sendEmptyMessage(CHANGESTATUS);
	}
	
	private SharedPreferences pdfPref = null;
	private String pdfId;
	private void SetOnClickListener(){
		// One listener instance serves all four buttons and tells them apart by view identity.
		MyOnClickListener listener = new MyOnClickListener();
		frame.setOnClickListener(listener);
		detail.setOnClickListener(listener);
		back.setOnClickListener(listener);
		mCheckBtn.setOnClickListener(listener);
	}
	
	/**
	 * Posts the course id. A reply with code 0 hides the check button and shows the success
	 * message; any other code only closes the wait dialog.
	 */
	private void CheckCourse() {
		mDialog.show();
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				Trace.i("mzw","huawei check course data == "+response);
				int code = response.optInt("code");
				if(code == 0) {
					MsgHelper.createSimpleMsg(CourseDetailActivity.this, ralrano.core.R.string.huawei_check_success, AppMsg.STYLE_INFO).show(); 
					mCheckBtn.setVisibility(View.GONE);
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				Trace.e("mzw","huawei check course error ===");
				MsgHelper.createSimpleMsg(CourseDetailActivity.this, ralrano.core.R.string.huawei_check_failed, AppMsg.STYLE_ALERT).show();
			}
		};
		HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("course", courseId);
		mRequestHelper.getJSONObject4PostWithJsonParam(AppHttpUrls.URL_HUAWEI_CHECK_COURSE,params,180000, true, success, error);
	}
	
	/**
	 * Library courses use the custom course-detail endpoint, built by replacing every "/v1" in the
	 * host with "/custom"; other courses use the section task list without descriptions. A
	 * non-null reply goes to the Handler as DATABASE_SYNC_ACTION, so the parse check and the cache
	 * write start from the main thread.
	 */
	private void getNetData(boolean showDialog,final String taskId, final String courseId,final String accountName) {
		String url = "";
		if (fromCourseLib) {
			url = AppConfig.getHost().replace("/v1", "/custom") + "course/detail/" + courseId;
		} else {
			url = AppConfig.getHost() + "notification/user-task-for-mobile/?type=section&parent="
                + courseId
                + "&order=create_time&count=999&description=0";
		}
		mRequestHelper.getJSONObject4Get(url, 180000, true,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if(response != null){
							Message msg = new Message();
							msg.what = DATABASE_SYNC_ACTION;
							// getData creates the message's bundle when it has none, so the values
							// put here travel with msg.
							Bundle bundle = msg.getData();
							bundle.putString("json", response.toString());
							bundle.putString("taskId", taskId);
							bundle.putString("courseId", courseId);
							// accountName is not put in the bundle; the Handler uses the static
							// field instead.
							handler.sendMessage(msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						GeneralTools.checkTokenExpired(CourseDetailActivity.this,error);
					}
				});
	}
	
	private static final int FRAM_DATA = 0;
	private static final int GET_RATIO_ID = 6;
	private static final int UPDATE = 3;
	private static final int REFRESH_LIST = 7;
	private static final int INIT_DETAIL = 8;
	private static final int DATABASE_SYNC_ACTION = 9;
	/**
	 * Runs on the main thread. This is the only place where message codes start the outline
	 * adapter, the detail adapter and the cache sync task.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Rebuilds the outline from the current array and _arrayList; it is sent after a cache
			// read, a download table read or a removal.
			case FRAM_DATA:
				ShowFrame(_arrayList);
				break;
			case CHANGESTATUS:
				// This only redraws the current adapter, and does nothing before ShowFrame has run.
				// Progress changes are kept in memory and not reloaded from the database.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			// Rereads the download table, which then posts FRAM_DATA and rebuilds the outline.
			case UPDATE:
				initArrayList();
				break;
			case GET_RATIO_ID:
				String json = (String) msg.obj;
				if (!("".equals(json)) && json != null) {
				}
				break;
			case REFRESH_LIST:
				// Fetches the outline again; the reply comes back as DATABASE_SYNC_ACTION.
				getNetData(false, taskId, courseId, accountName);
                break;
			case INIT_DETAIL:
				// desArray is null when the reply has no "results" array, and the detail list is
				// then left as it is.
				if(desArray!=null){
					itemDetailAdapter = new CourseDetailItemDetailAdapter(CourseDetailActivity.this,desArray);
					itemDetail.setAdapter(itemDetailAdapter);
				}
				break;
			case DATABASE_SYNC_ACTION:
				Bundle bundle = msg.getData();
				String jsonStr = bundle.getString("json");
				String taskId = bundle.getString("taskId");
				String courseId = bundle.getString("courseId");
				
				JSONObject jsonObj = null;
				try {
					// The JSON is parsed only to check that it is valid. A parse failure leaves
					// jsonObj null and skips the cache write; on success the task receives the
					// original string.
					jsonObj = new JSONObject(jsonStr);
				} catch (JSONException e) {
				}
				
				if(jsonObj!=null){
					DatabaseSyncThread st = new DatabaseSyncThread(jsonStr, taskId, courseId, accountName);
					st.execute((Void) null);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Each call builds a new adapter over the flattened outline and the download list, with the
	 * Handler passed in. The click listener reads jsonArray at click time, so positions line up
	 * with the rows that adapter shows, quiz rows included.
	 */
	public void ShowFrame(ArrayList<DownloadItem> arrayList) {
		jsonArray = getAllDate();
		Log.v("mzw", "ShowFrame() jsonArray="+jsonArray+" ,allArray="+jsonArray);
		adapter = new CourseDetailFrameAdapter(this, jsonArray, arrayList,handler);
		adapter.notifyDataSetChanged();
		courseList.setAdapter(adapter);
		courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.v("mzw", "jsonArray:" + jsonArray.toString());
				Tools.getAPNType(CourseDetailActivity.this);
				
				// An unchecked library course refuses every item with a message; in all other
				// cases the item is opened by position.
				if(fromCourseLib && buyStatus == 0) {
					MsgHelper.createSimpleMsg(CourseDetailActivity.this, ralrano.core.R.string.huawei_havnt_checked, AppMsg.STYLE_ALERT).show();
				} else {
					itemDo(position);
				}
				
			}
		});
	}

	/**
	 * Confirming the warning opens the item at the given position through itemDo.
	 */
	protected void ShowNetWorkWorn(final int position) {
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.course_dialog_tip);
		builder.setMessage(ralrano.core.R.string.course_dialog_net_worn);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,new MPSAlertInterface.PositiveClickListener() {

			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				itemDo(position);
			}
		});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel,new MPSAlertInterface.NegativeClickListener() {

			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Opens an outline entry given as a JSON object, the same way itemDo does, except that a
	 * media_type 1 section always goes to openPDFDocument without looking for a downloaded copy.
	 */
	public void continueLearn(JSONObject object){
		if( object != null){
			
			// media_type 5 marks the quiz rows that getAllDate inserts. They carry only quzi_id,
			// which is sent as both exam_id and exam_result.
			if( 5 == object.optInt("media_type")){
				
				int quziID = object.optInt("quzi_id");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("exam_type", "quzi");
				bundle.putString("exam_id", String.valueOf(quziID));
				bundle.putString("exam_result", String.valueOf(quziID));
				intent.setClass(this, TestDetailOfflineActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
		
				
			}else{

				JSONObject section = object.optJSONObject("section");
				Trace.i("课程信息："+object);
				String objectId = object.optString("object_id");
				String id = object.optString("id");
				// urlID joins object_id and the course id as strings, so "55" and "123" give
				// "55123"; it is stored in a field and sent to the player.
				urlID = objectId+courseId;
				String fvid = object.optString("id");
				String url = section.optString("url");

				int currentRatio = object.optInt("ratio");
				int type = section.optInt("media_type");
				
				if(1 != type ){
					// After the loop, _downloadItem is the row whose fvid equals the item id, or
					// null, because each non-matching row resets it before a match can stop the
					// loop.
					for(int i=0;i<_arrayList.size();i++){
						DownloadItem item = _arrayList.get(i);
						Log.v("mzw","视频的fvid == "+item.fvid+"||||||"+fvid);
						if(item.fvid.equals(fvid)){
							_downloadItem = item;
							break;
						}else{
							_downloadItem = null;
						}
					}
					// With an empty list the loop never runs, so this reset stops a row left over
					// from an earlier click from being used.
					if(_arrayList.size() == 0){
						_downloadItem = null;
					}
					
					if(_downloadItem == null){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("video_url", url);
						bundle.putString("play_type", "2");
						bundle.putString("id", id);
						bundle.putString("urlID", urlID);
						bundle.putInt("current_ratio", currentRatio);
						bundle.putBoolean("from_record", fromRecord);
						bundle.putString("big_cover", bigCover);
						intent.putExtras(bundle);
						intent.setClass(this, ActivityVideoPlayer.class);
						startActivity(intent);
					}else{
						// No row, or a row at 0 percent, streams from the section url with
						// play_type "2".
						if(_downloadItem.percent == 0){
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("video_url", url);
							bundle.putString("play_type", "2");
							bundle.putString("id", id);
							bundle.putString("urlID", urlID);
							bundle.putInt("current_ratio", currentRatio);
							bundle.putBoolean("from_record", fromRecord);
							bundle.putString("big_cover", bigCover);
							intent.putExtras(bundle);
							intent.setClass(this, ActivityVideoPlayer.class);
							startActivity(intent);
						}else{
							// A partly or fully downloaded item needs its file at
							// getSavePath(fvid) + fvid + ".mp4". If the file exists but the status
							// is not the one complete() sets, nothing is opened.
							if (!Tools.isFileExist(Tools.getSavePath(_downloadItem.fvid)+_downloadItem.fvid+".mp4")){
									showDialog_no(this.getResources().getString(ralrano.core.R.string.filenoexist));
							}else{
								if("缓存完成".equals(_downloadItem.status)){
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("video_url", Tools.getSavePath(_downloadItem.fvid)+_downloadItem.fvid+".mp4");
									bundle.putString("play_type", "1");
									bundle.putString("id", id);
									bundle.putString("urlID", urlID);
									bundle.putInt("current_ratio", currentRatio);
									bundle.putBoolean("from_record", fromRecord);
									bundle.putString("big_cover", bigCover);
									intent.putExtras(bundle);
									intent.setClass(this, ActivityVideoPlayer.class);
									startActivity(intent);
								}
							}
						}
					}
				}else{
					openPDFDocument(id, url, currentRatio);
				}
			}
		}
	}

	/**
	 * One-button alert that only closes itself.
	 */
	protected void showDialog_no(String string) {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.updateTip);
		builder.setMessage(string);
		
		builder.setOnPositiveClickListener(ralrano.core.R.string.confirm,
				new MPSAlertInterface.PositiveClickListener() {
			
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}

	/**
	 * Flattens the outline, adding a quiz row after each section whose section.quiz is above zero.
	 * For example, two sections where the first has quiz 7 give [s1, {media_type 5, quzi_id 7},
	 * s2]. A null array gives an empty list.
	 */
	private JSONArray getAllDate() {

		JSONArray allArray = new JSONArray();
		if (array != null) {
			Log.v("mzw", "array != null and array size:" + array.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);

				JSONObject section = object.optJSONObject("section");

				int quizID = section.optInt("quiz");
				
				JSONObject quziObject = new JSONObject();
					if(quizID > 0){
						
						// 在章节后追加一个测验条目
						try {
							quziObject.put("media_type", 5);
							quziObject.put("quzi_id", quizID);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						allArray.put(object);
						allArray.put(quziObject);
					}else{
						allArray.put(object);
					}
			
			}
		} else {
			Log.v("mzw", "array == null");
		}
		return allArray;
	}

	class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Choosing the outline tab rebuilds the outline adapter every time; the detail tab
			// loads its data only until one load has succeeded.
			if (v == frame) {
				pager.setCurrentItem(0);
				frame.setTextColor(Color.rgb(228, 147, 12));
				detail.setTextColor(Color.BLACK);
				ShowFrame(_arrayList);
			}else if(v == detail){
				pager.setCurrentItem(1);
				frame.setTextColor(Color.BLACK);
				detail.setTextColor(Color.rgb(228, 147, 12));
				if(!hasShowDetail){
					ShowDetail();
				}
			}else if(v == back){
				finish();
			} else if(v==mCheckBtn){
				// Without a network a message is shown at once; otherwise the user confirms in a
				// dialog before CheckCourse posts the request.
				if(!GeneralTools.isNetworkConnected()){
					MsgHelper.createSimpleMsg(CourseDetailActivity.this, ralrano.core.R.string.common_network_disable, AppMsg.STYLE_ALERT).show();
				} else {
					MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(CourseDetailActivity.this);
					builder.setTitle(ralrano.core.R.string.dialog_general_title);
					String msg = getString(ralrano.core.R.string.huawei_check_worn);
					builder.setMessage(msg);
					builder.setOnPositiveClickListener(ralrano.core.R.string.alert_yes1,
							new MPSAlertInterface.PositiveClickListener() {

								@Override
								public void onPositiveClick(Dialog dialog) {
									dialog.dismiss();
									CheckCourse();
								}
							});
					builder.setOnNegativeClickListener(ralrano.core.R.string.alert_no1,
							new MPSAlertInterface.NegativeClickListener() {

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

	public class MyOnViewChangeListener implements ViewPager.OnPageChangeListener{
		int two = one*2;
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			// FRAM_DATA is 0, so this case handles page 0, the outline page.
			case FRAM_DATA:
				// The cursor slides from one back to 0 relative to its matrix offset; setFillAfter
				// on the animation keeps it where the animation ends.
				animation  = new TranslateAnimation(one, 0, 0, 0);
				frame.setTextColor(Color.rgb(228, 147, 12));
				detail.setTextColor(Color.BLACK);
				break;
			case 1:
				pager.setCurrentItem(1);
				animation  = new TranslateAnimation(offset, one, 0, 0);
				frame.setTextColor(Color.BLACK);
				detail.setTextColor(Color.rgb(228, 147, 12));
				if(!hasShowDetail){
					ShowDetail();
				}
				break;
			}
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	/**
	 * Shows the description from the intent at once, then requests the section list with
	 * descriptions (description=1) and posts INIT_DETAIL to fill the list.
	 */
	public void ShowDetail() {
		detailTxt.setText(description);
		
		String url = AppConfig.getHost() + "notification/user-task-for-mobile/?type=section&parent=" 
                + courseId
                + "&order=create_time&count=999&description=1";
		mRequestHelper.getJSONObject4Get(url, 180000, true, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				if(response!=null){
					desArray = response.optJSONArray("results");
					handler.sendEmptyMessage(INIT_DETAIL);
					// Set whenever a response arrives, even one without a "results" array.
					hasShowDetail = true;
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				GeneralTools.checkTokenExpired(CourseDetailActivity.this,error);
			}
		});
		
		
	}
	
	private String urlID;
	/**
	 * Opens the outline row at the given position. Quiz rows start the offline test screen,
	 * media_type 1 sections open as PDF, and other sections go to the video player, which gets
	 * either the local file or the stream depending on the matching download row.
	 */
	private void itemDo(int _position) {
		// optJSONObject returns null for an index outside jsonArray; that case is only logged.
		JSONObject object = jsonArray.optJSONObject(_position);
		
		if( object == null){
			Log.v("mzw", "item object:"+object);
		} else{

			if( 5 == object.optInt("media_type") ){
				
				
				int quziID = object.optInt("quzi_id");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("exam_type", "quzi");
				bundle.putString("exam_id", String.valueOf(quziID));
				bundle.putString("exam_result", String.valueOf(quziID));
				intent.setClass(this, TestDetailOfflineActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
		
				
			}else{

				JSONObject section = object.optJSONObject("section");
				Trace.i("课程信息："+object);
				String objectId = object.optString("object_id");
				urlID = objectId+courseId;
				String id = object.optString("id");
				String fvid = object.optString("id");
				String url = section.optString("url");

				int currentRatio = object.optInt("ratio");
				int type = section.optInt("media_type");
				
				// Any section media_type other than 1 is handled as video.
				if(1 != type ){
					for(int i=0;i<_arrayList.size();i++){
						DownloadItem item = _arrayList.get(i);
						Log.i("mzw","视频的fvid == "+item.fvid+"||||||"+fvid);
						if(item.fvid.equals(fvid)){
							_downloadItem = item;
							break;
						}else{
							_downloadItem = null;
						}
					}
					if(_arrayList.size() == 0){
						_downloadItem = null;
					}
					
					if(_downloadItem == null){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("video_url", url);
						bundle.putString("play_type", "2");
						bundle.putString("id", id);
						bundle.putString("urlID", urlID);
						bundle.putInt("current_ratio", currentRatio);
						bundle.putBoolean("from_record", fromRecord);
						bundle.putString("big_cover", bigCover);
						intent.putExtras(bundle);
						intent.setClass(this, ActivityVideoPlayer.class);
						startActivity(intent);
					}else{
						if(_downloadItem.percent == 0){
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("video_url", url);
							bundle.putString("play_type", "2");
							bundle.putString("id", id);
							bundle.putString("urlID", urlID);
							bundle.putInt("current_ratio", currentRatio);
							bundle.putBoolean("from_record", fromRecord);
							bundle.putString("big_cover", bigCover);
							intent.putExtras(bundle);
							intent.setClass(this, ActivityVideoPlayer.class);
							startActivity(intent);
						}else{
							if (!Tools.isFileExist(Tools.getSavePath(_downloadItem.fvid)+_downloadItem.fvid+".mp4")){
									showDialog_no(this.getResources().getString(ralrano.core.R.string.filenoexist));
							}else{
								if("缓存完成".equals(_downloadItem.status)){
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("video_url", Tools.getSavePath(_downloadItem.fvid)+_downloadItem.fvid+".mp4");
									bundle.putString("play_type", "1");
									bundle.putString("id", id);
									bundle.putString("urlID", urlID);
									bundle.putInt("current_ratio", currentRatio);
									bundle.putBoolean("from_record", fromRecord);
									bundle.putString("big_cover", bigCover);
									intent.putExtras(bundle);
									intent.setClass(this, ActivityVideoPlayer.class);
									startActivity(intent);
								}
							}
						}
					}
				}else{
					// Same lookup as in the video branch, matching each row's fvid against the
					// item id.
					for (int i = 0; i < _arrayList.size(); i++) {
						DownloadItem item = _arrayList.get(i);
						Log.i("mzw","视频的fvid == "+item.fvid+"||||||"+fvid);
						if(item.fvid.equals(fvid)){
							_downloadItem = item;
							break;
						}else{
							_downloadItem = null;
						}
					}
					if(_arrayList.size() == 0){
						_downloadItem = null;
					}
					
					// 如果文档未离线下载 则在线播放 或者未下载完成
					if (_downloadItem == null) {
						openPDFDocument(id, url, currentRatio);
						return;
					} else if (_downloadItem.percent < 100) {
						openPDFDocument(id, url, currentRatio);
						return;
					}else{
						
						// A downloaded PDF is opened with no manlist and with setDownload(true).
						PDFParams params = new PDFParams(null, id, 0, true, false);
						params.setCurrentRatio(currentRatio);
						params.setDownload(true);
						// Downloads are saved as "<fvid>.pdf".
						params.setFileName(id);
						
						// 开启文档浏览界面
						PDFOpenHelper.openDocument(this, params, false, null, PDFConfig.Direct.None);
						
					}
				}
			}
		}
	}
	
	/**
	 * Opens an online PDF from its manlist. A copy saved under pdfId is used first; otherwise the
	 * manlist is fetched from baseUrl with the ".manlist" suffix, saved and opened. A null reply,
	 * or any error other than HTTP 401, falls back to changeURL, and a 401 sends the user to log
	 * in.
	 */
	private void openPDFDocument(final String pdfId, final String baseUrl, final int currentRatio) {
		
		Log.v("mzw", "baseUrl:"+baseUrl);
		// Both values are needed, because the manlist is saved and looked up by id and fetched by
		// url.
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
								
								PDFOpenHelper.saveManlistContent(CourseDetailActivity.this, pdfId, response.toString());
								PDFManlist manlist = GeneralTools.convertJsonToObject(response.toString(),PDFManlist.class);
								PDFParams params = new PDFParams(manlist, pdfId, 0, true, false);
								params.setCurrentRatio(currentRatio);
								PDFOpenHelper.openDocument(CourseDetailActivity.this, params, false, null, PDFConfig.Direct.None);
							} else {
								changeURL(pdfId, baseUrl, currentRatio);
							}
						}
					};
					Response.ErrorListener error = new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							mDialog.dismiss();
							if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
								GeneralTools.loginWhenTokenExpired(CourseDetailActivity.this);
							} else {
								changeURL(pdfId, baseUrl, currentRatio);
							}
						}
					};
					mRequestHelper.getJSONObject4Get(baseUrl + ".manlist?v=2014", 180000, false, success, error);
				}
			} else {
				PDFManlist manlist = GeneralTools.convertJsonToObject(savedManlist,PDFManlist.class);
				PDFParams params = new PDFParams(manlist, pdfId, 0, true, false);
				params.setCurrentRatio(currentRatio);
				PDFOpenHelper.openDocument(this, params, false, null, PDFConfig.Direct.None);
			}
		}
	}
	
	/**
	 * Stores the id in pdfId, which download's callbacks use as the cache key and the intent
	 * extra. It then asks the accessurl endpoint for an address for baseUrl, passing it through
	 * Uri.encode.
	 */
	protected void changeURL(final String id, final String baseUrl,
			final int currentRatio) {
		pdfId = id;
		if (TextUtils.isEmpty(baseUrl)) {
			Toast.makeText(this, getString(ralrano.core.R.string.invalid_url), Toast.LENGTH_SHORT).show();
			return;
		}
		
		String url = AppConfig.getHost() + "util/accessurl/?url=" + Uri.encode(baseUrl);
		mRequestHelper.getJSONObject4Get(url, 180000, true, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				if(response != null){
					JSONObject detail = response.optJSONObject("detail");
					String url = detail.optString("url");
					// The address from detail.url is passed on. A null reply passes an empty
					// string, which makes download fall back to the cached copy.
					download(url, currentRatio);
				} else {
					
					download("", currentRatio);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				GeneralTools.checkTokenExpired(CourseDetailActivity.this,error);
			}
		});
	}
	
	/**
	 * Loads the document descriptor from url + ".gkp", caches the text in the default preferences
	 * under pdfId and opens GikooPDFActivity with it. When the url is empty or the reply is null,
	 * the cached text is used instead; with no cache, a network message is shown only in the
	 * empty-url case.
	 */
	@SuppressWarnings("deprecation")
	protected void download(final String url, final int currentRatio) {
		if (!TextUtils.isEmpty(url)) {
			String gkpUrl = url + ".gkp";
			Log.v("tbp", "gkpUrl:"+gkpUrl);

			mRequestHelper.getStringObject4Get(gkpUrl, 180000, true, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					if (response == null) {
						String cache = pdfPref.getString(pdfId, "");
						if (!TextUtils.isEmpty(cache)) {
							PDFGkp pdfGkp = new Gson().fromJson(cache, PDFGkp.class);
							Intent intent = new Intent(CourseDetailActivity.this,GikooPDFActivity.class);
							intent.putExtra("pdf_id", pdfId);
							intent.putExtra("pdf_gkp", pdfGkp);
							// The ratio update flag is false when the activity was opened from a
							// record and true otherwise.
							if(fromRecord) {
								intent.putExtra("pdf_update_ratio_flag", false);
							} else {
								intent.putExtra("pdf_update_ratio_flag", true);
							}
							intent.putExtra("pdf_current_ratio", currentRatio);
							// The watermark is the saved account name, or empty when none is
							// stored.
							intent.putExtra("pdf_water_mark", Preferences.getString("account_name", ""));
							startActivity(intent);
						}
					} else {
						pdfPref.edit().putString(pdfId, response).commit();
						PDFGkp pdfGkp = new Gson().fromJson(response, PDFGkp.class);
						Intent intent = new Intent(CourseDetailActivity.this,GikooPDFActivity.class);
						intent.putExtra("pdf_id", pdfId);
						intent.putExtra("pdf_gkp", pdfGkp);
						if(fromRecord) {
							intent.putExtra("pdf_update_ratio_flag", false);
						} else {
							intent.putExtra("pdf_update_ratio_flag", true);
						}
						intent.putExtra("pdf_current_ratio", currentRatio);
						intent.putExtra("pdf_water_mark", Preferences.getString("account_name", ""));
						startActivity(intent);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					GeneralTools.checkTokenExpired(CourseDetailActivity.this,error);
				}
			});
		} else {
			String cache = pdfPref.getString(pdfId, "");
			if (!TextUtils.isEmpty(cache)) {
				PDFGkp pdfGkp = new Gson().fromJson(cache, PDFGkp.class);
				Intent intent = new Intent(this,GikooPDFActivity.class);
				intent.putExtra("pdf_id", pdfId);
				intent.putExtra("pdf_gkp", pdfGkp);
				if(fromRecord) {
					intent.putExtra("pdf_update_ratio_flag", false);
				} else {
					intent.putExtra("pdf_update_ratio_flag", true);
				}
				intent.putExtra("pdf_current_ratio", currentRatio);
				intent.putExtra("pdf_water_mark", Preferences.getString("account_name", ""));
				startActivity(intent);
			} else {
				Toast.makeText(this, getString(ralrano.core.R.string.common_network_disable), Toast.LENGTH_SHORT).show();
			}
		}

	}
	/**
	 * Distance in pixels between the cursor positions of the two tabs, set in initImage.
	 */
	int one;
	
	/**
	 * Public entry point for refetching the outline; the REFRESH_LIST message makes the Handler
	 * call getNetData on the main thread.
	 */
	public void notifyRefreshData() {
		handler.sendEmptyMessage(REFRESH_LIST);
	}
	
	/**
	 * Reads the cached course JSON off the main thread, using the values captured in the
	 * constructor.
	 */
	class DatabaseQueryThread extends AsyncTask<Void, JSONObject, JSONObject> {

		private String taskId;
		private String courseId;
		private String accountName;
		
		public DatabaseQueryThread(String taskId, String courseId, String accountName) {
			
			this.taskId = taskId;
			this.courseId = courseId;
			this.accountName = accountName;
		}
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject jsonObj = null;
			try {
				jsonObj = mDBManager.queryD(taskId, courseId, accountName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObj;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			super.onPostExecute(jsonObj);
			
			// A cache hit is shown at once and then refreshed from the network; on a miss the
			// screen waits for the network reply alone.
			if(jsonObj!=null){
				array = jsonObj.optJSONArray("results");
				handler.sendEmptyMessage(FRAM_DATA);
				
				getNetData(false, taskId, courseId, accountName);
			} else {
				getNetData(true, taskId,courseId,accountName);
			}
			cancel(true);
		}
	}
	
	/**
	 * Writes a fresh network reply into the cache and reads it back, so the outline shown after a
	 * network load is the cached form.
	 */
	class DatabaseSyncThread extends AsyncTask<Void, JSONObject, JSONObject> {

		private String taskId;
		private String courseId;
		private String accountName;
		private String jsonStr;
		
		public DatabaseSyncThread(String json, String taskId, String courseId, String accountName) {
			this.jsonStr = json;
			this.taskId = taskId;
			this.courseId = courseId;
			this.accountName = accountName;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject jsonObj = null;
			try {
				mDBManager.syncD(taskId, courseId, accountName, jsonStr);
				jsonObj = mDBManager.queryD(taskId, courseId, accountName);
				Log.v("mzw","db sync json obj:"+jsonObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObj;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			super.onPostExecute(jsonObj);
			
			if(jsonObj!=null){
				// Replaces array and rebuilds the outline through FRAM_DATA.
				array = jsonObj.optJSONArray("results");
				handler.sendEmptyMessage(FRAM_DATA);
			}
			cancel(true);
		}
	}
}
