/*
 * Shows a pull-to-refresh grid of courses loaded as JSON, in one of two modes picked by two toggle
 * buttons: the full course library or the learner's ongoing plans. Each list load goes through
 * getNetData, which records the URL in currentUrl, fills the shared mListData and posts FRESH_UI
 * so the handler pushes the list to the adapter. Pull-up appends the page named by the server's
 * "next" field. A bottom bar with a two-page ViewPager offers category and language filters;
 * categories are cached per account in SharedPreferences and then refreshed from the server.
 * initUI must run first because every later callback uses the helper, dialog, list and views it
 * creates.
 */
package com.ralrano.oem.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ToggleButton;

import com.android.gikoomlp.phone.CourseDetailActivity;
import com.android.gikoomlp.phone.adapter.CourseLanguageTypeAdapter;
import com.android.gikoomlp.phone.adapter.CourseTypeListAdapter;
import com.android.gikoomlp.phone.adapter.CuntomPagerAdapter;
import com.android.gikoomlp.phone.adapter.Huawei_CourseLibAdapter;
import com.android.gikoomlp.phone.entity.CategoryEntity;
import com.android.gikoomlp.phone.entity.CategoryEntity.Children;
import com.android.gikoomlp.phone.entity.CategoryEntity.Result;
import com.android.gikoomlp.phone.view.TaskCategoryWindow;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.HUAWEI_LibCourseDetail;
import com.ralrano.ui.MPSMainPager;
import com.google.gson.Gson;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import galnotec.core.pulltorefresh.library.PullToRefreshGridView;

import ralrano.core.R;
import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.MPSWaitDialog.OnDialogCancelListener;
import ralrano.core.utils.Trace;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 华为OEM版的课程库 **/
@SuppressLint("HandlerLeak") 
public class HUAWEI_CourseLibFragment extends Fragment implements OnClickListener{
	/**
	 * Passed to VolleyRequestHelper as the tag for this fragment's requests.
	 */
	public static final String TAG = HUAWEI_CourseLibFragment.class.getSimpleName();
	/** 选择 全部 课程 **/
	private static final int SELECT_ALL = 0;
	/** 选择 我选择的 课程 **/
	private static final int SELECT_CHECKED = 1;
	private Context mContext;
	private ToggleButton mCourseAll;
	private ToggleButton mCourseChecked;
    private GestureDetector mGestureDetector;
	private ImageView mMenuLeft;
	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView mGridView;
	private Huawei_CourseLibAdapter mAdapter;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;
	private List<JSONObject> mListData;
	private LayoutInflater mInflater;
	/**
	 * Chooses the endpoint for reloads and searches, which JSON shape item clicks read, and the
	 * adapter mode applied in FRESH_UI.
	 */
	private int mCurrentSelected = SELECT_ALL;
	/**
	 * The last list URL, set by getNetData and by the sort and category actions; onResume reloads
	 * it, and it stays null until the first load is issued.
	 */
	private String currentUrl;
	/**
	 * The "next" field of the last page response; pull-up treats an empty value or the text "null"
	 * as the end of the list.
	 */
	private String mNextPager;
	//课程类型
	private View courseTypeView;
	private ImageButton timeBtn;
	private ImageButton nameBtn;
	private ImageButton hotBtn;
	private TextView courseType;
	/**
	 * True while the bottom bar is shown, so each hide or show animation starts only once per
	 * change of direction.
	 */
	private boolean isBottomShow=true;
	/**
	 * The ViewPager's pages: the category grid at index 0 and the language grid at index 1.
	 */
	private List<View> list;
	private GridView courseTypeList;
	/**
	 * Reordered category list from the cache or the server; while it is null, INIT_TYPE_LIST
	 * leaves the category grid untouched.
	 */
	private List<CategoryEntity.Result> categoryListData;
	private CourseTypeListAdapter typeAdapter;
	//课程形式
	private View courseFormView;
	private View courseLanguageView;
	private TextView courseForm;
	private View bottomView;
	private Animation animationDown;
	private Animation animationUp;
	private GridView languageTypeList;
	/**
	 * The last language-level response, read both when the grid is built and again on each item
	 * click.
	 */
	private JSONObject languageData;
	private CourseLanguageTypeAdapter languageAdapter;
	//底部
	private View mBottomParent;
	//课程分类弹出框
	private TaskCategoryWindow mCategoryWindow;	
	private RelativeLayout mParentLayout;
	
	private static final int FRESH_UI = 0;
	
	//课程搜索
	private View searchView;// 可以搜索课程
	private EditText searchEdit;// 搜索框
	private Button cancelBt;// 取消搜索按钮
	private RelativeLayout emptyView;
	private ImageView ifSun;
	private TextView ifSunTxt;

   //下部滑动块
    private ViewPager pager;
    private TextView taskBg;
    private ImageView cursor;
    private int offset = 0;
    private int bmpW;
    private int one;
    private View pagerLl;
  
