/*
 * Shows the user's ongoing tasks in a pull-to-refresh expandable list, filtered by content type or
 * by a category chosen from a grid, and opens the matching screen when a task item is tapped. Each
 * load has two stages: DatabaseQueryThread fills the list from the local cache and calls
 * getNetData, whose reply reaches the handler as SYNC_DB_ACTION and starts DatabaseSyncThread to
 * store the JSON and read the page back. The static loadFinish flag is cleared when a query starts
 * and set again only by dismissRefresh, so paging and pull-down refresh wait for the running load.
 * mSaveGroupPos and mSaveTaskID remember a tapped task so onResume can re-fetch it.
 */
package com.android.gikoomlp.phone.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikoomlp.cache.CacheDBManager;
import com.android.galnotec.phone.CoursVideoActivity;
import com.android.gikoomlp.phone.CourseDetailActivity;
import com.android.galnotec.phone.TaskAttendActivity;
import com.android.galnotec.phone.TestDetailOfflineActivity;
import com.android.gikoomlp.phone.adapter.CategoryListAdapter;
import com.android.gikoomlp.phone.adapter.CuntomPagerAdapter;
import com.android.gikoomlp.phone.adapter.TaskListAdapter;
import com.android.gikoomlp.phone.entity.CategoryEntity;
import com.android.gikoomlp.phone.entity.LearnRecordEntity;
import com.android.gikoomlp.phone.entity.NoticeEntity;
import com.android.galnotec.phone.service.NetStateService;
import com.android.gikoomlp.phone.view.TaskCategoryWindow;
import com.android.gikoomlp.phone.view.TouchInterceptLinearLayout;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.galnotec.phone.fragment.MetroDefaultFragment;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnInterceptTouchListener;
import com.ralrano.listeners.OnMenuTabChangedListener;
import com.ralrano.listeners.OnTaskCountChangeListener;
import com.ralrano.oem.AppBuilder;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.PYCF_MainPager;
import com.ralrano.ui.HUAWEI_ExamDetailDisplay;
import com.ralrano.ui.MPSMainPager;
import com.ralrano.ui.fragments.MPSMenuFragment;
import com.google.gson.Gson;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshExpandableListView;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.slidingmenu.app.SlidingFragmentActivity;
import ralrano.core.slidingmenu.lib.SlidingMenu;
import ralrano.core.utils.Trace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the task list. It is also the click listener for the type buttons, the two panel
 * tabs and the mask behind the panel. The annotation silences the lint warning raised by the
 * anonymous Handler subclass held in the handler field.
 */
@SuppressLint("HandlerLeak")
public class TaskFragment  extends Fragment implements View.OnClickListener {

	/**
	 * Passed to VolleyRequestHelper in initUI. The cancelRequest calls in onDestroy and in the
	 * wait dialog's cancel callback both go through that helper.
	 */
	public static final String TAG = TaskFragment.class.getSimpleName();

	/**
	 * 任务中心的Scheme
	 */
	private static final String TASK_SCHEME = "settings";
	/**
	 * 任务中心的Authority
	 */
	private static final String TASK_AUTHORITY = "task";
	/**
	 * 任务中心的Uri（TASK_SCHEME://TASK_AUTHORITY）
	 */ 
	public static final Uri TASK_CENTER_URI = new Uri.Builder().scheme(TASK_SCHEME).authority(
			TASK_AUTHORITY).build();

	/**
	 * SharedPreferences的cusType（分类信息）标识
	 */
	private static final String CUSTOM_PREF_NAME = "custom_pref_type_name";

	/**
	 * 初始化时
	 */
	private static final int ACTION_INIT = 0;
	/**
	 * 刷新时
	 */
	private static final int ACTION_UP_REFRESH = 1;
	/**
	 * 加载更多时
	 */
	private static final int ACTION_DOWN_REFRESH = 2;


	/**
	 * Message codes for handler. SHOW_FROM_METRO reloads the list when showFromMetro asked for it.
	 * SHOW_BOTTOM and GONE_BOTTOM slide the bottom bar in and out. INIT_TYPE_LIST binds the
	 * category grid, and REFRESH_LIST re-fetches every row already shown.
	 */
	private static final int SHOW_FROM_METRO = 3;
	private static final int SHOW_BOTTOM = 5;
	private static final int GONE_BOTTOM = 6;
	private static final int INIT_TYPE_LIST = 7;
	private static final int REFRESH_LIST = 9;
	
	/**
	 * 加载失败，显示空视图
	 */
	private static final int SET_EMPTY_VIEW = 11;
	/**
	 * Posted by getNetData and refreshScreenAfterRatioSubmit with the reply JSON as a string in
	 * the message bundle. The handler rebuilds the object and starts a DatabaseSyncThread from the
	 * UI thread.
	 */
	public static final int SYNC_DB_ACTION = 10;
	/**
	 * 任务类型：全部
	 */
	public static final String TYPE_ALL = "all";
	/**
	 * 任务类型：课程
	 */
	public static final String TYPE_COURSE = "course";
	/**
	 * 任务类型：考试
	 */
	public static final String TYPE_EXAM = "exam";
	/**
	 * 任务类型：调研
	 */
	public static final String TYPE_SURVEY = "survey";
	/**
	 * 任务类型：公告
	 */
	public static final String TYPE_NOTICE = "notice";
	/**
	 * 任务类型：公告评论类型
	 */
	public static final String TYPE_COMMENT = "comment";
	/**
	 * 任务类型：报名
	 */
	public static final String TYPE_APPLY_SYSTEM = "applysystem";
	/**
	 * 任务类型：产品库
	 */
	public static final String TYPE_NOTICE_PRODUCT = "notice_product";
	/**
	 * 任务类型：百宝箱
	 */
	public static final String TYPE_NOTICE_BOX = "notice_box";
	/**
	 * 任务类型：直播课
	 */
	public static final String TYPE_LIVE_COURSE = "livecourse";
	/**
	 * 当前页面中的任务类型
	 */
	public static String currentType = TYPE_ALL;
	/**
	 * 当前的类型（分类信息：目录面板的选中项）
	 */
	public static int currentCatId = -1;
	/**
	 * 当前登录的账号名
	 */
	private static String accountName = null;
	/**
	 * 加载更多时的URL地址
	 */
	private String nextPage;
	/**
	 * 任务item渲染的数据集合
	 */
	private List<LearnRecordEntity.Results> listData = null;
	/**
	 * Adapter for the category grid on the first pager page. INIT_TYPE_LIST builds a new one each
	 * time it runs, once after the cached categories are read and again after the network reply.
	 */
	private CategoryListAdapter adapter;
	/**
	 * 分类内容的数据集合
	 */
	private List<CategoryEntity.Result> categoryListData;
	/**
	 * Bound to expandedList and handed the same listData list. Each path that changes listData
	 * calls setData and notifyDataSetChanged on it. Only onResume, and its error listener, call
	 * setShowFireGroupPosition for a single group; every other refresh resets the adapter with
	 * setShowFire(false).
	 */
	private TaskListAdapter listAdater = null;
	/**
	 * 分类选择面板
	 */
	private TaskCategoryWindow mCategoryWindow;
	/**
	 * 分类选择的GridView
	 */
	private GridView taskTypeGrid;
	/**
	 * taskType and taskForm act as tabs. onClick switches pager to page 0 or 1 and shows pagerLl,
	 * or hides the panel when that page is already showing. taskBg is the mask shown behind the
	 * open panel, and a click on it closes the panel.
	 */
	private TextView taskType,//分类
	taskForm,//形式（课程、考试等）
	taskBg,//分类面板的背景遮罩
	titleTxt;//标题
	/**
	 * Pages come from list: taskTypeView first, then taskFormView, which is skipped in one package
	 * build. setTaskTypeVisible(false) later removes taskTypeView and rebinds the pager.
	 */
	private ViewPager pager;
	private List<View> list;// Tab页面列表
	private View taskTypeView,// 页卡1
		taskFormView; // 页卡2
	/**
	 * Set in initUI before changeCategoryType runs, because that method inflates the form page
	 * with it.
	 */
	private LayoutInflater inflater;
	/**
	 * 全部、课程、调研、考试等的Button
	 */
	private ImageButton allBtn, courseBtn, researchBtn,
	examBtn,
	noticeBtn,
	newsBtn;
	private TextView researchTxt,
	newsText,
	mCourseText,
	mExamText,
	mNoticeText;
	private View newsLl;
	/**
	 * 滑块
	 */
	private ImageView cursor;
	/**
	 * 标题栏左右两侧的菜单按钮
	 */
	private ImageView taskMenu, taskSecondaryMenu;
	/**
	 * 底部
	 */
	private View bottomView,bottomLL;

	/**
	 * Slide animations for the bottom bar. initUI sets fillAfter on both so the bar stays where
	 * each animation ends. The handler plays them on SHOW_BOTTOM, on GONE_BOTTOM and on the first
	 * INIT_TYPE_LIST.
	 */
	private Animation animationUp, animationDown;
	/**
	 * 动画图片偏移量
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Width of drawable a, read in initImage. Together with offset it gives one, the distance the
	 * cursor slides between the two tabs.
	 */
	private int bmpW;// 动画图片宽度
	/**
	 *  滑块移动一个页卡的偏移量
	 */
	int one;
	/**
	 * Written by the secondary open listener and read by the close listener. Closing the menu
	 * rotates the button back only when the secondary menu was the one open.
	 */
	private boolean secondSlidingIsOpen;
	/**
	 * Fed by two paths, the intercepting layout and the list's own touch listener, so flings are
	 * seen wherever they start.
	 */
	private GestureDetector mGestureDetector;
	/**
	 * True while the bottom bar is shown. The fling listener and the handler cases check it, so
	 * each slide animation runs only when the state actually changes.
	 */
	private boolean isBottomShow = true;
	private TextView ifSunTxt;
	/**
	 * Pull-to-refresh wrapper whose inner list is expandedList. dismissRefresh calls
	 * onRefreshComplete on it to end the pull animation.
	 */
	private PullToRefreshExpandableListView refreshExpandListView;
	private ExpandableListView expandedList;
	private View pagerLl;
	private TouchInterceptLinearLayout mTouchInterceptLinearLayout;
	private NoticeEntity noticeEntity = null;
	/**
	 * Notice Result
	 */
	private String noticeResult = "";
	/**
	 * Count field of the last non-null network reply in getNetData. freshSlider passes it to the
	 * menu's task-count listener.
	 */
	private int taskNum;
	/**
	 * 底部加载更多View
	 */
	private View moreFootView;
	/**
	 * 分类选择面板的父布局
	 */
	private RelativeLayout mParentLayout;
	/**
	 * 旋转（右侧菜单按钮）
	 */
	private RotateAnimation mRotateAnimation;
	/**
	 * Whether the category tab may be shown. setTaskTypeVisible writes it, and SHOW_BOTTOM reads
	 * it when it restores the tabs after a downward fling.
	 */
	private boolean showTaskType = true;
	/**
	 * Start angle for the next 90-degree turn of the right menu button. startRightMenuAnimal keeps
	 * it in the range 0 to 270.
	 */
	private float rotationOffset = 0;
	/**
	 * Preferences file that stores the last category JSON under the account name as key.
	 * initTypeList uses it to fill the grid before the network answers.
	 */
	private SharedPreferences customTypePref = null;
	/**
	 * 控制网络请求是否进行中；true：网络请求结束；false：网络请求进行中
	 */
	private static boolean loadFinish = true;
	/**
	 * 刷新列表时请求的任务数量
	 */
	static int itemSize;
	/**
	 * Inflated in initUI and registered as the list's empty view. getNetData, DatabaseSyncThread
	 * and SET_EMPTY_VIEW choose its picture and text: smile_bg when there are no tasks, sad_bg
	 * when a load failed.
	 */
	private RelativeLayout emptyView;
	private ImageView ifSun;
	/**
	 * 加载过程中的dialog
	 */
	private MPSWaitDialog mWaitDialog;
	/**
	 * 请求的帮助类
	 */
	private VolleyRequestHelper mRequestHelper;
	/**
	 * Taken from AppConfig in onActivityCreated. All cached task reads (queryT), writes (syncT,
	 * singleSyncT) and deletes (deleteT) go through it.
	 */
	private CacheDBManager mDBManager;
	/**
	 * Task id, as a string, of the group whose child or mobiletask header was last tapped.
	 * onResume re-fetches that task when this is non-empty and mSaveGroupPos is not negative.
	 */
	private String mSaveTaskID;
	/**
	 * Group index that matches mSaveTaskID, with -1 meaning nothing to re-check. onResume resets
	 * it only on the ratio-100 path or on a 404. A task still under 100 is therefore fetched again
	 * on every later resume.
	 */
	private int mSaveGroupPos;
	/**
	 * 当前任务是否为plan_type为10的任务
	 */
	private boolean mIsFireTask;
	/**
	 * Built once in initListeners. onResume attaches them to the activity's SlidingMenu and
	 * onPause detaches them, so only the fragment on screen turns its button.
	 */
	private SlidingMenu.OnOpenListener secondSlidingOpenListener;
	private SlidingMenu.OnCloseListener slidingCloselistener;
	/**
	 * Static, so it keeps the last fragment that ran initUI until that fragment is destroyed.
	 */
	public static Fragment context = null;
	