	/**
	 * Handler message codes; they must stay distinct from FRESH_UI (0), INIT_TYPE_LIST (1) and
	 * INIT_LANGUAGE_LIST (6) because one switch dispatches them all.
	 */
	private static final int SHOW_BOTTOM=3;
	private static final int GONE_BOTTOM=4;
	private static final int INVISIABLE_VIEW=5;
	private static final int INIT_TYPE_LIST=1;
	//存储服务器返回的categoty列表
	private SharedPreferences customTypePref = null;
	private static final String CUSTOM_PREF_NAME = "custom_pref_type_name";
	private static final int INIT_LANGUAGE_LIST=6;
	private static final String LANGUAGE_PREF_NAME = "language_pref_name";
	/**
	 * The same strings used as order= values by the sort buttons in onClick.
	 */
	public static final String TYPE_NAME = "name";
	public static final String TYPE_CREAT_TIME = "-create_time";
	public static final String TYPE_CLICK_NUM = "-click_num";
	
	private String accountName;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
		if (!GeneralTools.isNetworkConnected()) {
			MsgHelper.createSimpleMsg(getActivity(), R.string.common_network_disable,
					AppMsg.STYLE_ALERT).show();
		} else {
			// String.replace swaps every "/v1" occurrence, so the library request goes to the
			// "/custom" variant of the same path.
			String url = AppHttpUrls.URL_HUAWEI_COURSE_LIB.replace("/v1", "/custom");
			// 获得的数据
			getNetData(url, mDialog, true, true, false);
			//初始化搜索界面
			initSearchUi();
		}
	}
	
	/**
	 * Search reloads the current mode with the typed key and passes ifSearch true, so an empty
	 * result shows the "nothing found" text instead of the empty-library text.
	 */
	private void initSearchUi() {
		searchView = getView().findViewById(com.galnotec.phone.huawei.R.id.search_view);
		searchView.setVisibility(View.VISIBLE);
		cancelBt = (Button) getView().findViewById(com.galnotec.phone.huawei.R.id.searchBtn);
		searchEdit = (EditText) (getView().findViewById(com.galnotec.phone.huawei.R.id.search_et));
		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true below consumes every editor action, including ones that are not
				// the search action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String searchKey = searchEdit.getText().toString().trim();
					// A key that is blank after trimming only shows a toast and sends no request.
					if (TextUtils.isEmpty(searchKey)) {
						GeneralTools.showToast(getActivity(),
								R.string.task_search_tip,
								Gravity.CENTER);
					} else {
						String url;
						if (mCurrentSelected == SELECT_ALL) {
							// The one-argument URLEncoder.encode uses the platform default
							// charset, which is UTF-8 on Android.
							url = AppHttpUrls.URL_HUAWEI_COURSE_LIB.replace("/v1", "/custom")
									+ "&q=" + URLEncoder.encode(searchKey);
						} else {
							// The plans endpoint takes the key as "keyword", while the library
							// endpoint takes "q".
							url = AppConfig.getHost().replace("/v1","/custom")
									+ "notification/learner/usertask/ongoing-plan/?create_from=1&order=-last_update_time"
									+ "&keyword=" + URLEncoder.encode(searchKey);
						}
						
						getNetData(url, mDialog, true, true, true);
					}
				}
				return true;
			}
		});
		
		//取消按钮的监听事件
		cancelBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Clearing the text and loading with ifSearch false restores the unfiltered list
				// for whichever mode is active.
				searchEdit.setText("");
				//刷新数据
				String url;
				if (mCurrentSelected == SELECT_ALL) {
					url = AppHttpUrls.URL_HUAWEI_COURSE_LIB.replace("/v1", "/custom");
				} else {
					url = AppConfig.getHost().replace("/v1","/custom")
							+ "notification/learner/usertask/ongoing-plan/?create_from=1&order=-last_update_time";
				}
				getNetData(url, mDialog, true, true, false);
			}
		});
	}
	
	@Override
	public void onPause() {
		// Closes the filter pager and its dim background so it is not still open when the user
		// comes back.
		pagerLl.setVisibility(View.GONE);
		taskBg.setVisibility(View.GONE);
		super.onPause();
	}
	
	private void categroySelected(String name ,int id){
		pagerLl.setVisibility(View.GONE);
		taskBg.setVisibility(View.GONE);
		String host = AppConfig.getHost().replace("/v1","/custom");
		// -99999999 marks the synthetic "all" entry that reorderCategory puts first; it drops the
		// category parameter instead of sending that id.
		if(id==-99999999){
			currentUrl = host+"course/?count=20";
		}else{
			currentUrl = host+"course/?count=20&category="+id;
		}
		
		// 获得的数据
		Trace.i("mzw", "the category url == "+currentUrl);
		getNetData(currentUrl, mDialog, true, true, false);
	}
	
	/**
	 * Loads one page into mListData. With clearList true it replaces the list, otherwise it
	 * appends; showDialog controls the wait dialog, and ifSearch chooses the empty-state text.
	 * currentUrl is set before the request, so onResume retries the same URL even if this request
	 * fails.
	 */
	private void getNetData(String httpUrl,final MPSWaitDialog dialog,final boolean showDialog,
			final boolean clearList,final boolean ifSearch) {
		if (showDialog) {
			dialog.show();
		}
		currentUrl = httpUrl;
		Trace.i("mzw", "current get net data url === " + httpUrl);
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject object) {
				mPullToRefreshGridView.onRefreshComplete();
				// Pull-down passes showDialog false because the pull indicator already shows
				// progress; onRefreshComplete runs in every case to stop that indicator.
				if (showDialog) {
					dialog.dismiss();
				}
				Trace.i("mzw", "huawei course lib return data == " + object);
				// optJSONArray returns null when "results" is missing, so with clearList true such
				// a response leaves the list empty.
				JSONArray array = object.optJSONArray("results");
				mNextPager = object.optString("next");
				if (clearList) {
					mListData.clear();
				}
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.optJSONObject(i);
						mListData.add(jsonObject);
					}
				}
				// The adapter is updated through the handler, and the mode is read when the
				// message is handled, not when the response arrives.
				handler.sendEmptyMessage(FRESH_UI);
				
				if (ifSearch) {
					//如果没有搜到
					if (mListData.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
						ifSun.setVisibility(View.GONE);
						ifSunTxt.setText(R.string.course_lib_search_none);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				} else {
					//如果课程库为空，
					if (mListData.size() == 0) {
						if (mCurrentSelected == SELECT_ALL) {
							emptyView.setVisibility(View.VISIBLE);
							ifSun.setVisibility(View.GONE);
							ifSunTxt.setText(R.string.course_lib_none);
						} else {
							emptyView.setVisibility(View.VISIBLE);
							ifSun.setVisibility(View.GONE);
							ifSunTxt.setText(R.string.course_lib_check_none);
						}	
					} 
				}				
			}
		
		};
		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// The list is not touched on failure, so the previously shown items stay visible.
				if (dialog != null) {
					dialog.dismiss();
				}
				mPullToRefreshGridView.onRefreshComplete();
				Trace.e("mzw", "huawei course lib get data error == ");
				MsgHelper.createSimpleMsg(getActivity(), R.string.get_data_fail, AppMsg.STYLE_INFO).show();
			}
		};

		mRequestHelper.getJSONObject4Get(httpUrl, 3 * 60 * 1000, true, success, error);
	}
	
	/**
	 * Appends the next page without a dialog, without clearing and without updating the empty
	 * view. It leaves currentUrl unchanged, so a later onResume reloads from the first page and
	 * drops the appended pages.
	 */
	private void getNetAddData() {

		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject object) {
				Trace.i("mzw", "huawei course lib return data == " + object);
				mPullToRefreshGridView.onRefreshComplete();
				JSONArray array = object.optJSONArray("results");
				mNextPager = object.optString("next");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.optJSONObject(i);
						mListData.add(jsonObject);
					}
				}
				handler.sendEmptyMessage(FRESH_UI);
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Trace.e("mzw", "huawei course lib get data error == ");
				mPullToRefreshGridView.onRefreshComplete();
				MsgHelper.createSimpleMsg(getActivity(), R.string.get_data_fail, AppMsg.STYLE_INFO).show();
			}
		};
		// Callers only reach this after checking that mNextPager is neither empty nor "null".
		mRequestHelper.getJSONObject4Get(mNextPager, 3 * 60 * 1000, true, success, error);
	}
	
	private void initUI() {
		mContext = getActivity();
		//读取本地用户名
		accountName = Preferences.getString("account_name", "");
		customTypePref = getActivity().getSharedPreferences(
				CUSTOM_PREF_NAME, Context.MODE_PRIVATE);
		mRequestHelper = new VolleyRequestHelper(mContext, TAG);
		mDialog = new MPSWaitDialog(mContext, R.string.aq_wait_msg, true,
				new OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();						
					}
				});
		
		// The fragment's root view; it exists here because onActivityCreated runs after
		// onCreateView.
		View self = getView();
		mMenuLeft = (ImageView) getView().findViewById(com.galnotec.phone.huawei.R.id.menu_left);
		// The same preference also decides, in the click handler below, whether the button opens
		// the main frame or the side menu.
		if (Preferences.getBoolean("is_metro_style", false)) {
			mMenuLeft.setImageResource(com.galnotec.phone.huawei.R.drawable.metro_home);
		} else {
			mMenuLeft.setImageResource(com.galnotec.phone.huawei.R.drawable.titlebar_menu_left);
		}
		mMenuLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The instanceof test also covers a null activity once the fragment is detached.
				if (getActivity() != null && getActivity() instanceof MPSMainPager) {
					MPSMainPager mmp = (MPSMainPager) getActivity();
					if (Preferences.getBoolean("is_metro_style", false)) {
						// 切换到xml定义的metro main title bar
						mmp.showMainFrame();
					} else {
						mmp.showMenu();
					}
				}
			}
		});
		
		//全部课程选项与我已选课程
		mCourseAll = (ToggleButton) getView().findViewById(com.galnotec.phone.huawei.R.id.lib_all);
		// The two toggles act as a radio pair. Checking one sets mCurrentSelected before
		// unchecking the other, so the other's listener sees that it is no longer the current mode
		// and stays off. Tapping the checked one to uncheck it finds it still current and checks
		// it again. Calling setChecked with the value a button already has fires no listener.
		mCourseAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					// The filter bar only applies to the full library, so it is hidden in plans
					// mode.
					mBottomParent.setVisibility(View.VISIBLE);
					mCurrentSelected = SELECT_ALL;
					mCourseAll.setChecked(true);
					mCourseChecked.setChecked(false);
					String url = AppHttpUrls.URL_HUAWEI_COURSE_LIB.replace("/v1", "/custom");
					 //获得全部课程数据
					getNetData(url, mDialog, true, true, false);
				} else {
					if (mCurrentSelected == SELECT_ALL) {
						mCourseAll.setChecked(true);
					}
				}	
			}
		});
		
		mCourseChecked = (ToggleButton) getView().findViewById(com.galnotec.phone.huawei.R.id.lib_checked);
		mCourseChecked.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					mBottomParent.setVisibility(View.GONE);
					mCurrentSelected = SELECT_CHECKED;
					mCourseChecked.setChecked(true);
					mCourseAll.setChecked(false);
					String url = AppConfig.getHost().replace("/v1","/custom")
							+ "notification/learner/usertask/ongoing-plan/?create_from=1&order=-last_update_time";
					 //获得我选择的课程数据
					getNetData(url, mDialog, true, true, false);
				} else {
					if (mCurrentSelected == SELECT_CHECKED) {
						mCourseChecked.setChecked(true);
					}
				}
			}
		});
		
		/**课程类型**/
		list=new ArrayList<View>();
		taskBg = (TextView) self.findViewById(com.galnotec.phone.huawei.R.id.course_bg);
		cursor = (ImageView) getView().findViewById(com.galnotec.phone.huawei.R.id.cursor);
		// initImage must run before the page listener is created at 464, because that listener
		// reads one when it is constructed.
		initImage();
		// Created before the adapter at 479, which is given this same list instance.
		mListData = new ArrayList<JSONObject>();
		mInflater = LayoutInflater.from(getActivity());
		courseTypeView = mInflater.inflate(com.galnotec.phone.huawei.R.layout.course_type_grid, null);
		courseTypeList = (GridView) courseTypeView.findViewById(com.galnotec.phone.huawei.R.id.course_type_grid);
		courseType = (TextView) self.findViewById(com.galnotec.phone.huawei.R.id.course_type);
		courseForm = (TextView) self.findViewById(com.galnotec.phone.huawei.R.id.course_form);
		list.add(courseTypeView);
		/**课程语言**/
		courseLanguageView = mInflater.inflate(com.galnotec.phone.huawei.R.layout.course_language_grid, null);
		languageTypeList = (GridView) courseLanguageView.findViewById(com.galnotec.phone.huawei.R.id.course_type_grid);
		list.add(courseLanguageView);
		/**课程形式**/
		courseFormView = mInflater.inflate(com.galnotec.phone.huawei.R.layout.course_form, null);
		timeBtn = (ImageButton) courseFormView.findViewById(com.galnotec.phone.huawei.R.id.time_btn);
		nameBtn = (ImageButton) courseFormView.findViewById(com.galnotec.phone.huawei.R.id.name_btn);
		hotBtn = (ImageButton) courseFormView.findViewById(com.galnotec.phone.huawei.R.id.hot_btn);
		pager = (ViewPager) getView().findViewById(com.galnotec.phone.huawei.R.id.viewpager);
		pager.setOnPageChangeListener(new MyOnViewChangeListener());
		pager.setAdapter(new CuntomPagerAdapter(list, getActivity()));
		pagerLl = getView().findViewById(com.galnotec.phone.huawei.R.id.pager_ll);
		mGestureDetector = new GestureDetector(new MyGestureListener());
		bottomView = getView().findViewById(com.galnotec.phone.huawei.R.id.course_bottom_operator);
		mBottomParent = getView().findViewById(com.galnotec.phone.huawei.R.id.course_bottom_ll);
		animationUp=AnimationUtils.loadAnimation(getActivity(), com.galnotec.phone.huawei.R.anim.bottom_up);
		animationDown=AnimationUtils.loadAnimation(getActivity(), com.galnotec.phone.huawei.R.anim.bottom_down);
		// fillAfter keeps the bottom bar at the animation's end position instead of snapping back.
		animationUp.setFillAfter(true);
		animationDown.setFillAfter(true);

        
        mParentLayout = (RelativeLayout) getView().findViewById(com.galnotec.phone.huawei.R.id.parent_layout);
		
		/**课程列表**/
		mAdapter = new Huawei_CourseLibAdapter(mContext, mListData, true);
		mPullToRefreshGridView = (PullToRefreshGridView) self.findViewById(com.galnotec.phone.huawei.R.id.course_grid_view);
		mGridView = mPullToRefreshGridView.getRefreshableView();
		//设置单击监听器
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				boolean ifFromCourseLib = true;
				if (mCurrentSelected == SELECT_ALL) {
					ifFromCourseLib = true;
				} else {
					ifFromCourseLib = false;
				}
				JSONObject object;
				String courseID;
				// Library items are course objects themselves. A plan item wraps its course at
				// content[0].content, and the course id sits at content[0].id.
				if (ifFromCourseLib) {
					object = mListData.get(position);
					courseID = object.optString("id");
				} else {
					object = mListData.get(position)
	    			        .optJSONArray("content")
	    			        .optJSONObject(0)
	    			        .optJSONObject("content");
					courseID = mListData.get(position)
	    			        .optJSONArray("content")
	    			        .optJSONObject(0)
	    			        .optString("id");	
				}
		
				String bigCover=object.optString("big_cover");
		    	String courseName=object.optString("name");
		    	// optInt returns 0 when buy_status is absent, so such an item counts as not bought
		    	// and opens.
		    	int buyStatus = object.optInt("buy_status");
		    	String accountName = Preferences.getString("account_name", "");
		    	String des = object.optString("description");
		    	if (ifFromCourseLib) {
		    		//在课程库，购买过就不允许点击
		    		if (buyStatus == 0) {
		    			Intent intent = new Intent();
		    			Bundle bundle = new Bundle();
		    			bundle.putString("course_id", courseID);
		    			bundle.putString("big_cover", bigCover);
		    			// In library mode, the task id comes from the course object's object_id.
		    			bundle.putString("task_id", object.optString(("object_id")));
		    			bundle.putString("course_name", courseName);
		    			bundle.putString("description", des);
		    			bundle.putString("account_name", accountName);
		    			bundle.putBoolean("from_record", false);
		    			bundle.putBoolean("from_course_lib", ifFromCourseLib);
		    			bundle.putInt("buy_status", buyStatus);
		    			
		    			intent.putExtras(bundle);
		    			
		    			if (ifFromCourseLib) {
		    				intent.setClass(getActivity(), HUAWEI_LibCourseDetail.class);
		    			} else {
		    				intent.setClass(getActivity(), CourseDetailActivity.class);
		    			}
		    			
		    			startActivity(intent);
		    		} else {
		    			MsgHelper.createSimpleMsg(getActivity(), R.string.huawei_has_checked, AppMsg.STYLE_ALERT).show();
		    		}
				} else {
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
			    	// In plans mode, the task id is the plan entry's own id; optInt gives 0 when
			    	// it is missing, which becomes the string "0".
			    	bundle.putString("task_id", "" + mListData.get(position).optInt("id"));
			    	bundle.putString("course_id", courseID);
			    	bundle.putString("big_cover", bigCover);	
			    	bundle.putString("course_name", courseName);
			    	bundle.putString("description", des);	
			    	bundle.putString("account_name", accountName);
			    	bundle.putBoolean("from_record", false);
			    	bundle.putBoolean("from_course_lib", ifFromCourseLib);
			    	bundle.putInt("buy_status", buyStatus);
			    	intent.putExtras(bundle);
			    	intent.setClass(getActivity(), CourseDetailActivity.class);
			    	getActivity().startActivity(intent);
				}
			}
		});
		//给Grid Adapter中设置参数
		mGridView.setAdapter(mAdapter);
		//给Grid设置手势监听器
		mGridView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// The detector sees every touch for the bottom-bar hiding, and returning false
				// leaves scrolling and item clicks to the grid.
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
		
		//设置空布局
		emptyView = (RelativeLayout) getActivity().getLayoutInflater()
                .inflate(com.galnotec.phone.huawei.R.layout.task_fragment_emptyview, null);
        ifSunTxt = (TextView) emptyView.findViewById(com.galnotec.phone.huawei.R.id.if_sun_txt);
        ifSun = (ImageView) emptyView.findViewById(com.galnotec.phone.huawei.R.id.if_sun);
        emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        ViewGroup parent = (ViewGroup) mPullToRefreshGridView.getParent();
        parent.addView(emptyView);
        mPullToRefreshGridView.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);
		
		mPullToRefreshGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				mPullToRefreshGridView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				//初始化下拉数据为普通数据
				if (searchEdit != null) {
					searchEdit.setText("");
				}
				String url;
				if (mCurrentSelected == SELECT_ALL) {
					url = AppHttpUrls.URL_HUAWEI_COURSE_LIB.replace("/v1", "/custom");
				} else {
					url = AppConfig.getHost().replace("/v1","/custom")
							+ "notification/learner/usertask/ongoing-plan/?create_from=1&order=-last_update_time";
				}
				// 获得的数据
				getNetData(url, mDialog, false, true, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				mPullToRefreshGridView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// With no next page, the refresh is completed at once so the pull-up indicator
				// does not stay spinning.
				if (TextUtils.isEmpty(mNextPager) || "null".equals(mNextPager)) {
					mPullToRefreshGridView.onRefreshComplete();
				} else {
					// 获得的数据
					getNetAddData();
				}
			}
		});
		// Both requests need mRequestHelper, which is created earlier in this method.
		initTypeList();
		initLanguageList();
		setOnclick();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// currentUrl is null only if no load was ever issued, for example when offline at
		// creation. Otherwise every resume reloads it without a dialog and replaces the list,
		// including the first resume right after onActivityCreated.
		if (currentUrl != null) {
			getNetData(currentUrl, mDialog, false, true, false);
		}
	}
	
	private void setOnclick() {
		courseType.setOnClickListener(this);
		courseForm.setOnClickListener(this);
		timeBtn.setOnClickListener(this);
		nameBtn.setOnClickListener(this);
		hotBtn.setOnClickListener(this);
		taskBg.setOnClickListener(this);
		// The two toggles' ids match no case in onClick, so these clicks fall through to default;
		// their checked-change listeners do the work.
		mCourseAll.setOnClickListener(this);
		mCourseChecked.setOnClickListener(this);
	}
	
	private void initLanguageList() {
		Response.Listener<JSONObject> success = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject object) {
				if (object != null) {
					Log.i("mzw", "get language category :" + object.toString());
					languageData = object;
					handler.sendEmptyMessage(INIT_LANGUAGE_LIST);
				}
			}
		};
		Response.ErrorListener error = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Log.i("mzw", "get language category error !");
			}
		};
		String language = GeneralTools.getSystemLanguage(getActivity());
		String tip = null;
		// Maps the system language to the server's code, for example "es" to "sp" and "zh" to
		// "cn"; any other language, such as "fr", falls back to "en".
		if (("es").equals(language)) {
			tip = "sp";
		} else if (("pt").equals(language)) {
			tip = "pt";
		} else if (("zh").equals(language)) {
			tip = "cn";
		} else {
			tip = "en";
		}
		mRequestHelper.getJSONObject4Get(AppHttpUrls.URL_HUAWEI_LANGUAGE_CATEGORY.replace("/v1", "/custom") + "?language="+ tip,
				3 * 60 * 1000, true, success, error);
	}
		
	/**
	 * Shows cached categories at once, then asks the server and replaces them. A cache holding
	 * only one category named "其他" is ignored, so categoryListData stays null until the server
	 * answers. Parse failures of the cache are only printed.
	 */
	private void initTypeList(){
		try {
			String jsonCache = customTypePref.getString(accountName, "");
			if (!TextUtils.isEmpty(jsonCache)) {
				CategoryEntity categoryEntity = new Gson().fromJson(jsonCache, CategoryEntity.class);
				if (categoryEntity.getResults().size() == 1) {
					if (!("其他").equals(categoryEntity.getResults().get(0).getName())) {
						categoryListData = reorderCategory(categoryEntity);
					}
				} else {
					categoryListData = reorderCategory(categoryEntity);
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Sent even when the cache gave nothing; the handler skips the build when
			// categoryListData is null.
			handler.sendEmptyMessage(INIT_TYPE_LIST);
		
			Response.Listener<JSONObject> success = new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject object) {
					if (object != null) {
						Log.i("mzw", "get course lib category :" + object.toString());
						//按账号缓存服务器返回的分类数据
						customTypePref.edit()
								.putString(accountName,object.toString()).commit();
						// Unlike the cache path, the server response is used even when it holds
						// only the single "其他" entry.
						CategoryEntity categoryEntity = new Gson().fromJson(object.toString(), CategoryEntity.class);
						categoryListData = reorderCategory(categoryEntity);
						handler.sendEmptyMessage(INIT_TYPE_LIST);
					}
				}
			};
			Response.ErrorListener error = new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					Log.i("mzw", "get course lib category error !");
				}
			};
			
			mRequestHelper.getJSONObject4Get(AppHttpUrls.URL_HUAWEI_LIB_CATEGORY,
					3 * 60 * 1000, true, success, error);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Reorders the list in place and returns the same list. Scanning stops at the first "其他"
	 * entry, which is removed, renamed "Others" and appended last. In entries before it, a child
	 * named "全部" takes the parent's name plus "全部", the parent's id and its course_count_all.
	 * Finally an "all" entry with id -99999999 goes first. Example: [A, 其他, B] becomes [all, A, B,
	 * Others], with only A's children rewritten.
	 */
	private List<Result> reorderCategory(CategoryEntity categoryEntity) {
		List<Result> rslt = categoryEntity.getResults();
		try {
			Result temp = null;
			for (int i = 0; i < rslt.size(); i++ ) {
				if ("其他".equals(rslt.get(i).getName())) {
					temp = rslt.get(i);
					temp.setName("Others");
					rslt.remove(i);
					break;
				} else {
					Result res = rslt.get(i);
					List<Children> children = res.getChildren();
					if (children != null && children.size() > 0) {
						for (int j = 0; j < children.size(); j++) {
							Children child = children.get(j);
							if ("全部".equals(child.getName())) {
								child.setName(res.getName() + "全部");
								// Giving the "全部" child the parent's id makes picking it filter by
								// the whole parent category.
								child.setId(res.getId());
								child.setCourse_count(child.getCourse_count_all());
							}
						}
					}
				}
			}
			Result result = (new CategoryEntity()).new Result();
			result.setName(getString(R.string.title_bar_all));
			result.setId(-99999999);
			rslt.add(0,result);
			if (temp != null) {
				rslt.add(temp);
			}
					
			return rslt;
		} catch (Exception e) {
			// On an exception, the list is returned as far as it was changed.
			return rslt;
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(com.galnotec.phone.huawei.R.layout.huawei_course_lib_fragment, null);
		return view;
	}

	/**
	 * The three sort buttons close the pager and replace the list with the course endpoint in the
	 * chosen order. They always use the library course URL, whatever mCurrentSelected is, and drop
	 * any category filter.
	 */
	@Override
	public void onClick(View arg0) {
			// 获取id
		int id = arg0.getId();
		String host = AppConfig.getHost().replace("/v1","/custom");
		switch (id) {
		// 按时间查找
		case com.galnotec.phone.huawei.R.id.time_btn:
			pagerLl.setVisibility(View.GONE);
			taskBg.setVisibility(View.GONE);
			currentUrl = host+"course/?count=20&order=-create_time";
			getNetData(currentUrl, mDialog, true, true, false);
			break;
		// 按名称查找
		case com.galnotec.phone.huawei.R.id.name_btn:
			pagerLl.setVisibility(View.GONE);
			taskBg.setVisibility(View.GONE);
			currentUrl = host+"course/?count=20&order=name";
			getNetData(currentUrl, mDialog, true, true, false);
			break;
		// 按热度查找
		case com.galnotec.phone.huawei.R.id.hot_btn:
			pagerLl.setVisibility(View.GONE);
			taskBg.setVisibility(View.GONE);
			currentUrl = host+"course/?count=20&order=-click_num";
			getNetData(currentUrl, mDialog, true, true, false);
			break;
		// 课程类型
		case com.galnotec.phone.huawei.R.id.course_type:
			// Re-sending INIT_TYPE_LIST rebuilds the category adapter from the latest data before
			// page 0 is shown.
			handler.sendEmptyMessage(INIT_TYPE_LIST);
			pager.setCurrentItem(0);
			pagerLl.setVisibility(View.VISIBLE);
			taskBg.setVisibility(View.VISIBLE);
			break;
		// 课程形式
		case com.galnotec.phone.huawei.R.id.course_form:
			handler.sendEmptyMessage(INIT_TYPE_LIST);
			// Page 1 of the pager is the language-level grid.
			pager.setCurrentItem(1);
			pagerLl.setVisibility(View.VISIBLE);
			taskBg.setVisibility(View.VISIBLE);
			break;
		// 背景
		case com.galnotec.phone.huawei.R.id.course_bg:
			pagerLl.setVisibility(View.GONE);
			taskBg.setVisibility(View.GONE);
			break;
		default:break;
		}
	}
	
	 /*图片向右偏移的位置*/
    private void initImage() {
		bmpW = BitmapFactory.decodeResource(getResources(), com.galnotec.phone.huawei.R.drawable.a)
				.getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        offset = ( screenW/2 -bmpW) / 2;
		one = offset * 2 + bmpW;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix); 
    }
    
	/*页面左右滑动事件*/
	public class MyOnViewChangeListener implements ViewPager.OnPageChangeListener {
		int two = one * 2;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				animation = new TranslateAnimation(one, 0, 0, 0);
				break;
			case 1:
				pager.setCurrentItem(1);
				animation = new TranslateAnimation(offset,one, 0, 0);
				break;
			}
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}
	
	 /*设置GestureDetector手势事件的监听器*/
    class MyGestureListener implements OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			 Trace.i("mzw", "on down");
			return false;
		}

		/*
		 * 当滑动的时候才会调用该方法
		 * */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			 Trace.i("mzw", "on fling");
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			 Trace.i("mzw", "on long press");
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			 // e1 is the gesture's first event and e2 the current one. A finger moving up (y
			 // shrinks) hides the bar, and moving down shows it. Checking isBottomShow here avoids
			 // posting a message for every scroll step.
			 if(e1 != null && e2 != null){
				 //获得y的坐标值
				 float y1 = e1.getY();
				
				 float y2 = e2.getY();
				 			 
				 if(y1 > y2 && isBottomShow){
					 handler.sendEmptyMessage(GONE_BOTTOM);
				 }
				 if(y1 < y2 && !isBottomShow){
					 handler.sendEmptyMessage(SHOW_BOTTOM);
				 }
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			 Trace.i("mzw", "on show press");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			 Trace.i("mzw", "on show click");
			return false;
		}
    	
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * all UI changes from network callbacks are funnelled through it.
     */
    Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//刷新课程列表
			case FRESH_UI:
				boolean isAll;
				if (mCurrentSelected == SELECT_ALL) {
					isAll = true;
				} else {
					isAll = false;
				}
				// The adapter receives the mode at the same time as the list, so it can read the
				// right item shape.
				mAdapter.setData(mListData, isAll);
				break;
//		    加载type列表
			case INIT_TYPE_LIST:			
				if (categoryListData != null) {
					// A new adapter and click listener are built each time this message is
					// handled.
					typeAdapter = new CourseTypeListAdapter(getActivity(), categoryListData);
					courseTypeList.setAdapter(typeAdapter);
					//分类点击列表
					courseTypeList.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							try {
								// Categories with children open a popup the height of the parent
								// layout and load the child that is picked. A category without
								// children loads directly. Exceptions are swallowed, so a bad item
								// does nothing.
								Result rslt = (Result)arg0.getItemAtPosition(position);
								List<Children> childrens = rslt.getChildren();
								if (childrens != null && childrens.size() > 0) {//有子分类的点击
									mCategoryWindow = new TaskCategoryWindow(getActivity(),
											(int)mParentLayout.getHeight(),rslt.getName(),childrens);
									mCategoryWindow.setOnCheckedListener(new TaskCategoryWindow.OnCheckedListener() {
										
										@Override
										public void onChecked(Children child) {
											if (child != null) {
												
												categroySelected(child.getName(), child.getId());
											}
										}
									});
									mCategoryWindow.showAtLocation(mParentLayout, Gravity.BOTTOM, 0, 0);
								} else {
									categroySelected(rslt.getName(), rslt.getId());
								}
							} catch (Exception e) {
								
							}	
						}
					});
				}			
				break;
			case INVISIABLE_VIEW:
				// Sent 200 ms after the down animation starts, so the two tab labels disappear
				// only after the bar has slid away.
				courseType.setVisibility(View.GONE);
				courseForm.setVisibility(View.GONE);
				break;
			case SHOW_BOTTOM:
		        if (!isBottomShow) {
		        	isBottomShow=true;
		        	
					// The labels hidden by INVISIABLE_VIEW are made visible again before the bar
					// slides up.
					courseType.setVisibility(View.VISIBLE);
					courseForm.setVisibility(View.VISIBLE);
		        	bottomView.startAnimation(animationUp);
				}
		        break;
			case GONE_BOTTOM:
		        // Handled again here because several GONE_BOTTOM messages can be queued before
		        // isBottomShow changes.
		        if (isBottomShow) {
		        	isBottomShow=false;
				
		        	bottomView.startAnimation(animationDown);
		        	handler.sendEmptyMessageDelayed(INVISIABLE_VIEW, 200);
				}
		      
		        break;
			case INIT_LANGUAGE_LIST:
				if (languageData != null) {
					int code = languageData.optInt("code");
					// Only a response with code 0 builds the grid; any other code leaves the
					// language page empty.
					if (code == 0) {
						JSONArray data = languageData.optJSONArray("detail");
						languageAdapter = new CourseLanguageTypeAdapter(getActivity(), data);
						languageTypeList.setAdapter(languageAdapter);
						languageTypeList.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								// The detail array is read again at click time, and the chosen
								// level filters the full course library through the library URL,
								// whatever mode is active.
								JSONArray data = languageData.optJSONArray("detail");
								JSONObject object = data.optJSONObject(position);
								pagerLl.setVisibility(View.GONE);
								taskBg.setVisibility(View.GONE);
								if (object != null) {
									String url = AppHttpUrls.URL_HUAWEI_COURSE_LIB.replace("/v1", "/custom")
											+ "&level=" + object.optInt("level");
									getNetData(url, mDialog, true, true, false);
								}
							}
						});
					}
				}
				break;
			default:break;
			}
		}
    };
}