	public static final String IF_HAS_EXAM = "if_has_exam";
	public static final String IF_HAS_COURSE = "if_has_course";
	public static final String IF_HAS_NOTIC = "if_has_notice";
	public static final String IF_HAS_APPLY = "if_has_apply";
	/**
	 * Set together with currentType by showFromMetro. The SHOW_FROM_METRO case reloads the list
	 * only when it is true.
	 */
	private static boolean ifHasStart;
	
	/**
	 * 选中分类后按该分类重新加载任务
	 * 
	 * @param cateryName
	 */
	private void categroySelected(String cateryName){
		
		// Closes the panel and its mask before reloading. The grid click or the child window that
		// leads here sits inside that panel.
		pagerLl.setVisibility(View.GONE);
		taskBg.setVisibility(View.GONE);
		
		// The category name becomes currentType, so DatabaseQueryThread.setAutoType falls through
		// to its last branch and filters by currentCatId or by the name itself. Both callers set
		// currentCatId before calling this.
		currentType = cateryName;
		DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_INIT);
		qt.setAccount(accountName);
		qt.setAutoType(currentType);
		// Always starts a fresh first page: 20 cached rows from offset 0, with the old rows
		// cleared.
		qt.setTotalItem(20);
		qt.setOffsetItem(0);
		qt.setClearList(true);
		qt.execute((Void) null);
		
	}
	
	
	
	/**
	 * 用于解析分类公告的Json，只保留需要的字段
	 * @param baseJsonObj
	 * @return
	 */
	private JSONObject initCommentNotice(JSONObject baseJsonObj){

		// 目标数据结构
		JSONObject targetJsonObj = new JSONObject();
		// Copies only the listed fields of the paging header and of each result. The opt getters
		// supply an empty string, 0 or false for missing keys, so every copied key is present in
		// the output.
		JSONArray targetJsonArr = new JSONArray();

		try{

			// 源数据结构
			JSONArray baseJsonArr = baseJsonObj.optJSONArray("results");

			targetJsonObj.put("previous",baseJsonObj.optString("previous"));
			targetJsonObj.put("next",baseJsonObj.optString("next"));
			targetJsonObj.put("count",baseJsonObj.optInt("count"));


			// Each result keeps all of its depends entries, five fields each. It keeps only those
			// content entries whose nested content has question_type 3. For example, contents with
			// question types 1, 3 and 3 give a content array of two.
			for (int i = 0; i < baseJsonArr.length(); i++) {

				JSONObject baseSubObj = baseJsonArr.getJSONObject(i);
				JSONObject targetSubObj = new JSONObject();

				targetSubObj.put("last_update_time",baseSubObj.optString("last_update_time"));
				targetSubObj.put("expired_time",baseSubObj.optString("expired_time"));
				targetSubObj.put("status",baseSubObj.optInt("status"));
				targetSubObj.put("task",baseSubObj.optInt("task"));
				targetSubObj.put("finish_time",baseSubObj.optString("finish_time"));
				targetSubObj.put("plan_settop",baseSubObj.optInt("plan_settop"));
				targetSubObj.put("type",baseSubObj.optString("type"));
				targetSubObj.put("urgency",baseSubObj.optInt("urgency"));
				targetSubObj.put("id",baseSubObj.optInt("id"));
				targetSubObj.put("title",baseSubObj.optString("title"));
				targetSubObj.put("category",baseSubObj.optString("category"));
				targetSubObj.put("invalid",baseSubObj.optBoolean("invalid"));
				targetSubObj.put("order_control",baseSubObj.optBoolean("order_control"));
				targetSubObj.put("ratio",baseSubObj.optInt("ratio"));
				targetSubObj.put("create_time",baseSubObj.optString("create_time"));
				targetSubObj.put("release_time",baseSubObj.optString("release_time"));

				// "depends"赋值
				JSONArray targetSubDependArr = new JSONArray();
				JSONArray baseSubDependArr = baseSubObj.optJSONArray("depends");
				// Both inner loops read their arrays with optJSONArray, so each result is expected
				// to carry depends and content arrays.
				for(int j = 0;j<baseSubDependArr.length();j++){

					JSONObject baseSubDependObj = baseSubDependArr.getJSONObject(j);
					JSONObject targetSubDependObj = new JSONObject();

					targetSubDependObj.put("id", baseSubDependObj.optInt("id"));
					targetSubDependObj.put("name",baseSubDependObj.optString("name"));
					targetSubDependObj.put("ratio",baseSubDependObj.optInt("ratio"));
					targetSubDependObj.put("status",baseSubDependObj.optInt("status"));
					targetSubDependObj.put("type",baseSubDependObj.optString("type"));
					targetSubDependArr.put(targetSubDependObj);
				}
				targetSubObj.put("depends",targetSubDependArr);

				// "content"赋值
				JSONArray targetSubContentArr1 = new JSONArray();
				JSONArray baseSubContentArr1 = baseSubObj.optJSONArray("content");
				for(int m = 0;m<baseSubContentArr1.length();m++){

					JSONObject baseSubContentObj = baseSubContentArr1.getJSONObject(m);
					// 只取出question_type = 3的notice；
					if(3==baseSubContentObj.optJSONObject("content").optInt("question_type")){
						JSONObject targetSubContentObj = new JSONObject();
						targetSubContentObj.put("id",baseSubContentObj.optInt("id"));
						targetSubContentObj.put("type",baseSubContentObj.optString("type"));
						targetSubContentObj.put("ratio",baseSubContentObj.optInt("ratio"));
						targetSubContentObj.put("status",baseSubContentObj.optInt("status"));

						// "content"下级赋值
						JSONObject baseSubSubContentObj = baseSubContentObj.optJSONObject("content");
						JSONObject targetSubSubContentObj = new JSONObject();
						targetSubSubContentObj.put("id",baseSubSubContentObj.optInt("id"));
						targetSubSubContentObj.put("notice_result",baseSubSubContentObj.optInt("notice_result"));
						targetSubSubContentObj.put("question_type",baseSubSubContentObj.optInt("question_type"));
						targetSubSubContentObj.put("name",baseSubSubContentObj.optString("name"));
						targetSubContentObj.put("content",targetSubSubContentObj);

						targetSubContentArr1.put(targetSubContentObj);
					}else{
						continue;
					}
				}
				targetSubObj.put("content",targetSubContentArr1);
				targetJsonArr.put(targetSubObj);
			}
			targetJsonObj.put("results",targetJsonArr);
		}catch(JSONException e){
			// On a JSONException the object built so far is returned. Because results is put last,
			// a failure midway yields an object without the results key.
			e.printStackTrace();
		}
		return targetJsonObj;

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
		// Inflates without attaching; the fragment manager adds the view. Every later lookup in
		// initUI goes through getView(), so it needs this view.
		View view = inflater.inflate(R.layout.task_fragment, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v("sample", "*********************,currentType:"+currentType);
		// The cache manager must be set before the first DatabaseQueryThread below runs its
		// doInBackground.
		mDBManager = AppConfig.getDBManager();
		// Clears any task remembered by a previous view, so onResume has nothing to re-fetch after
		// a fresh start.
		mSaveGroupPos = -1;
		mSaveTaskID = null;
		mIsFireTask = false;
		// initUI must come first. It finds expandedList, which initExpandedList binds, and
		// titleTxt, which DatabaseQueryThread.setAutoType writes.
		initUI();
		
		initExpandedList();

		// The listeners must exist before onResume hands them to the sliding menu.
		initListeners();

		//调用查询数据库线程开始(视情况 是否做网络请求)
		DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_INIT);
		qt.setAccount(accountName);
		qt.setAutoType(currentType);
		qt.setTotalItem(20);
		qt.setOffsetItem(0);
		qt.setClearList(true);
		qt.execute((Void) null);
		
	}
	
	private void initListeners() {
		// The close callback fires whenever the menu closes. The flag limits the turn back to
		// cases where the secondary menu had been opened.
		slidingCloselistener = new SlidingMenu.OnCloseListener() {
					
			@Override
			public void onClose() {
				if (secondSlidingIsOpen) {
					secondSlidingIsOpen = false;
					startRightMenuAnimal();
				}
			}
		};
		
		// Each opening of the secondary menu turns the right button another 90 degrees and marks
		// it open, so the next close turns it again.
		secondSlidingOpenListener = new SlidingMenu.OnOpenListener() {
					
			@Override
			public void onOpen() {
				secondSlidingIsOpen = true;
				startRightMenuAnimal();
			}
		};
		
	}

	@Override
	public void onDestroy() {
		mRequestHelper.cancelRequest();
		// The static reference is cleared only when it still points to this instance. A newer
		// fragment that ran initUI keeps its own reference.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// The activity is cast without a check, so this fragment has to be hosted by a
		// SlidingFragmentActivity.
		SlidingFragmentActivity slidingMenu = (SlidingFragmentActivity) getActivity();
		slidingMenu.getSlidingMenu().setOnCloseListener(slidingCloselistener);
		slidingMenu.getSlidingMenu().setSecondaryOnOpenListner(secondSlidingOpenListener);

		Log.v("sample", "task onresume call |||" + mSaveTaskID);
		// Runs only after a task header or child was tapped before leaving. It fetches that single
		// task by id from the ongoing-plan endpoint to see how far it has progressed.
		if (mSaveGroupPos >= 0 && !TextUtils.isEmpty(mSaveTaskID)) {
			try {
				Log.v("sample", "mSaveGroupPos:" + mSaveGroupPos + " ,mSaveTaskID:" + mSaveTaskID);
				
                String refreshUrl = AppConfig.getHost()
	                   + "notification/learner/usertask/ongoing-plan/"
	                   + mSaveTaskID + "/";

                mRequestHelper.getJSONObject4Get(refreshUrl,
    					180000,
    					true,
    					new Response.Listener<JSONObject>() {
    						@Override
    						public void onResponse(final JSONObject json) {
    							// Two reply paths are chosen by whether the host string contains
    							// qcmps. They differ only in how they decide whether a completed
    							// task gets the setShowFireGroupPosition state before the reload.
    							if((null!=json) && (AppConfig.getHost().contains("qcmps"))){
    								LearnRecordEntity.Results result = (new Gson()).fromJson(json.toString(),
    										LearnRecordEntity.Results.class);
    								// Below 100 the task is still open. Its entry at mSaveGroupPos
    								// is replaced in place, and the single task is written to the
    								// cache on a separate thread so the database write does not
    								// run on the UI thread.
    								if (result.getRatio() != 100) {
    									listData.remove(mSaveGroupPos);
    									listData.add(mSaveGroupPos, result);
    									listAdater.setData(listData);
										listAdater.setShowFire(false);
    									listAdater.notifyDataSetChanged();
    									
    									new Thread(new Runnable() {
											@Override
											public void run() {
												mDBManager.singleSyncT(json, accountName);
											}
										}).start();
    									
    								} else {
    									
    									// At 100 every group is collapsed and the list is
    									// reloaded. For a plan_type 10 task with
    									// AppBuilder.hasFireFeature(), the group is first redrawn
    									// with setShowFireGroupPosition and the reload is posted
    									// 500 ms later. Otherwise notifyRefreshData runs at once.
    									if (!mIsFireTask || !AppBuilder.hasFireFeature()) {

	    									for (int i = 0; i < listData.size(); i++) {
												expandedList.collapseGroup(i);
												
											}
	    									notifyRefreshData();
    									
    									} else {
											for (int i = 0; i < listData.size(); i++) {
												expandedList.collapseGroup(i);
												
											}
											listAdater.setShowFireGroupPosition(true, mSaveGroupPos);
    										listAdater.notifyDataSetChanged();
    										new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													notifyRefreshData();
												}
											}, 500l);
    									
    									}
    									
    									// Cleared so the finished task is not fetched again on the
    									// next resume.
    									mSaveGroupPos = -1;
    									mIsFireTask = false;
    									
    								}
    								
    							} else if (null != json) {

                                    LearnRecordEntity.Results result = (new Gson()).fromJson(
                                            json.toString(), LearnRecordEntity.Results.class);
                                    Trace.e("mzw","the task object == " + json);
                                    if (result.getRatio() != 100) {
                                        listData.remove(mSaveGroupPos);
                                        listData.add(mSaveGroupPos, result);
                                        listAdater.setData(listData);
										listAdater.setShowFire(false);

                                        listAdater.notifyDataSetChanged();

                                        new Thread(new Runnable() {
                    						@Override
                    						public void run() {
                    							mDBManager.singleSyncT(json, accountName);
                    						}
                    					}).start();

                                    } else {
                                        // A first content item of type mobiletask marks a plan
                                        // task, which never gets the setShowFireGroupPosition
                                        // state.
                                        String itemType  = result.getContent().get(0).getType();
                                        boolean isPlaneTask = false;
                                        if(itemType.equals("mobiletask")){
                                            isPlaneTask = true;
                                        }

                                        // True only for the package values listed. The delayed
                                        // state needs all three conditions: not a mobiletask, a
                                        // plan_type 10 task, and one of these packages.
                                        boolean showFireOEM = AppConfig.getPackage().equals(AppConfig.PACKAGE_NAME)
                                                || AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)
                                                || AppConfig.getPackage().equals(AppConfig.WXY_PACKAGE_NAME)
                                                || AppConfig.getPackage().equals(AppConfig.WIWJ_PACKAGE)
                                                || AppConfig.getPackage().equals(AppConfig.LENOVO_LOS_PACKAGE)
                                                || AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)
                                                || AppConfig.getPackage().equals(AppConfig.TREND_PACKAGE)
                                                || AppConfig.getPackage().equals(AppConfig.VM_PACKAGE)
                                                || AppConfig.getPackage().equals(AppConfig.CMBC_PACKAGE)
                                                || AppConfig.getPackage().equals(AppConfig.ESSENCE_PACKAGE)
                                                || AppConfig.getPackage().equals(AppConfig.ISJQC_PACKAGE)
                                                || AppConfig.getPackage().equals(AppConfig.VM_PACKAGE)
                                                || AppConfig.getPackage().equals(AppConfig.TOBACCO_PACKAGE)
                                                || AppConfig.getPackage().equals(AppConfig.ZHANGGUANG_PACAKGE)
                                                || AppConfig.getPackage().equals(AppConfig.TALENT_PACKAGE);
                                        if( isPlaneTask || !mIsFireTask || !showFireOEM ){
                                            for (int i = 0; i < listData.size(); i++) {
                                                expandedList.collapseGroup(i);
                                            }
                                            notifyRefreshData();
                                        }else{
                                            for (int i = 0; i < listData.size(); i++) {
												expandedList.collapseGroup(i);
												
											}
											listAdater.setShowFireGroupPosition(true, mSaveGroupPos);
                                            listAdater.notifyDataSetChanged();
                                            new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													notifyRefreshData();
												}
											}, 500l);
                                        }
                                        mSaveGroupPos = -1;
                                        mIsFireTask = false;

                                    }
                                }
    						}
    					}, new Response.ErrorListener() {
    						@Override
    						public void onErrorResponse(VolleyError error) {
    							// In the qcmps host path, a 404 for the saved task is treated like
    							// completion: groups collapse and the list reloads, with the same
    							// delayed case. Any other error leaves the saved position set for
    							// the next resume.
    							if((null != error) && (null != error.networkResponse) && (AppConfig.getHost().contains("qcmps"))){
    								if (404 == error.networkResponse.statusCode) {
	    								if (!mIsFireTask || !AppBuilder.hasFireFeature() ) {
	    									
	    									for (int i = 0; i < listData.size(); i++) {
												expandedList.collapseGroup(i);
												
											}
											notifyRefreshData();
											
										} else {
											for (int i = 0; i < listData.size(); i++) {
												expandedList.collapseGroup(i);
												
											}
											listAdater.setShowFireGroupPosition(true, mSaveGroupPos);
											listAdater.notifyDataSetChanged();
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													notifyRefreshData();
												}
											}, 500l);
										}
	    								
	    								mSaveGroupPos = -1;
	    								mIsFireTask = false;
	    								
	    							}
    							} 
    						}
    					});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Detaches both listeners, so menu moves made on another screen do not rotate this
		// fragment's button.
		SlidingFragmentActivity slidingMenu = (SlidingFragmentActivity) getActivity();
		slidingMenu.getSlidingMenu().setOnCloseListener(null);
		slidingMenu.getSlidingMenu().setSecondaryOnOpenListner(null);
		super.onPause();
	}
	private void initUI() {
		context = this;
		// One helper per fragment. onDestroy and the wait dialog's cancel callback use it to
		// cancel pending requests.
		mRequestHelper = new VolleyRequestHelper(getActivity(), TAG);
		// Cancelling the wait dialog cancels the request behind it. Otherwise getNetData's
		// callbacks dismiss the dialog when the reply or the error arrives.
		mWaitDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		// accountName is static. It keys the cache queries, the cache deletes and the category
		// preference entry.
		accountName = Preferences.getString("account_name" , "");
		customTypePref = getActivity().getSharedPreferences(CUSTOM_PREF_NAME, Context.MODE_PRIVATE);
		refreshExpandListView = (PullToRefreshExpandableListView)getView().findViewById(R.id.home_list);
		expandedList = refreshExpandListView.getRefreshableView();
		mTouchInterceptLinearLayout = (TouchInterceptLinearLayout)getView().findViewById(R.id.interceptLay);
		
		taskMenu = (ImageView)getView().findViewById(R.id.menu_left);
		taskSecondaryMenu = (ImageView)getView().findViewById(R.id.menu_right);
		// Metro style shows a home icon and makes the click call showMainFrame instead of
		// showMenu. Two package values always get the home icon, and one of them routes the click
		// to PYCF_MainPager.
		if (Preferences.getBoolean("is_metro_style"	, false)) {
			taskMenu.setImageResource(R.drawable.metro_home);
		} else {
			taskMenu.setImageResource(R.drawable.titlebar_menu_left);
		}
		
		if (AppConfig.RYBBABY_PACKAGE.equals(AppConfig.getPackage()) || AppConfig.PYCF_PACKAGE.equals(AppConfig.getPackage())) {
			taskMenu.setImageResource(R.drawable.metro_home);
		}
		taskMenu.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					if(AppConfig.PYCF_PACKAGE.equals(AppConfig.getPackage())){
						if (getActivity() instanceof PYCF_MainPager) {
							PYCF_MainPager mmp = (PYCF_MainPager) getActivity();
							mmp.showMainFrame();
						}
					}else{
						if (getActivity() instanceof MPSMainPager) {
							MPSMainPager mmp = (MPSMainPager) getActivity();
							if (Preferences.getBoolean("is_metro_style"	, false)) {
								mmp.showMainFrame();
							} else {
								mmp.showMenu();
							}
						}
					}
				}
			}
		});
		
		// In one package the secondary menu of PYCF_MainPager opens. Otherwise MPSMainPager first
		// updates its create-task button visibility and then opens its secondary menu.
		taskSecondaryMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					if(AppConfig.PYCF_PACKAGE.equals(AppConfig.getPackage())){
						if (getActivity() instanceof PYCF_MainPager) {
							PYCF_MainPager mmp = (PYCF_MainPager) getActivity();
							mmp.showSecondaryMenu();
						}
					}else{
						if (getActivity() instanceof MPSMainPager) {
							MPSMainPager mps = (MPSMainPager) getActivity();
							mps.updateCreateTaskBtnVisibility();
							mps.showSecondaryMenu();
						}
					}
				}
				
			}
		});
		// Because && binds tighter than ||, the plan-permission check applies only to the first
		// term. The button is hidden when the permission is missing outside one package, and
		// always hidden for three package values.
		if(!AppConfig.HUA_WEI_PACKAGE.equals(AppConfig.getPackage()) && !AppConfig.hasPlanPermission()
					 || AppConfig.getPackage().equals(AppConfig.HUA_WEI_PACKAGE)
					 || AppConfig.getPackage().equals(AppConfig.HUAWEI_VGA_PACKAGE)
					 || AppConfig.HUAWEI_TE_PACKAGE.equals(AppConfig.getPackage())) {
			taskSecondaryMenu.setVisibility(View.GONE);
		} else {
			taskSecondaryMenu.setVisibility(View.VISIBLE);
		}
		
		mParentLayout = (RelativeLayout)getView().findViewById(R.id.task_parent_layout);
		titleTxt = (TextView)getView().findViewById(R.id.task_title);
		// The empty view is inflated without a parent and given full-size params. It is then added
		// to the list's own parent, so it has a place in the layout before it is registered with
		// setEmptyView.
		emptyView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.task_fragment_emptyview, null);
		ifSunTxt = (TextView) emptyView.findViewById(R.id.if_sun_txt);
		ifSun = (ImageView) emptyView.findViewById(R.id.if_sun);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		ViewGroup parent = (ViewGroup) refreshExpandListView.getParent();
		parent.addView(emptyView);
		
		refreshExpandListView.setEmptyView(emptyView);
		emptyView.setVisibility(View.GONE);
		// Tapping the picture in the empty view retries the load. With no network it ends any pull
		// and shows a toast. Otherwise it reloads page one as ACTION_UP_REFRESH, which fetches
		// without the wait dialog.
		ifSun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!NetStateService.getState()) {
					refreshExpandListView.onRefreshComplete();
					Toast.makeText(getActivity(), ralrano.core.R.string.common_network_disable, Toast.LENGTH_SHORT).show();
				} else {
					DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_UP_REFRESH);
					qt.setAccount(accountName);
					qt.setAutoType(currentType);
					qt.setTotalItem(20);
					qt.setOffsetItem(0);
					qt.setClearList(true);
					qt.execute((Void) null);
				}
			}
		});
		taskType = (TextView) getView().findViewById(R.id.task_type);

		taskForm = (TextView) getView().findViewById(R.id.task_form);
		taskBg = (TextView) getView().findViewById(R.id.task_bg);
		cursor = (ImageView) getView().findViewById(R.id.cursor);

		list = new ArrayList<View>();
		inflater = LayoutInflater.from(getActivity());
		
		// Footer row shown while a next page loads. dismissRefresh hides it again.
		moreFootView = inflater.inflate(R.layout.list_foot_fresh_view, null);
		
		// The category grid page always goes into list first. changeCategoryType then inflates the
		// form page, and the button lookups below read from that page.
		taskTypeView = inflater.inflate(R.layout.task_type, null);
		taskTypeGrid = (GridView) taskTypeView.findViewById(R.id.task_type_grid);
		list.add(taskTypeView);// 添加列表项视图

		pager = (ViewPager) getView().findViewById(R.id.viewpager);
		
		// 填充TaskFormView布局
		changeCategoryType();
		allBtn = (ImageButton) taskFormView.findViewById(R.id.all_btn);

		courseBtn = (ImageButton) taskFormView.findViewById(R.id.course_btn);

		researchBtn = (ImageButton) taskFormView.findViewById(R.id.research_btn);

		examBtn = (ImageButton) taskFormView.findViewById(R.id.exam_btn);
		
		noticeBtn = (ImageButton) taskFormView.findViewById(R.id.notice_btn);
		
		researchTxt = (TextView) taskFormView.findViewById(R.id.research_txt);
		if (AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)) {
			researchTxt.setText(ralrano.core.R.string.fornet_task_kind_survey);
		}
		
		noticeBtn = (ImageButton) taskFormView.findViewById(R.id.notice_btn);

		// 添加页卡
		// 绑定适配器
		if (!AppConfig.CCFA_PACKAGE.equals(AppConfig.getPackage())) {
			// The page change listener and the form page are set up only outside one package. That
			// build's pager therefore holds only the category page.
			pager.setOnPageChangeListener(new MyOnViewChangeListener());
			list.add(taskFormView);
		}
		pager.setAdapter(new CuntomPagerAdapter(list, getActivity()));
		pagerLl = getView().findViewById(R.id.pager_ll);
		
		// Vertical flings seen by this detector go to MyGestureListener, which asks the handler to
		// hide or show the bottom bar.
		mGestureDetector = new GestureDetector(new MyGestureListener());
		bottomView = getView().findViewById(R.id.task_bottom_operator);
		bottomLL = getView().findViewById(R.id.task_bottom_ll);

		// Three package values never show the inner bottom row.
		if(AppConfig.FORNET_SCRET_PACKAGE.equals(AppConfig.getPackage()) || AppConfig.HUA_WEI_PACKAGE.equals(AppConfig.getPackage())
				|| AppConfig.HUAWEI_TE_PACKAGE.equals(AppConfig.getPackage())) {
			
			bottomLL.setVisibility(View.GONE);
		}
		 
		
		// The bottom bar starts hidden. The first INIT_TYPE_LIST makes it visible and slides it
		// up.
		bottomView.setVisibility(View.GONE);
		/**
		 * 动画布局
		 */
		animationUp = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
		animationDown = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down);
		animationUp.setFillAfter(true);
		animationDown.setFillAfter(true);

		expandedList.setVisibility(View.VISIBLE);
		expandedList.addFooterView(moreFootView);
		expandedList.setFooterDividersEnabled(false);
		
		// Paging starts when scrolling stops with the last row, the footer included, in view. With
		// no network the footer hides and a toast shows. While a load runs nothing happens, and an
		// empty nextPage means no further page. Otherwise 20 cached rows are read from offset
		// listData.size(); with 20 rows shown the limit is 20,20. ACTION_DOWN_REFRESH then fetches
		// nextPage.
		expandedList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() -1)) {
					 if (!NetStateService.getState()) {
						 moreFootView.setVisibility(View.GONE);
						 Toast.makeText(getActivity(), ralrano.core.R.string.common_network_disable, Toast.LENGTH_SHORT).show();
					 } else {
						 
						 if (!loadFinish) {
	                         moreFootView.setVisibility(View.GONE);
	                         return;
	                     } else {
	                    	if (!TextUtils.isEmpty(nextPage)) {
	                    		 moreFootView.setVisibility(View.VISIBLE);
	                    		 DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_DOWN_REFRESH);
									qt.setAccount(accountName);
									qt.setAutoType(currentType);
									qt.setTotalItem(20);
									qt.setOffsetItem(listData.size());
									qt.setClearList(false);
									qt.execute((Void) null);
							}	
	                    	 
	                     }
						 
					 }
					 
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				
			}
		});
		emptyView.setVisibility(View.GONE);
		// Needs cursor, found above, because it sets the cursor's starting image matrix.
		initImage();
		refreshExpandListView.setPullToRefreshEnabled(true);
		// Pull-down reload. With no network, or with a load still running, it only ends the pull
		// animation. Otherwise it stamps the last-updated label, collapses every group before the
		// rows are replaced, and reloads page one without the wait dialog.
		refreshExpandListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
					
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
					if (!NetStateService.getState()) {
						refreshExpandListView.onRefreshComplete();
						Toast.makeText(getActivity(), ralrano.core.R.string.common_network_disable, Toast.LENGTH_SHORT).show();
					} else {
						if (!loadFinish) {
							refreshExpandListView.onRefreshComplete();
                            return;
                        } else {
                        	String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            refreshExpandListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                            Log.v("sstemp", "begin query local");
                            for (int i = 0; i < listData.size(); i++) {
                            	expandedList.collapseGroup(i);
								
							}
                            DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_UP_REFRESH);
							qt.setAccount(accountName);
							qt.setAutoType(currentType);
							qt.setTotalItem(20);
							qt.setOffsetItem(0);
							qt.setClearList(true);
							qt.execute((Void) null);
                        }
					}
				
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				
			}
		});
		// The intercepting layout and the list both pass touches to the same detector. The list
		// listener returns false, so scrolling and clicks still reach the list.
		OnInterceptTouchListener listener = new OnInterceptTouchListener() {
			
			@Override
			public void onTouch(MotionEvent ev) {
				mGestureDetector.onTouchEvent(ev);
			}
		};
		mTouchInterceptLinearLayout.addInterceptTouchListener(listener);
		expandedList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
		// Needs taskTypeGrid, list and pager, all of which are set above, because hiding the
		// category tab rebuilds the pager from list.
		initTypeList();
		allBtn.setOnClickListener(this);
		courseBtn.setOnClickListener(this);
		if (!AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
			examBtn.setOnClickListener(this);
		}
		// newsBtn is looked up only in this package's branch of changeCategoryType, so its
		// listener is set only here.
		if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
			newsBtn.setOnClickListener(this);
		}
		researchBtn.setOnClickListener(this);
		noticeBtn.setOnClickListener(this);
		taskForm.setOnClickListener(this);
		taskType.setOnClickListener(this);
		taskBg.setOnClickListener(this);
		
	}
	/**
	 * Chooses the form page layout and the tab labels by package, so it must run after taskType,
	 * taskForm and inflater are set. One package uses its own layout and hides the form tab.
	 * Another shows the news row, and two others relabel tabs or buttons.
	 */
	private void changeCategoryType() {
		if (AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
			taskFormView = inflater.inflate(R.layout.ccfa_task_form, null);
			taskType.setText(ralrano.core.R.string.ccfa_task_category);
			taskForm.setText(ralrano.core.R.string.ccfa_task_kind);
			taskForm.setVisibility(View.GONE);
		} else if (AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)){
			taskFormView = inflater.inflate(R.layout.task_form, null);
			taskType.setText(ralrano.core.R.string.fornet_task_category);
			taskForm.setText(ralrano.core.R.string.fornet_task_kind);
		} else if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
			taskFormView = inflater.inflate(R.layout.task_form, null);
			examBtn = (ImageButton) taskFormView.findViewById(R.id.exam_btn);
			
			newsBtn = (ImageButton) taskFormView.findViewById(R.id.news_btn);
			
			newsText = (TextView) taskFormView.findViewById(R.id.news_text);
			
			// 新闻ll
			newsLl = taskFormView.findViewById(R.id.new_ll);
			newsLl.setVisibility(View.VISIBLE);
		} else if (AppConfig.getPackage().equals(AppConfig.G_TALK_PACKAGE)) {
			taskFormView = inflater.inflate(R.layout.task_form, null);
			mCourseText  = (TextView) taskFormView.findViewById(R.id.course_text);
			mExamText = (TextView) taskFormView.findViewById(R.id.exam_text);
			mNoticeText = (TextView) taskFormView.findViewById(R.id.notice_text);
			taskType.setText(ralrano.core.R.string.g_talk_type);
			taskForm.setText(ralrano.core.R.string.g_talk_form);
			mCourseText.setText(ralrano.core.R.string.g_talk_title_bar_course);
			mExamText.setText(ralrano.core.R.string.g_talk_title_bar_test);
			mNoticeText.setText(ralrano.core.R.string.g_talk_title_bar_notice);
		} else if (AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)) {
			taskFormView = inflater.inflate(R.layout.task_form, null);
			examBtn = (ImageButton) taskFormView.findViewById(R.id.exam_btn);
			taskType.setText("分类");
			taskForm.setText("形式");
		}else {
			taskFormView = inflater.inflate(R.layout.task_form, null);
			examBtn = (ImageButton) taskFormView.findViewById(R.id.exam_btn);
		}
	
	}
	
	/**
	 * Stores the requested type and start flag, then removes any SHOW_FROM_METRO still pending
	 * before posting a new one, so at most one is queued. The handler reloads only when ifStart is
	 * true; otherwise the type is just kept for the next query.
	 */
	public void showFromMetro(String type, boolean ifStart) {
		currentType = type;
		Log.v("sample", "currentType:"+currentType);
		ifHasStart = ifStart;
		handler.removeMessages(SHOW_FROM_METRO);
		handler.sendEmptyMessage(SHOW_FROM_METRO);
	}
	
	private void initExpandedList() {
		
		// listData is created here and handed to the adapter. Later code mutates this same list
		// instead of replacing it.
		listData = new ArrayList<LearnRecordEntity.Results>();
		listAdater = new TaskListAdapter(getActivity(), listData);
		if(expandedList != null) {
			expandedList.setAdapter(listAdater);
		}
		// Remembers the group and task id so onResume can re-check the task on return, and flags
		// plan_type 10 as a fire task. With order_control "true", a child after the first opens
		// only when the previous child has status 3; otherwise a toast shows. Returns true so the
		// list does no further handling.
		expandedList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				mSaveGroupPos = groupPosition;
				mSaveTaskID = listData.get(groupPosition).getId() + "";
                int planType = listData.get(groupPosition).getPlan_type();
                Log.v("sample", "planType:"+planType);
                if(planType == 10){
                    mIsFireTask = true;
                }else{
                    mIsFireTask = false;
                }
                Log.v("sample", "is fire task:"+mIsFireTask);
                List<LearnRecordEntity.ResultContents> contents = listData.get(groupPosition).getContent();
                String orderControl = listData.get(groupPosition).getOrder_control();
                int task = listData.get(groupPosition).getTask();
                Trace.e("mzw", "get task == " + task);
    				LearnRecordEntity.ResultContents content = contents.get(childPosition);
    				if ("true".equals(orderControl)) { //要求按顺序完成
    					if (childPosition > 0) {
    						LearnRecordEntity.ResultContents contentLast = contents.get(childPosition - 1);
    						int statusLast = contentLast.getStatus();
    						if (3 != statusLast) {
    							Toast.makeText(getActivity(), ralrano.core.R.string.task_control_ture_worn, Toast.LENGTH_SHORT).show();
    						} else {
    							Go2Other(content, groupPosition, task);
    						}
    					} else {
    						Go2Other(content, groupPosition, task);
    					}
    				} else {
    					Go2Other(content, groupPosition, task);
    				}
				return true;
			}
		});
		
		// A group whose first content item is mobiletask opens the plan-task edit screen with the
		// whole result and returns true, which stops the group from expanding. Any other type, or
		// a failed content lookup, returns false and the group expands normally.
		expandedList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				boolean b = false;
				String itemType = null;
				try {
					itemType = ((LearnRecordEntity.ResultContents)listData.get(groupPosition).getContent().get(0)).getType();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if("mobiletask".equals(itemType)){
					mSaveGroupPos = groupPosition;
					mSaveTaskID = listData.get(groupPosition).getId() + "";
                    if(listData.get(groupPosition).getPlan_type() == 10){
                    	mIsFireTask = true;
                    }else{
                    	mIsFireTask = false;
                    }
					Intent intent = new Intent("ralrano.huawei.plantask.edit");
					intent.putExtra("results", (Serializable) listData.get(groupPosition));
					startActivity(intent);
					b= true;
				}
					return b;
			}
		});
		
		// Runs after the group has expanded, so each refusal collapses it again. An invalid task
		// collapses with a toast. Otherwise every depend must have status 3, and wornText keeps
		// the name of the last one that does not: for depends A(3), B(1), C(2) it is C. When
		// expansion is allowed, every other group collapses so that only one stays open.
		expandedList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {


			@Override
			public void onGroupExpand(int groupPosition) {

				//检查任务是否失效以及依赖任务是否完成
				List<LearnRecordEntity.ResultDepends> depends = listData.get(groupPosition).getDepends();
				String wornText = "";
				boolean canGo = true;
				boolean ifValid = false;
				String invalid = listData.get(groupPosition).getInvalid();
				if ("true".equals(invalid)) {
					ifValid = true;
				}
				if (ifValid) {
					for (int i = 0; i < listData.size(); i++) {
						if (groupPosition == i) {
							expandedList.collapseGroup(i);
						}
					}
					Toast.makeText(getActivity(), getActivity().getString(ralrano.core.R.string.task_has_invalid), Toast.LENGTH_SHORT).show();
				} else {
					if (null != depends && depends.size() > 0) {
						
						int size = depends.size();
						for (int l = 0; l < size; l++) {
							LearnRecordEntity.ResultDepends depend = depends.get(l);
							if (3 == depend.getStatus()) {
								
							} else {
								wornText = depend.getName();
								canGo = false;
							}
						}
						
					} 
					
					if (canGo) {
						for (int i = 0; i < listData.size(); i++) {
							if (groupPosition != i) {
								expandedList.collapseGroup(i);
							}
						}
					} else {
						for (int i = 0; i < listData.size(); i++) {
							if (groupPosition == i) {
								expandedList.collapseGroup(i);
							}
						}
						// Builds the message as <<task title>> + task_do_first + <<depend name>> +
						// task_not_finished, and shows it as a long toast.
						StringBuffer str = new StringBuffer();
						String currentTaskName = listData.get(groupPosition).getTitle();
						
						str.append("<<").append(currentTaskName).
								append(">>").
								append(getString(ralrano.core.R.string.task_do_first)).
								append("<<").
								append(wornText)
								.append(">>")
								.append(getString(ralrano.core.R.string.task_not_finished));
						Toast.makeText(getActivity(), str.toString(), Toast.LENGTH_LONG).show();
						str.setLength(0);
					}
				}
			}
		});
	}

	/**
	 * Dispatches on the content item's type string; a type not listed does nothing. task is the
	 * plan's task number and is used only in the notice request.
	 */
	protected void Go2Other(LearnRecordEntity.ResultContents content, int groupPosition, final int task) {
		if (content != null) {
			
			String type = content.getType();
			if ("course".equals(type)) {
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("task_id", listData.get(groupPosition).getId() + "");
				bundle.putString("account_name", accountName);
				bundle.putString("course_id", content.getId() + "");
				bundle.putBoolean("from_record", false);
				bundle.putString("big_cover", content.getContent().getBig_cover());
				bundle.putString("description", content.getContent().getDescription());
				bundle.putString("course_name", content.getContent().getName());
				intent.putExtras(bundle);
				intent.setClass(getActivity(), CourseDetailActivity.class);
				getActivity().startActivity(intent);
				
				
			}else if ("exam".equals(type)) {
				
				// Exams open only while left_spent_time is above 0. A ratio of 100 or an inner
				// status of 1 shows an alert instead. Any other case goes through showWornDialog.
				if (content.getContent().getLeft_spent_time() > 0) {
					
					if (content.getRatio() == 100) {
						showAlertDialog(ralrano.core.R.string.task_exam_has_pass);
					} else {
						if (1 == content.getContent().getStatus()) {
							showAlertDialog(ralrano.core.R.string.task_exam_reviewing);
						} else {
							showWornDialog(content);
						}
					}
					
					
				} else {
					showAlertDialog(ralrano.core.R.string.task_exam_worn);
				}
				
				
			}else if ("survey".equals(type)) {
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("exam_id", content.getContent().getId()+"");
				bundle.putString("exam_result", content.getContent().getSurvey_result()+"");
				bundle.putString("exam_type", "survey");
				intent.putExtras(bundle);
				intent.setClass(getActivity(), TestDetailOfflineActivity.class);
				getActivity().startActivity(intent);
				
			}else if ("notice".equals(type)) {
				
				// noticeResult is stored in a field before the request because the reply callback
				// builds the bundle later. The notice detail is fetched with the task number as a
				// query parameter. The edit screen is started by action string with the parsed
				// entity. The error listener is null, so this code shows nothing on failure.
				noticeResult = content.getContent().getNotice_result() + "";
				final int noticeId = content.getContent().getId();
				final int userTask = content.getId();
				String getNoticeUrl = AppHttpUrls.URL_ACTION_NOTICE + noticeId + "/?task=" + task;
				mRequestHelper.getJSONObject4Get(getNoticeUrl,
							180000,
							true,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject json) {
									if (null != json) {
										noticeEntity = (new Gson())
												.fromJson(json.toString(),
														NoticeEntity.class);
										if (null != noticeEntity) {
											Bundle bundle = new Bundle();
											bundle.putSerializable(
													"notice_entity",
													noticeEntity);
											bundle.putString("notice_result",
													noticeResult);
											bundle.putString("notice_id", noticeId + "");
											bundle.putString("notice_task", task + "");
											bundle.putString("user_task", userTask + "");
											Intent intent = new Intent(
													"ralrano.huawei.action.notice.edit");
											intent.putExtras(bundle);
											getActivity().startActivity(intent);
										} else {
											showAlertDialog(ralrano.core.R.string.learn_record_nodata_tip);
										}
									} else {
										showAlertDialog(ralrano.core.R.string.act_notice_has_deleted);
									}
								}
							}, null);
				
			}else if ("applysystem".equals(type)) {
				
				// task_id here is the content item's id, while the course branch sends the group's
				// id.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("task_id", "" + content.getId());
				bundle.putString("apply_system_id", "" + content.getContent().getId());
				intent.putExtras(bundle);
				intent.setClass(getActivity(), TaskAttendActivity.class);
				startActivity(intent);

			}else if("livecourse".equals(type)){
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("task_id", "" + content.getId());
				bundle.putString("live_course_id", "" + content.getContent().getId());
				intent.putExtras(bundle);
				intent.setClass(getActivity(), CoursVideoActivity.class);
				startActivity(intent);
			}
		}
		
	}
	
	/**
	 * One-button dialog with the general title and the given message. The confirm button gets a
	 * null listener.
	 */
	private void showAlertDialog(int resId) {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(resId);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
		builder.create().show();
	}

	/**
	 * The five type buttons set currentType and reload page one as ACTION_INIT, which shows the
	 * wait dialog when the cache has no rows. news_btn switches the side menu to the news fragment
	 * through the listener registered with MPSMenuFragment.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.all_btn:

			currentType = TYPE_ALL;
			DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_INIT);
			qt.setAccount(accountName);
			qt.setAutoType(currentType);
			qt.setTotalItem(20);
			qt.setOffsetItem(0);
			qt.setClearList(true);
			qt.execute((Void) null);
			
			break;
		case R.id.course_btn:
			currentType = TYPE_COURSE;
			DatabaseQueryThread qt1=new DatabaseQueryThread(ACTION_INIT);
			qt1.setAccount(accountName);
			qt1.setAutoType(currentType);
			qt1.setTotalItem(20);
			qt1.setOffsetItem(0);
			qt1.setClearList(true);
			qt1.execute((Void) null);
			
			break;
		case R.id.research_btn:
			currentType = TYPE_SURVEY;
			DatabaseQueryThread qture=new DatabaseQueryThread(ACTION_INIT);
			qture.setAccount(accountName);
			qture.setAutoType(currentType);
			qture.setTotalItem(20);
			qture.setOffsetItem(0);
			qture.setClearList(true);
			qture.execute((Void) null);
			break;
		case R.id.notice_btn:
			currentType = TYPE_NOTICE;
			DatabaseQueryThread qtNotice = new DatabaseQueryThread(ACTION_INIT);
			qtNotice.setAccount(accountName);
			qtNotice.setAutoType(currentType);
			qtNotice.setTotalItem(20);
			qtNotice.setOffsetItem(0);
			qtNotice.setClearList(true);
			qtNotice.execute((Void) null);
			break;
			
		case R.id.exam_btn:
			currentType = TYPE_EXAM;
			DatabaseQueryThread qt2 = new DatabaseQueryThread(ACTION_INIT);
			qt2.setAccount(accountName);
			qt2.setAutoType(currentType);
			qt2.setTotalItem(20);
			qt2.setOffsetItem(0);
			qt2.setClearList(true);
			qt2.execute((Void) null);
			break;
		case R.id.news_btn:
			OnMenuTabChangedListener listener = (OnMenuTabChangedListener) MPSMenuFragment.listeners.getListener();
			if(listener!=null){
				listener.changeMenuTab("MPSNewsFragment");
			}
			break;
		case R.id.task_type:
			// Clicking the tab of the page already showing closes the panel. Otherwise it moves
			// the pager to that page and opens the panel with its mask.
			if (pagerLl.getVisibility() == View.VISIBLE && pager.getCurrentItem() == 0 ) {
				pagerLl.setVisibility(View.GONE);
				taskBg.setVisibility(View.GONE);
			} else {
				pager.setCurrentItem(0);
				pagerLl.setVisibility(View.VISIBLE);
				taskBg.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.task_form:
			if (pagerLl.getVisibility() == View.VISIBLE && pager.getCurrentItem() == 1) {
				pagerLl.setVisibility(View.GONE);
				taskBg.setVisibility(View.GONE);
			} else {
				pager.setCurrentItem(1);
				pagerLl.setVisibility(View.VISIBLE);
				taskBg.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.task_bg:
			pagerLl.setVisibility(View.GONE);
			taskBg.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Reads one page of cached tasks for an account and type off the UI thread, shows them, then
	 * starts the matching network request. The setters must be called before execute. setAutoType
	 * writes titleTxt, so it must run on the UI thread.
	 */
	class DatabaseQueryThread extends
			AsyncTask<Void, List<LearnRecordEntity.Results>, List<LearnRecordEntity.Results>> {

		private int totalItem = 20;// 请求的数量
		private int offsetItem = 0;// 请求的起始点
		private boolean clearList = false;// 是否需要清空list的标记
		private String account;// 用户名
		
		private String autoType;// 任务类型
		private String url;// 请求url
		private int actionType;// 0，初始化;1，刷新;2，上拉加载
		public DatabaseQueryThread(int actionType) {
			this.actionType = actionType;

		}

		public void setAccount(String account) {
			this.account = account;
		}

		/**
		 * Besides storing the type, this builds the first-page URL and sets the title. /v1 in the
		 * host is replaced by /custom for these list calls. The URL always asks for 20 rows,
		 * whatever setTotalItem says.
		 */
		public void setAutoType(String autoType) {
			this.autoType = autoType;
			if (TYPE_ALL.equals(autoType)) {
					url = AppConfig.getHost().replace("/v1", "/custom")
							+ "notification/learner/usertask/ongoing-plan/?count=20";
				if (AppConfig.getPackage().equals(AppConfig.SEAGATE_PACKAGE)) {
					titleTxt.setText(ralrano.core.R.string.seagate_silder_task);
				} else if (AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
					titleTxt.setText(ralrano.core.R.string.ccfa_slider_task);
				} else if ((AppConfig.getPackage().equals(AppConfig.G_TALK_PACKAGE))) {
					titleTxt.setText(ralrano.core.R.string.gtalk_silder_task);
				} else if ((AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE))) {
					titleTxt.setText("趣学习");
				} else if ((AppConfig.getPackage().equals(AppConfig.FORNET_SCRET_PACKAGE))) {
					titleTxt.setText("我的问卷");
				} else {
					titleTxt.setText(ralrano.core.R.string.task_title_bar_title);
				}
				
			} else if (TYPE_SURVEY.equals(autoType)) {
				if (AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)) {
					titleTxt.setText(ralrano.core.R.string.fornet_task_kind_survey);
				} else {
					titleTxt.setText(ralrano.core.R.string.task_title_bar_surveys);
				}
				url = AppConfig.getHost().replace("/v1", "/custom")
						+ "notification/learner/usertask/ongoing-plan/?content=survey&count=20";
				
			} else if (TYPE_EXAM.equals(autoType)) {
				if (AppConfig.getPackage().equals(AppConfig.G_TALK_PACKAGE)) {
					titleTxt.setText(ralrano.core.R.string.g_talk_title_bar_test);
				} else {
					titleTxt.setText(ralrano.core.R.string.task_title_bar_exams);
				}
				url = AppConfig.getHost().replace("/v1", "/custom")
						+ "notification/learner/usertask/ongoing-plan/?content=exam&count=20";
				
			} else if (TYPE_COURSE.equals(autoType)) {
				if(AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
					titleTxt.setText(ralrano.core.R.string.ccfa_tilte_bar_course);
				} else if (AppConfig.getPackage().equals(AppConfig.G_TALK_PACKAGE)) {
					titleTxt.setText(ralrano.core.R.string.g_talk_title_bar_course);
				} else {
					titleTxt.setText(ralrano.core.R.string.task_title_bar_course);
				}
				url = AppConfig.getHost().replace("/v1", "/custom")
						+ "notification/learner/usertask/ongoing-plan/?content=course&count=20";
			
			} else if(TYPE_NOTICE.equals(autoType)){
				if(AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
					titleTxt.setText(ralrano.core.R.string.ccfa_title_bar_notice);
				} else if (AppConfig.getPackage().equals(AppConfig.G_TALK_PACKAGE)) {
					titleTxt.setText(ralrano.core.R.string.g_talk_title_bar_notice);
				}else {
					titleTxt.setText(ralrano.core.R.string.task_title_bar_notices);
				}
					
				if (AppConfig.getPackage().equals(AppConfig.PYCF_PACKAGE)) {
					url = AppConfig.getHost().replace("/v1", "/custom")
							+ "notification/learner/usertask/ongoing-plan/?content=notice&count=20&is_exclude=1&exclude_category=产品库&exclude_category=百宝箱";
				} else {
					url = AppConfig.getHost().replace("/v1", "/custom")
							+ "notification/learner/usertask/ongoing-plan/?content=notice&count=20";
				}
					
			} else if (TYPE_COMMENT.equals(autoType)) {
				if (AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
					titleTxt.setText(ralrano.core.R.string.ccfa_title_bar_notice);
				} else {
					titleTxt.setText(ralrano.core.R.string.metro_comment);
				}
				url = AppConfig.getHost().replace("/v1", "/custom")
						+ "notification/learner/usertask/ongoing-plan/?content=notice&notice_comment=1&count=20";
				
			} else if (TYPE_APPLY_SYSTEM.equals(autoType)){
				titleTxt.setText(ralrano.core.R.string.task_attend_bar_title);
				url = AppConfig.getHost().replace("/v1", "/custom")
				+ "notification/learner/usertask/ongoing-plan/?content=applysystem&count=20";
			} else if (TYPE_NOTICE_PRODUCT.equals(autoType)){
				titleTxt.setText("产品库");
				url = AppConfig.getHost().replace("/v1", "/custom")
				+ "notification/learner/usertask/ongoing-plan/?content=notice&count=20&category=产品库";
			} else if (TYPE_NOTICE_BOX.equals(autoType)) {
				titleTxt.setText("百宝箱");
				url = AppConfig.getHost().replace("/v1", "/custom")
				+ "notification/learner/usertask/ongoing-plan/?content=notice&count=20&category=百宝箱";
			} else {
				titleTxt.setText(autoType);
				if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE) || AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)) {
					if (-99999999 == currentCatId) {
					url = AppConfig.getHost().replace("/v1", "/custom")
							+ "notification/learner/usertask/ongoing-plan/?count=20";
					} else {
						url = AppConfig.getHost().replace("/v1", "/custom")
								+ "notification/learner/usertask/ongoing-plan/?count=20"
								+ "&cat_id=" + currentCatId;
					}
				} else {
					if (-99999999==currentCatId){
						url = AppConfig.getHost().replace("/v1", "/custom")
								+ "notification/learner/usertask/ongoing-plan/?count=20";
					}else{
						url = AppConfig.getHost().replace("/v1", "/custom")
								+ "notification/learner/usertask/ongoing-plan/?count=20"
								+ "&category=" + Uri.encode(autoType);
					}
				}
			}
		}

		public void setTotalItem(int totalItem) {
			this.totalItem = totalItem;
		}

		public void setOffsetItem(int offsetItem) {
			this.offsetItem = offsetItem;
		}

		public void setClearList(boolean clearList) {
			this.clearList = clearList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Blocks paging and pull-down until dismissRefresh runs at the end of this load's
			// network stage.
			loadFinish = false;
		}

		@Override
		protected List<LearnRecordEntity.Results> doInBackground(Void... params) {
			List<LearnRecordEntity.Results> results = null;
			try {
				// queryT takes an "offset,count" limit string: offset 20 and 20 rows give "20,20".
				// An exception yields an empty list, so onPostExecute still runs its network step.
				results = mDBManager.queryT(account, autoType, offsetItem + ","
						+ totalItem);
			} catch (Exception e) {
				e.printStackTrace();
				results = new ArrayList<LearnRecordEntity.Results>();
			}
			return results;
		}

		@Override
		protected void onPostExecute(List<LearnRecordEntity.Results> results) {
			super.onPostExecute(results);
			try {
				pagerLl.setVisibility(View.GONE);
				taskBg.setVisibility(View.GONE);
				if (clearList) {
					listData.clear();
				}
				listData.addAll(results);
				listAdater.setData(listData);
				listAdater.setShowFire(false);
				listAdater.notifyDataSetChanged();
				freshSlider();
				
				emptyView.setVisibility(View.GONE);
				expandedList.setVisibility(View.VISIBLE);
				// ACTION_INIT with cached rows fetches silently, except for three package values
				// that always show the wait dialog. With no cached rows the dialog always shows.
				// ACTION_UP_REFRESH always fetches silently.
				switch (actionType) {
				case ACTION_INIT:
					if ((null != results) && (0 < results.size())) {
						
						if ((AppConfig.getPackage().equals(AppConfig.HUA_WEI_PACKAGE))
								 || (AppConfig.getPackage().equals(AppConfig.HUAWEI_VGA_PACKAGE))
								 || AppConfig.HUAWEI_TE_PACKAGE.equals(AppConfig.getPackage())) {
							getNetData(true, url, true, autoType, offsetItem, totalItem);
						} else {
							getNetData(false, url, true, autoType, offsetItem, totalItem);
						}
						
						
					} else {
						getNetData(true, url, true, autoType, offsetItem, totalItem);
						
					}

					break;
				case ACTION_UP_REFRESH:
					
					getNetData(false, url, true, autoType, offsetItem, totalItem);
					
					break;
				// When the cache held the next rows, nextPage is fetched and the sync re-reads
				// from 0 up to the new listData.size() with clearing; 40 rows after appending
				// gives 0,40. When the cache held none, the sync appends offsetItem,totalItem
				// without clearing.
				case ACTION_DOWN_REFRESH:
					
					if (null != results) {
						if (results.size() > 0 ) {
							getNetData(false, nextPage, true, autoType, 0, listData.size());
						} else {
							getNetData(false, nextPage, false, autoType, offsetItem, totalItem);
						}
					}
					break;

				default:
					break;
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Fetches one page and routes the reply. A null reply ends the load, and posts SET_EMPTY_VIEW
	 * when the list is empty. A count of 0 shows the smile_bg empty view, clears listData and
	 * deletes the cached rows for account and type. Otherwise nextPage is stored and the JSON is
	 * posted as SYNC_DB_ACTION. On that last path loadFinish stays false until DatabaseSyncThread
	 * calls dismissRefresh.
	 */
	private void getNetData(final boolean showDialog, final String url, 
			final boolean clearList, final String autoType, 
			final int offsetItem, final int totalItem) {
		Log.v("sample", "url=" + url);
		if (TextUtils.isEmpty(url)) { // URL为空时直接结束刷新
			dismissRefresh();
		} else {
			if (showDialog) {
				mWaitDialog.show();
			}
			mRequestHelper.getJSONObject4Get(url,
					180000,
					true,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject json) {
							mWaitDialog.dismiss();
							if (null == json) {
								dismissRefresh();
								if (0 >= listData.size()) {
									handler.sendMessage(handler.obtainMessage(SET_EMPTY_VIEW));
								}
								
							} else {
								final LearnRecordEntity entity = (new Gson()).fromJson(
										json.toString(), LearnRecordEntity.class);
								if (null != entity) {
									// Stored before the count check, so an empty result also sets
									// the task count that freshSlider reports.
									taskNum = entity.getCount();
									if (0 == entity.getCount()) { // 任务为空
										dismissRefresh();
										emptyView.setVisibility(View.VISIBLE);
										expandedList
												.setVisibility(View.INVISIBLE);
										ifSun.setBackgroundResource(R.drawable.smile_bg);
										if (AppConfig.getPackage().equals(
												AppConfig.SEAGATE_PACKAGE)) {
											if (TYPE_COURSE.equals(currentType)) {
												ifSunTxt.setText(ralrano.core.R.string.seagate_finish_all_course);
											} else if (TYPE_EXAM.equals(currentType)) {
												ifSunTxt.setText(ralrano.core.R.string.seagate_finish_all_exam);
											} else if (TYPE_SURVEY.equals(currentType)) {
												ifSunTxt.setText(ralrano.core.R.string.seagate_finish_all_survey);
											} else if (TYPE_NOTICE.equals(currentType)) {
												ifSunTxt.setText(ralrano.core.R.string.seagate_finish_all_notice);
											} else {
												ifSunTxt.setText(ralrano.core.R.string.seagate_finish_all_task);
											}
										} else {
											ifSunTxt.setText(ralrano.core.R.string.finish_all_task);
										}
										
										listData.clear();
										freshSlider();
										if (mDBManager != null) {
											mDBManager.deleteT(accountName,
													autoType);
										}
									} else {
										emptyView.setVisibility(View.GONE);
										expandedList
												.setVisibility(View.VISIBLE);
										// An empty nextPage stops the scroll listener from
										// starting another page.
										if (TextUtils.isEmpty(entity.getNext())) {
											nextPage = "";
										} else {
											nextPage = entity.getNext();
										}
										
										// The JSON travels as a string so the handler can rebuild
										// it and start the sync task on the UI thread. The bundle
										// keeps the caller's offset, total and clear flag for that
										// task.
										Message msg = new Message();
										msg.what = SYNC_DB_ACTION;
										Bundle bundle = msg.getData();
										bundle.putString("json", json.toString());
										bundle.putString("autoType", autoType);
										bundle.putInt("offsetItem", offsetItem);
										bundle.putInt("totalItem", totalItem);
										bundle.putBoolean("clearList", clearList);
										handler.sendMessage(msg);
										
									}
								} else {
									dismissRefresh();
								}
							}
						}
					}, new Response.ErrorListener() {
						// On error the wait dialog is closed and dismissRefresh resets loadFinish.
						@Override
						public void onErrorResponse(VolleyError error) {
							mWaitDialog.dismiss();
							dismissRefresh();
							GeneralTools.checkTokenExpired(getActivity(), error);
						}
					});
		}
	}

	/**
	 * Posts REFRESH_LIST rather than calling refreshScreenAfterRatioSubmit directly, so callers
	 * such as the delayed runnables in onResume run the refresh through the handler.
	 */
	public void notifyRefreshData() {
		handler.sendEmptyMessage(REFRESH_LIST);
	}

	 /**
	  * Reloads every row already paged in for currentType. itemSize is listData.size() when that
	  * is above 20, and 20 otherwise: 35 rows give count=35, and 12 rows give count=20. The reply
	  * is synced with offset 0, total itemSize and clearing, so the list is replaced in one step.
	  */
	 public void refreshScreenAfterRatioSubmit() {
	
		String url = null;
		if (null != listData) {
			if (listData.size() > 20) {
				itemSize = listData.size();
			} else {
				itemSize = 20;
			}
		}
		
		if (TYPE_ALL.equals(currentType)) {//全部
				url = AppConfig.getHost().replace("/v1", "/custom")
						+ "notification/learner/usertask/ongoing-plan/?count="+itemSize;
		} else if (TYPE_SURVEY.equals(currentType)) { //调研
				url = AppConfig.getHost().replace("/v1", "/custom")
						+ "notification/learner/usertask/ongoing-plan/?content=survey&count="+itemSize;
				
		} else if (TYPE_EXAM.equals(currentType)) { //考试
				url = AppConfig.getHost().replace("/v1", "/custom")
						+ "notification/learner/usertask/ongoing-plan/?content=exam&count="+itemSize;
		} else if (TYPE_COURSE.equals(currentType)) { //课程
				url = AppConfig.getHost().replace("/v1", "/custom")
						+ "notification/learner/usertask/ongoing-plan/?content=course&count="+itemSize;
				
		} else if (TYPE_NOTICE.equals(currentType)) {//公告
				if(AppConfig.getPackage().equals(AppConfig.PYCF_PACKAGE)){
					url = AppConfig.getHost().replace("/v1", "/custom")
							+ "notification/learner/usertask/ongoing-plan/?content=notice&is_exclude=1&exclude_category=产品库&exclude_category=百宝箱&count="
							+ itemSize;
				}else{
					url = AppConfig.getHost().replace("/v1", "/custom")
						+ "notification/learner/usertask/ongoing-plan/?content=notice&count="+itemSize;
				}
				
		} else if (TYPE_APPLY_SYSTEM.equals(currentType)) {
				url = AppConfig.getHost().replace("/v1", "/custom")
						+ "notification/learner/usertask/ongoing-plan/?content=applysystem&count="+itemSize;

		} else if (TYPE_NOTICE_PRODUCT.equals(currentType)) {
			url = AppConfig.getHost().replace("/v1", "/custom")
			+ "notification/learner/usertask/ongoing-plan/?content=notice&category=产品库&count="+itemSize;
		} else if (TYPE_NOTICE_BOX.equals(currentType)) {
			url = AppConfig.getHost().replace("/v1", "/custom")
			+ "notification/learner/usertask/ongoing-plan/?content=notice&category=百宝箱&count="+itemSize;
		} else {
				if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE) || AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)) {
					if (-99999999 == currentCatId) {
						url = AppConfig.getHost().replace("/v1", "/custom")
								+ "notification/learner/usertask/ongoing-plan/?count=" + itemSize;
					} else {
						url = AppConfig.getHost().replace("/v1", "/custom")
								+ "notification/learner/usertask/ongoing-plan/?count=" + itemSize
								+ "&cat_id=" + currentCatId;
					}
				} else {
					url = AppConfig.getHost().replace("/v1", "/custom")
							+ "notification/learner/usertask/ongoing-plan/?count=" + itemSize
							+ "&category=" + Uri.encode(currentType);
				}
		}
		mRequestHelper.getJSONObject4Get(url,
					180000,
					true,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject json) {
							if (null == json) {
								dismissRefresh();
								
							} else {
								final LearnRecordEntity entity = (new Gson()).fromJson(
										json.toString(), LearnRecordEntity.class);
								if (entity != null) {
										Message msg = new Message();
										msg.what = SYNC_DB_ACTION;
										Bundle bundle = msg.getData();
										bundle.putString("json", json.toString());
										bundle.putString("autoType", currentType);
										bundle.putInt("offsetItem", 0);
										bundle.putInt("totalItem", itemSize);
										bundle.putBoolean("clearList", true);
										handler.sendMessage(msg);
										// Called right after posting the sync message, before the
										// sync task has run. The sync task calls it again when it
										// finishes.
										dismissRefresh();

								} 
							}
						}
					}, new Response.ErrorListener() {
						// On failure only the token check runs; the list keeps its current rows.
						@Override
						public void onErrorResponse(VolleyError error) {
							GeneralTools.checkTokenExpired(getActivity(), error);

						}
					});
	 }

	/**
	 * Writes a network reply into the cache with syncT, reads the requested slice back, and then
	 * replaces or extends listData. It is the last step of each network load and always ends with
	 * dismissRefresh, which releases loadFinish.
	 */
	class DatabaseSyncThread extends
			AsyncTask<Void, List<LearnRecordEntity.Results>, List<LearnRecordEntity.Results>> {
		private JSONObject jsonObj;
		private String account;
		private String autoType;
		private int totalItem = 20;
		private int offsetItem = 0;
		private boolean clearList = false;

		public DatabaseSyncThread(JSONObject jsonObj) {
			this.jsonObj = jsonObj;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public void setAutoType(String autoType) {
			this.autoType = autoType;
		}

		public void setTotalItem(int totalItem) {
			this.totalItem = totalItem;
		}

		public void setOffsetItem(int offsetItem) {
			this.offsetItem = offsetItem;
		}

		public void setClearList(boolean clearList) {
			this.clearList = clearList;
		}

		@Override
		protected List<LearnRecordEntity.Results> doInBackground(Void... params) {
			List<LearnRecordEntity.Results> results = null;
			try {
				mDBManager.syncT(jsonObj, account, autoType);
				results = mDBManager.queryT(account, autoType, offsetItem + ","
						+ totalItem);
			} catch (Exception e) {
				// On an exception results stays null. onPostExecute then leaves the list untouched
				// but still ends the refresh.
				e.printStackTrace();
			}
			return results;

		}

		@Override
		protected void onPostExecute(List<LearnRecordEntity.Results> results) {
			super.onPostExecute(results);
			if (null != results) {
				if (results.size() > 0) {
					emptyView.setVisibility(View.GONE);
					if (clearList) {
						listData.clear();
					}
					listData.addAll(results);

					listAdater.setData(listData);
					listAdater.setShowFire(false);
					listAdater.notifyDataSetChanged();
					freshSlider();
					
				} else {
					emptyView.setVisibility(View.VISIBLE);
					ifSun.setBackgroundResource(R.drawable.smile_bg);
					if (AppConfig.getPackage().equals(AppConfig.SEAGATE_PACKAGE)) {
						if (TYPE_ALL.equals(currentType)) {
							ifSunTxt.setText(ralrano.core.R.string.seagate_finish_all_task);
						} else if (TYPE_COURSE.equals(currentType)) {
							ifSunTxt.setText(ralrano.core.R.string.seagate_finish_all_course);
						} else if (TYPE_EXAM.equals(currentType)) {
							ifSunTxt.setText(ralrano.core.R.string.seagate_finish_all_exam);
						} else if (TYPE_SURVEY.equals(currentType)) {
							ifSunTxt.setText(ralrano.core.R.string.seagate_finish_all_survey);
						} else if (TYPE_NOTICE.equals(currentType)) {
							ifSunTxt.setText(ralrano.core.R.string.seagate_finish_all_notice);
						}
					} else {
						ifSunTxt.setText(ralrano.core.R.string.finish_all_task);
					}
					freshSlider();
					if (mDBManager != null) {
						mDBManager.deleteT(accountName, autoType);
					}
				}
			}
			Log.v("sstemp", "sync success close progress");
			dismissRefresh();
			cancel(true);
		}
	}

	/**
	 * A ratio above 0 opens the exam detail display with the content item. At 0 a confirm dialog
	 * shows the score and the left_spent_time value. The value 255 selects the task_exam_unlimited
	 * text, and any other value is formatted into task_exam_description. Confirm opens the exam as
	 * type test in TestDetailOfflineActivity.
	 */
	protected void showWornDialog(final LearnRecordEntity.ResultContents content) {
		int ratio = content.getRatio();
		if (ratio > 0) {
			Intent intent = new Intent();
			intent.putExtra("display_exam_detail_data", content);
			intent.setClass(getActivity(), HUAWEI_ExamDetailDisplay.class);
			startActivity(intent);
		} else {
			
			int examLeftTime = content.getContent().getLeft_spent_time();
			String score = content.getContent().getScore() + "";
			String message = "";
			if (255 == examLeftTime) {
				message = String.format(getString(ralrano.core.R.string.task_exam_socre), score)
						+ getString(ralrano.core.R.string.task_exam_unlimited);
			} else {
				// The inner format puts the score into task_exam_socre. The outer format then puts
				// left_spent_time into the appended task_exam_description.
				message = String.format(
						String.format(getString(ralrano.core.R.string.task_exam_socre), score)
						+ getString(ralrano.core.R.string.task_exam_description),
						content.getContent().getLeft_spent_time());
			}
			
			MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
			builder.setTitle(ralrano.core.R.string.task_exam_tip);
			builder.setMessage(message);
			builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
						
				@Override
				public void onPositiveClick(Dialog dialog) {
					dialog.dismiss();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("exam_id", content.getContent().getId() + "");
					bundle.putString("exam_type", "test");
					bundle.putString("exam_result", content.getContent().getExam_result() + "");
					intent.putExtras(bundle);
					intent.setClass(getActivity(), TestDetailOfflineActivity.class);
					getActivity().startActivity(intent);
				}
			});
			builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
						
				@Override
				public void onNegativeClick(Dialog dialog) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		
	}

	/**
	 * Slides the cursor under the selected tab over 300 ms, with fillAfter keeping it there. Page
	 * 0 animates from one back to 0, and page 1 from offset to one. Both one and offset come from
	 * initImage.
	 */
	public class MyOnViewChangeListener implements ViewPager.OnPageChangeListener {
		int two = one * 2;

		@Override
		public void onPageScrollStateChanged(int index) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {

			Animation animation = null;
			switch (index) {
			case 0:

				animation = new TranslateAnimation(one, 0, 0, 0);

				break;
			case 1:
				pager.setCurrentItem(1);
				animation = new TranslateAnimation(offset, one, 0, 0);

				break;

			default:
				break;
			}
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
			// In one package the cursor is hidden after every page change.
			if (AppConfig.CCFA_PACKAGE.equals(AppConfig.getPackage())) {
				cursor.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets loadFinish back to true, and each completed load path calls it. Until it runs, the
	 * scroll and pull-down handlers refuse new loads.
	 */
	private void dismissRefresh() {
		refreshExpandListView.onRefreshComplete();
		moreFootView.setVisibility(View.GONE);
		loadFinish = true;
	}
	
	/**
	 * Reports taskNum to the menu in use: the metro default fragment's listener when metro style
	 * is on, and the side menu's listener otherwise. A missing listener is skipped, and any
	 * exception is only logged.
	 */
	protected void freshSlider() {
		try {
			if (Preferences.getBoolean("is_metro_style"	, false)) {
				OnTaskCountChangeListener listener = (OnTaskCountChangeListener) MetroDefaultFragment.listeners.getListener();
				if(listener!=null){
					listener.onTaskCountChanged(taskNum);
				}
			} else {
				OnTaskCountChangeListener listener = (OnTaskCountChangeListener) MPSMenuFragment.listeners.getListener();
				if(listener!=null){
					listener.onTaskCountChanged(taskNum);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Places the cursor under the first of two equal tabs. offset centres the image in half the
	 * screen width, and one is the step to the second tab. A 1080 px screen with a 40 px image
	 * gives offset (540 - 40) / 2 = 250 and one = 250 * 2 + 40 = 540.
	 */
	private void initImage() {
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a)
				.getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		offset = (screenW / 2 - bmpW) / 2;// 计算偏移量

		one = offset * 2 + bmpW;// 滑块移动一个页卡的偏移量
		
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		// 将滑块平移到初始位置
		cursor.setImageMatrix(matrix);
	}
	
	/**
	 * Turns the right menu button a further 90 degrees about its centre over 500 ms and holds it
	 * there. rotationOffset goes 0, 90, 180, 270, 0, so an open followed by a close makes a half
	 * turn.
	 */
	public void startRightMenuAnimal() {// 右侧菜单动画
		taskSecondaryMenu.clearAnimation();
		mRotateAnimation = new RotateAnimation(rotationOffset,
				rotationOffset + 90, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setDuration(500);
		mRotateAnimation.setFillAfter(true);
		taskSecondaryMenu.setAnimation(mRotateAnimation);
		taskSecondaryMenu.startAnimation(mRotateAnimation);
		rotationOffset = (rotationOffset + 90) % 360;
	}

	
	/**
	 * Fills the category grid twice: first from the JSON cached for this account, then from the
	 * network reply, which replaces the cached JSON. A result with one category named 其他 hides the
	 * category tab; otherwise reorderCategory builds the grid data. INIT_TYPE_LIST is sent after
	 * each step, even when neither step produced data.
	 */
	private void initTypeList() {
		try {
			String jsonCache = customTypePref.getString(accountName, "");
			if (!TextUtils.isEmpty(jsonCache)) {
				CategoryEntity categoryEntity = (new Gson()).fromJson(jsonCache, CategoryEntity.class);
				if (categoryEntity.getResults().size()==1&&"其他".equals((categoryEntity.getResults().get(0).getName()))) {
					setTaskTypeVisible(false);
				} else {
					setTaskTypeVisible(true);
					categoryListData = reorderCategory(categoryEntity);
				}
			} 
			handler.sendEmptyMessage(INIT_TYPE_LIST);
			Preferences.getString("token", "");
			String url = AppConfig.getHost() + "course/category/?content_type=plan&count=100000000";
			 mRequestHelper.getJSONObject4Get(url,
						180000,
						true,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(final JSONObject json) {
								
								
								if (null != json) {
									Log.v("sample", "json:"+json.toString());
									customTypePref.edit().putString(accountName, json.toString()).commit();
									CategoryEntity categoryEntity = (new Gson()).fromJson(json.toString(), CategoryEntity.class);
									if (categoryEntity.getResults().size()==1&&"其他".equals((categoryEntity.getResults().get(0).getName()))) {
										setTaskTypeVisible(false);
									} else {
										setTaskTypeVisible(true);
										categoryListData = reorderCategory(categoryEntity);
									}
								}
								handler.sendEmptyMessage(INIT_TYPE_LIST);
							}
						}, null);
				
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Edits the entity's own list. It removes the first 其他 entry and adds an all entry with id
	 * -99999999, which setAutoType reads as no filter. In one package all goes last and 其他 is not
	 * put back. Otherwise all goes first and 其他 moves to the end, so A, 其他, B becomes all, A, B,
	 * 其他. On an exception the list is returned as edited so far.
	 */
	private List<CategoryEntity.Result> reorderCategory(CategoryEntity categoryEntity) {
		List<CategoryEntity.Result> rslt = categoryEntity.getResults();
		try {
			
			CategoryEntity.Result temp = null;
			for (int i=0;i<rslt.size();i++) {
				if ("其他".equals(rslt.get(i).getName())) {
					 temp = rslt.get(i);
					 rslt.remove(i);
					break;
				}
			}
			
			if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
				CategoryEntity.Result result = (new CategoryEntity()).new Result();
				result.setName(getString(ralrano.core.R.string.title_bar_all));
				result.setId(-99999999);
				rslt.add(result);
			} else {
				CategoryEntity.Result result = (new CategoryEntity()).new Result();
				result.setName(getString(ralrano.core.R.string.title_bar_all));
				result.setId(-99999999);
				rslt.add(0, result);
				if (null != temp) {
					rslt.add(temp);
				}
			}
			
			return rslt;
		} catch (Exception e) {
			
		}
		
		return rslt;
	}
	
	
	/**
	 * Hiding removes the category page from list and sets a new adapter on pager, so the form page
	 * becomes page 0. In one package the form tab and cursor are hidden whatever the argument.
	 */
	private void setTaskTypeVisible(boolean visible) {
		showTaskType = visible;
		if (AppConfig.CCFA_PACKAGE.equals(AppConfig.getPackage())) {
			taskForm.setVisibility(View.GONE);
			cursor.setVisibility(View.INVISIBLE);
		} else {
			if (visible) {
				taskType.setVisibility(View.VISIBLE);
				cursor.setVisibility(View.VISIBLE);
			} else {
				taskType.setVisibility(View.GONE);
				cursor.setVisibility(View.INVISIBLE);
				list.remove(taskTypeView);
				pager.setAdapter(new CuntomPagerAdapter(list, getActivity()));
			}
		}
		
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the fragment. Network
	 * callbacks, gestures and showFromMetro post here, so view updates and AsyncTask starts happen
	 * on that thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_FROM_METRO:
				if (ifHasStart) { //已开始任务
					// 调用查询数据库线程开始
					DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_INIT);
					qt.setAccount(accountName);
					qt.setAutoType(currentType);
					qt.setTotalItem(20);
					qt.setOffsetItem(0);
					qt.setClearList(true);
					qt.execute((Void) null);
				}
				
				break;
				
			case REFRESH_LIST:
				refreshScreenAfterRatioSubmit();
				break;
			case SHOW_BOTTOM:
				System.out.println("显示");
				// Restores the tabs according to showTaskType and the package, slides the bar up,
				// and makes the tabs clickable again.
				if (!isBottomShow) {
					isBottomShow = true;
					if (showTaskType) {
						taskType.setVisibility(View.VISIBLE);
					} else {
						taskType.setVisibility(View.GONE);
					}
					if (AppConfig.CCFA_PACKAGE.equals(AppConfig.getPackage())) {
						taskForm.setVisibility(View.GONE);
					} else {
						taskForm.setVisibility(View.VISIBLE);
					}
					bottomView.startAnimation(animationUp);
					taskType.setClickable(true);
					taskForm.setClickable(true);
				}
				break;
			// Clicks are turned off while the bar is down because a tween animation moves only the
			// drawing, not the views' touch areas.
			case GONE_BOTTOM:
				System.out.println("隐藏");
				if (isBottomShow) {
					isBottomShow = false;
					bottomView.startAnimation(animationDown);
					taskType.setClickable(false);
					taskForm.setClickable(false);
				}
				break;
			// Shows the bottom bar the first time, then rebuilds the grid adapter from
			// categoryListData and sets the item listeners. categoryListData is still unset if
			// neither the cache nor the network gave categories.
			case INIT_TYPE_LIST:
				if (bottomView.getVisibility() == View.GONE) {
					bottomView.setVisibility(View.VISIBLE);
					bottomView.startAnimation(animationUp);
				}
					try {
						adapter = new CategoryListAdapter(getActivity(), categoryListData);
						taskTypeGrid.setAdapter(adapter);
						
					} catch (Exception e) { 
						e.printStackTrace();
					}
					
					taskTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
                            try {
                                // A category with children opens TaskCategoryWindow, sized to the
                                // parent layout's height, and selects the child that is checked. A
                                // category without children is selected at once. Both paths set
                                // currentCatId before categroySelected, which builds the URL from
                                // it.
                                CategoryEntity.Result rslt = (CategoryEntity.Result) parent.getItemAtPosition(position);
                                List<CategoryEntity.Children> childrens = rslt.getChildren();
                                if (childrens != null && childrens.size() > 0) {
                                    mCategoryWindow = new TaskCategoryWindow(getActivity(), mParentLayout.getHeight(), rslt.getName(), childrens);
                                    mCategoryWindow.setOnCheckedListener(new TaskCategoryWindow.OnCheckedListener() {

                                        @Override
                                        public void onChecked(CategoryEntity.Children child) {
                                            if (child != null) {
                                            	currentCatId = child.getId();
                                                categroySelected(child.getName());
                                            }
                                        }
                                    });
                                    mCategoryWindow.showAtLocation(mParentLayout, Gravity.BOTTOM, 0, 0);
                                } else {
                                	currentCatId = rslt.getId();
                                    categroySelected(rslt.getName());
                                }

                            } catch (Exception e) {
                            }
                        }

                    });
					
				// A long press only shows the full category name as a centred toast and consumes
				// the event.
				taskTypeGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
							int position, long long1) {
						CategoryEntity.Result rslt = (CategoryEntity.Result) parent.getItemAtPosition(position);

						if (rslt != null) {
							Toast toast = Toast.makeText(getActivity(), rslt.getName(), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						return true;
					}
				});
				
				break;
				
			// Rebuilds the JSON from the bundle string and starts DatabaseSyncThread with the
			// caller's type, slice and clear flag. The account comes from the static accountName,
			// not from the bundle.
			case SYNC_DB_ACTION:
				
				Bundle bundle = msg.getData();
				String json = bundle.getString("json");
				String autoType = bundle.getString("autoType");
				int offsetItem = bundle.getInt("offsetItem");
				int totalItem = bundle.getInt("totalItem");
				boolean clearList = bundle.getBoolean("clearList");
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(json);
				} catch (JSONException e) {
				}
				if (jsonObj != null) {
					DatabaseSyncThread st = new DatabaseSyncThread(jsonObj);
					st.setAccount(accountName);
					st.setAutoType(autoType);
					st.setOffsetItem(offsetItem);
					st.setTotalItem(totalItem);
					st.setClearList(clearList);
					st.execute((Void) null);
					
				}
				break;
				
			// Load-failure state with the sad_bg picture and a failure text. Three package values
			// get their own string.
			case SET_EMPTY_VIEW:
				emptyView.setVisibility(View.VISIBLE);
				ifSun.setBackgroundResource(R.drawable.sad_bg);
				if ((AppConfig.getPackage().equals(AppConfig.HUA_WEI_PACKAGE))
						 || (AppConfig.getPackage().equals(AppConfig.HUAWEI_VGA_PACKAGE))
						 || AppConfig.HUAWEI_TE_PACKAGE.equals(AppConfig.getPackage())) {
					ifSunTxt.setText(ralrano.core.R.string.get_data_fail_huawei);
				} else {
					ifSunTxt.setText(ralrano.core.R.string.get_data_fail);
				}
				
				break;

			default:
				break;
			}
			super.handleMessage(msg);
			
		}

		
	};

	/**
	 * Only onFling acts. A fling with its start below its end on screen (y1 > y2, an upward move)
	 * hides the bottom bar, and the opposite direction shows it. Each callback returns false, so
	 * the list still receives the events.
	 */
	class MyGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			Trace.i("mzw", "on down");
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			Trace.i("mzw", "on fling");
			// The start event can be null, so both events are checked before their y values are
			// compared.
			if (e1 != null && e2 != null) {
				float y1 = e1.getY();
				float y2 = e2.getY();
				if (y1 > y2) {
					System.out.println("上");
					if (isBottomShow) {
						handler.sendEmptyMessage(GONE_BOTTOM);
					}
				}
				if (y1 < y2) {
					System.out.println("下");
					if (!isBottomShow) {
						handler.sendEmptyMessage(SHOW_BOTTOM);
					}
				}
			}

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Trace.i("mzw", "on long press");
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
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

	
}
