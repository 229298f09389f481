/*
 * Shows a learner's ongoing tasks in a pull-to-refresh expandable list, where each group is a task
 * and each child is a content item such as a course, exam, survey, notice, sign-up or live course.
 * Every load first reads cached rows from the local database on a background task and shows them,
 * then requests the same slice from the server. A successful reply is posted to the handler as
 * SYNC_DB_ACTION, which writes it into the database and re-reads the slice before refreshing the
 * adapter. These steps share listData, the adapter, nextPage, the static loadFinish flag and
 * currentType, which the filter buttons change before starting a new load. Child taps open the
 * matching screen after order and dependency checks, and on resume the last opened task is fetched
 * again so its progress updates in place.
 */
package com.ralrano.oem.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikoomlp.cache.CacheDBManager;
import com.android.galnotec.phone.CoursVideoActivity;
import com.android.gikoomlp.phone.CourseDetailActivity;
import com.android.galnotec.phone.TaskAttendActivity;
import com.android.galnotec.phone.TestDetailOfflineActivity;
import com.android.gikoomlp.phone.adapter.TaskListAdapter;
import com.android.gikoomlp.phone.entity.LearnRecordEntity;
import com.android.gikoomlp.phone.entity.LearnRecordEntity.ResultContents;
import com.android.gikoomlp.phone.entity.LearnRecordEntity.ResultDepends;
import com.android.gikoomlp.phone.entity.LearnRecordEntity.Results;
import com.android.gikoomlp.phone.entity.NoticeEntity;
import com.android.galnotec.phone.service.NetStateService;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnTaskCountChangeListener;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.ui.fragments.MPSMenuFragment;
import com.google.gson.Gson;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import galnotec.core.pulltorefresh.library.PullToRefreshExpandableListView;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.MPSWaitDialog.OnDialogCancelListener;
import ralrano.core.utils.Trace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the click listener for the filter buttons and the bottom form views. Its
 * Handler is an anonymous inner class, which is what the HandlerLeak lint check reports and why it
 * is suppressed here.
 */
@SuppressLint("HandlerLeak")
public class YIXIN_TaskActivity extends Activity implements OnClickListener {
	/**
	 * Passed to VolleyRequestHelper together with this activity when the helper is created in
	 * onCreate.
	 */
	public static final String TAG = YIXIN_TaskActivity.class.getSimpleName();
	// 动作
	/** Uri动作 */
	public static final Uri TASK_CENTER_URI = new Uri.Builder().scheme("settings").authority("task").build();
	/**
	 * Action codes for DatabaseQueryThread; its onPostExecute uses them to choose the follow-up
	 * server request: initial load or filter change, pull-down refresh, or paging at the end of
	 * the list.
	 */
	private static final int ACTION_INIT = 0;
	private static final int ACTION_UP_REFRESH = 1;
	private static final int ACTION_DOWN_REFRESH = 2;
	private static final String TASK_SCHEME = "settings";
	private static final String TASK_AUTHORITY = "task";
	// handler消息
	public static final int SYNC_DB_ACTION = 10;
	/**
	 * Handler codes: SHOW_BOTTOM, GONE_BOTTOM and INVISIABLE_VIEW drive the bottom form animation,
	 * REFRESH_LIST reloads after a progress change, and SYNC_DB_ACTION carries a server reply in
	 * its data bundle.
	 */
	private static final int GONE_BOTTOM = 6;
	private static final int SHOW_BOTTOM = 5;
	private static final int INVISIABLE_VIEW = 8;
	private static final int REFRESH_LIST = 9;
	// intent获得数据使用
	/** 查询类别 */
	public static final String TYPE_ALL = "all";
	/**
	 * Category values are read from the category_type extra, kept in currentType and compared with
	 * each content item's type. Any other value is sent as a category query parameter and shown as
	 * the title text.
	 */
	public static final String TYPE_COURSE = "course";
	public static final String TYPE_EXAM = "exam";
	public static final String TYPE_SURVEY = "survey";
	public static final String TYPE_NOTICE = "notice";
	public static final String TYPE_APPLY_SYSTEM = "applysystem";
	public static final String TYPE_LIVE_COURSE = "livecourse";

	/** 首页侧边栏数据 */
	public static final String IF_HAS_EXAM = "if_has_exam";
	/**
	 * Bundle keys for the flags that freshSlider broadcasts with the update_slider action.
	 */
	public static final String IF_HAS_NOTIC = "if_has_notice";
	public static final String IF_HAS_APPLY = "if_has_apply";
	public static final String IF_HAS_COURSE = "if_has_course";
	/**
	 * Set to this instance in initUI and cleared in onDestroy only while it still points here.
	 * getNetData and refreshScreenAfterRatioSubmit pass it to GeneralTools.checkTokenExpired on a
	 * request error.
	 */
	public static Context context = null;
	// UI
	private ImageButton taskBack, allBtn, courseBtn, examBtn, researchBtn, noticeBtn;
	private ImageView ifSun;
	private TextView taskBg, taskForm, titleTxt, ifSunTxt;
	private View rl, rlView, moreFootView, pagerLl;
	private PullToRefreshExpandableListView refreshExpandListView;
	private ExpandableListView expandedList;
	private LayoutInflater inflater;

	// 其他
	private static String accountName = null;
	/**
	 * Static and public, so the chosen category outlives this instance; onCreate replaces it from
	 * the intent extra and the filter buttons replace it on each tap.
	 */
	public static String currentType = TYPE_ALL;
	/**
	 * Set false by DatabaseQueryThread.onPreExecute and back to true only in dismissRefresh. While
	 * it is false, pull-down refresh and scroll paging do nothing beyond ending the gesture.
	 */
	private static boolean loadFinish = true;
	/**
	 * The same list instance is handed to TaskListAdapter and changed in place before each
	 * notifyDataSetChanged, so it must only be touched on the main thread.
	 */
	private List<LearnRecordEntity.Results> listData = null;
	private TaskListAdapter listAdater = null;
	/**
	 * URL of the next server page, taken from the reply's next field, or empty when there is none;
	 * the scroll listener only pages while it is non-empty.
	 */
	private String nextPage;
	/**
	 * The notice callback in Go2Other writes noticeEntity and reads noticeResult, which is set
	 * just before the request is sent.
	 */
	private NoticeEntity noticeEntity = null;
	private String noticeResult = "";
	// 底部的动画
	private Animation animationUp, animationDown;
	/**
	 * True while the bottom form is shown; onScroll and the handler check it so a hide or show
	 * animation starts only once per direction change.
	 */
	private boolean isBottomShow = true;
	// 滑动
	private GestureDetector mGestureDetector;
	// 总数
	private int taskNum;
	private CacheDBManager mDBManager;
	private VolleyRequestHelper mRequestHelper;
	int one;
	/**
	 * Count requested by refreshScreenAfterRatioSubmit: the current list size, but never below 20.
	 */
	static int itemSize;
	/**
	 * Group position and task id of the last child tapped; onResume fetches that task again only
	 * once the id has been set.
	 */
	private int mSaveGroupPos;
	private String mSaveTaskID;
	private MPSWaitDialog mWaitDialog;

	/**
	 * The order matters. The request helper and wait dialog must exist before the first query,
	 * because its onPostExecute may show the dialog and send a request. initUI must run before
	 * initExpandedList, since it finds the list view and loads accountName, which the query copies
	 * before running.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.yixin_task_activity);
		
		mRequestHelper = new VolleyRequestHelper(this, TAG);
		
		// Cancelling the wait dialog drops pending requests and runs dismissRefresh, so loadFinish
		// goes back to true and later loads are not blocked.
		mWaitDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
				new OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
						dismissRefresh();
					}
				});
		
		mDBManager = AppConfig.getDBManager();
		
		currentType = getIntent().getStringExtra("category_type");
		mSaveGroupPos = 0;
		mSaveTaskID = null;
		initUI();
		initExpandedList();
		// First load: offset 0 and 20 items from the cache, clearing the list, followed by the
		// server request for the same page.
		DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_INIT);
		qt.setAccount(accountName);
		qt.setAutoType(currentType);
		qt.setTotalItem(20);
		qt.setOffsetItem(0);
		qt.setClearList(true);
		qt.execute((Void) null);
	}
	
	@Override
	protected void onDestroy() {
		// Pending requests are cancelled first so no response callback touches views after the
		// activity is gone.
		mRequestHelper.cancelRequest();
		// The identity check keeps a newer instance's context from being wiped when an older one
		// is destroyed later.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		// Applies the app's language setting before the list is redrawn.
		GeneralTools.updateLanguageConfiguration(this);
		
		// Skipped until a child has been tapped, because mSaveTaskID starts as null.
		if (mSaveGroupPos >= 0 && !TextUtils.isEmpty(mSaveTaskID)) {
			try {
				// Requests the single task, for example host +
				// notification/learner/usertask/ongoing-plan/57/ for task id 57.
				String refreshUrl = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/" + mSaveTaskID + '/';
				
				mRequestHelper.getJSONObject4Get(refreshUrl, 
						180 * 1000, true, new Listener<JSONObject>() {
							@Override
							public void onResponse(final JSONObject json) {
			                    if (json != null) {
			                    	Results result = new Gson().fromJson(json.toString(), Results.class);
			                    	// When the ratio is not 100, the group at the saved position
			                    	// is replaced by the fresh result and its JSON is cached on a
			                    	// worker thread. When the ratio is 100, the whole list is
			                    	// reloaded through REFRESH_LIST instead.
			                    	if (result.getRatio() != 100) {
										listData.remove(mSaveGroupPos);
										listData.add(mSaveGroupPos, result);
										listAdater.setData(listData);
										listAdater.notifyDataSetChanged();
			
										// The database write runs on a plain thread so the main
										// thread is not blocked.
										new Thread(new Runnable() {
											@Override
											public void run() {
												mDBManager.singleSyncT(json, accountName);
											}
										}).start();
			                    	} else {
			                    		notifyRefreshData();
			                    	}
			                    }
							}
						}, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onResume();
	}
	
	private void initUI() {
		// context and accountName are set here, before any query or request reads them.
		context = this;
		// 获取账号
		accountName = Preferences.getString("account_name", "");
	
		refreshExpandListView = (PullToRefreshExpandableListView) this.findViewById(R.id.home_list);
		rlView = this.findViewById(R.id.task_bottom_ll);
		expandedList = refreshExpandListView.getRefreshableView();
		taskBack = (ImageButton) this.findViewById(R.id.task_back);
		taskBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				YIXIN_TaskActivity.this.finish();
			}
		});
		titleTxt = (TextView) this.findViewById(R.id.task_title);
		allBtn = (ImageButton) this.findViewById(R.id.all_btn);
		courseBtn = (ImageButton) this.findViewById(R.id.course_btn);
		examBtn = (ImageButton) this.findViewById(R.id.exam_btn);
		researchBtn = (ImageButton) this.findViewById(R.id.research_btn);
		noticeBtn = (ImageButton) this.findViewById(R.id.notice_btn);
		ifSun = (ImageView) this.findViewById(R.id.if_sun);
		ifSunTxt = (TextView) this.findViewById(R.id.if_sun_txt);
		taskForm = (TextView) this.findViewById(R.id.task_form);
		taskBg = (TextView) this.findViewById(R.id.task_bg);
		rl = this.findViewById(R.id.rl);
		inflater = LayoutInflater.from(this);
		moreFootView = inflater.inflate(R.layout.list_foot_fresh_view, null);
		pagerLl = this.findViewById(R.id.pager_ll);// pager的listview所放的容器
	
		// Feeds touch events from the list into MyGestureListener, whose onScroll hides or shows
		// the bottom form.
		mGestureDetector = new GestureDetector(new MyGestureListener()); // app动画--上下滑动展现底部数据
		animationUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);// 向上动作的动画效果
		animationDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);// 向下动作的动画效果
		// With fill-after on, the form keeps the last frame of each animation instead of jumping
		// back to its start position.
		animationUp.setFillAfter(true);// 设置动画保持在最后一帧
		animationDown.setFillAfter(true);// 设置动画保持在最后一帧
	
		// The form starts shown, matching the initial value of isBottomShow.
		taskForm.startAnimation(animationUp);
		expandedList.setVisibility(View.VISIBLE);
		// The footer is added here, before initExpandedList sets the adapter, because older
		// ListView versions only accept footers added before setAdapter.
		expandedList.addFooterView(moreFootView);
		expandedList.setFooterDividersEnabled(false);
	
		expandedList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging starts only when scrolling has stopped and the last row, the footer
				// included, is visible.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {// 已经拉到底部
					// Offline or while a load is running, the footer is hidden and nothing is
					// loaded.
					if (!NetStateService.getState()) {
						moreFootView.setVisibility(View.GONE);
						Toast.makeText(YIXIN_TaskActivity.this, ralrano.core.R.string.common_network_disable, Toast.LENGTH_SHORT).show();
					} else if (loadFinish == false) {
						moreFootView.setVisibility(View.GONE);
					} else {
						// An empty nextPage means the server has no more pages, so the footer
						// stays as it is and no query starts.
						if (!TextUtils.isEmpty(nextPage)) {
							moreFootView.setVisibility(View.VISIBLE);
							DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_DOWN_REFRESH);
							qt.setAccount(accountName);
							qt.setAutoType(currentType);
							qt.setTotalItem(20);
							// The offset is the number of groups already shown, so with 20 loaded
							// the cache is read from row 20 and the results are appended.
							qt.setOffsetItem(listData.size());
							qt.setClearList(false);
							qt.execute((Void) null);
						}
					}
				}
			}
	
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
	
		// rl is the empty-state panel with the face image and message; it is shown only when there
		// is nothing to list.
		rl.setVisibility(View.GONE);
	
		refreshExpandListView.setPullToRefreshEnabled(true);
		refreshExpandListView.setOnRefreshListener(new OnRefreshListener2<ExpandableListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Each branch must call onRefreshComplete or dismissRefresh later, otherwise the
				// pull header keeps spinning.
				if (!NetStateService.getState()) {
					refreshExpandListView.onRefreshComplete();
					Toast.makeText(YIXIN_TaskActivity.this, ralrano.core.R.string.common_network_disable, Toast.LENGTH_SHORT).show();
				} else if (loadFinish == false) {
					refreshExpandListView.onRefreshComplete();
				} else {
					// Labels the pull header with the current date and time before starting the
					// reload.
					String label = DateUtils.formatDateTime(YIXIN_TaskActivity.this, System.currentTimeMillis(),	DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshExpandListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					Log.v("sstemp", "begin query local");
					// A pull-down reload clears the list and reads the first 20 cached rows, then
					// always requests the first server page.
					DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_UP_REFRESH);
					qt.setAccount(accountName);
					qt.setAutoType(currentType);
					qt.setTotalItem(20);
					qt.setOffsetItem(0);
					qt.setClearList(true);
					qt.execute((Void) null);
				}
			}
	
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {}
		});
	
		expandedList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the list handle the same events, so scrolling and clicks
				// still work.
				mGestureDetector.onTouchEvent(event); // 执行底部动画
				return false;
			}
		});
	
		// The five filter buttons and the two form views are all routed through onClick below.
		allBtn.setOnClickListener(this);
		courseBtn.setOnClickListener(this);
		examBtn.setOnClickListener(this);
		researchBtn.setOnClickListener(this);
		noticeBtn.setOnClickListener(this);
		taskForm.setOnClickListener(this);
		taskBg.setOnClickListener(this);
	}

	// 设置底部listview的各项参数
	private void initExpandedList() {
		// Creates listData and the adapter around it. This must run after initUI, which sets
		// expandedList.
		listData = new ArrayList<LearnRecordEntity.Results>();
		listAdater = new TaskListAdapter(this, listData);
		if (expandedList != null) {
			expandedList.setAdapter(listAdater);
		}
		// Saves the task id and position for onResume, then opens the child. When order_control is
		// "true", child n opens only if child n-1 has status 3; for example, tapping the third
		// item while the second has status 1 shows a warning instead. The first child is never
		// blocked.
		expandedList.setOnChildClickListener(new OnChildClickListener() {
	
			/**
			 * parent 事件响应父控件 v 点击的一级任务 groupPosition 一级任务的索引 childPosition
			 * 二级任务的索引 id 点击二级任务的行号
			 */
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				mSaveTaskID = listData.get(groupPosition).getId() + "";
				mSaveGroupPos = groupPosition;
				
				List<ResultContents> contents = listData.get(groupPosition).getContent();
				String orderControl = listData.get(groupPosition).getOrder_control();
				Trace.e("mzw", "get order control == " + orderControl);
				int task = listData.get(groupPosition).getTask();
				ResultContents content = contents.get(childPosition);
				if ("true".equals(orderControl) && childPosition > 0) {
					ResultContents contentLast = contents.get(childPosition - 1);
					
					int statusLast = contentLast.getStatus();
					if (3 != statusLast) {
						Toast.makeText(YIXIN_TaskActivity.this, ralrano.core.R.string.task_control_ture_worn, Toast.LENGTH_SHORT).show();
					} else {
						Go2Other(content, groupPosition, task);
					}
				} else {
					Go2Other(content, groupPosition, task);
				}
				// Returning true marks the click as handled.
				return true;
			}
		});
		
		// 点击
		expandedList.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				String itemType = null;
				try {
					itemType = listData.get(groupPosition).getContent().get(0).getType();
				} catch (Exception e) {
					e.printStackTrace();
				}
				boolean z = false;
				if ("mobiletask".equals(itemType)) {
					Intent intent = new Intent("ralrano.huawei.plantask.edit");
					intent.putExtra("results", (Serializable) listData.get(groupPosition));
					startActivity(intent);
					z = true;
				}
				return z;
			}
		});
		
		// listview 开
		expandedList.setOnGroupExpandListener(new OnGroupExpandListener() {
	
			// 当前点击的父view的index
			@Override
			public void onGroupExpand(int groupPosition) {
				// Runs after a group opens. An invalid task, or one with a dependency whose status
				// is not 3, is collapsed again with a toast. Otherwise every other group is
				// collapsed, so at most one stays open.
				List<ResultDepends> depends = listData.get(groupPosition).getDepends();
				String wornText = "";
				boolean canGo = true;
				boolean ifValid = false;
				String invalid = listData.get(groupPosition).getInvalid();
				if ("true".equals(invalid)) {
					ifValid = true;
				}
				if (ifValid) {
					// The loop only matches the expanded group itself, so this collapses just that
					// group.
					for (int i = 0; i < listData.size(); i++) {
						if (groupPosition == i) {
							expandedList.collapseGroup(i);
						}
					}
					Toast.makeText(YIXIN_TaskActivity.this, YIXIN_TaskActivity.this.getString(ralrano.core.R.string.task_has_invalid),	Toast.LENGTH_SHORT).show();
				} else {
					// 判断任务的状态是否可以点击展开
					if (depends != null && depends.size() > 0) {
						// The loop does not stop at the first unfinished dependency, so wornText
						// ends up as the name of the last dependency whose status is not 3.
						for (int l = 0; l < depends.size(); l++) {
							ResultDepends depend = depends.get(l);
							if (3 != depend.getStatus()) {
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
						StringBuffer str = new StringBuffer();
						String currentTaskName = listData.get(groupPosition).getTitle();
						// The toast reads <<task title>> task_do_first <<dependency name>>
						// task_not_finished, using the two string resources.
						str.append("<<").append(currentTaskName).append(">>").append(YIXIN_TaskActivity.this.getString(ralrano.core.R.string.task_do_first)).append("<<")
									.append(wornText).append(">>").append(YIXIN_TaskActivity.this.getString(ralrano.core.R.string.task_not_finished));
						Toast.makeText(YIXIN_TaskActivity.this, str.toString(), Toast.LENGTH_LONG).show();
						str.setLength(0);
					}
				}
			}
		});
	}

	/**
	 * Opens the screen that matches the content item's type. A null content item or a type that
	 * matches none of the branches does nothing. The group position supplies the task id, and task
	 * is passed on as the notice request's task parameter.
	 */
	protected void Go2Other(ResultContents content, int groupPosition, final int task) {
		
		if (content != null) {
			String type = content.getType();
			if (TYPE_COURSE.equals(type)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Course details get the task id, account, course id and the cover, description
				// and name already held in the content item.
				bundle.putString("task_id", "" + listData.get(groupPosition).getId());
				bundle.putString("account_name", accountName);
				bundle.putString("course_id", "" + content.getId());
				bundle.putBoolean("from_record", false);
				bundle.putString("big_cover", content.getContent().getBig_cover());
				bundle.putString("description", content.getContent().getDescription());
				bundle.putString("course_name", content.getContent().getName());
				intent.putExtras(bundle);
				intent.setClass(this, CourseDetailActivity.class);
				startActivity(intent);
			} else if (TYPE_EXAM.equals(type)) {
				// A remaining time of 0 or less blocks the exam. Otherwise a ratio of 100 shows
				// the already-passed message, a content status of 1 shows the under-review
				// message, and anything else opens the confirmation dialog. For example, time 30,
				// ratio 60 and status 0 lead to showWornDialog.
				if (content.getContent().getLeft_spent_time() > 0) {
					if (content.getRatio() == 100) {
						Toast.makeText(this, ralrano.core.R.string.task_exam_has_pass, Toast.LENGTH_LONG).show();
					} else {
						//查询考试审核状态，1：审核中，不可进行考试
						if (1 == content.getContent().getStatus()) {
							Toast.makeText(this, ralrano.core.R.string.task_exam_reviewing, Toast.LENGTH_SHORT).show();
						} else {
							showWornDialog(content);
						}
					}
				} else {
					Toast.makeText(this, ralrano.core.R.string.task_exam_worn, Toast.LENGTH_SHORT).show();
				}
			} else if (TYPE_SURVEY.equals(type)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// A survey opens the same offline test screen as an exam, but with exam_type
				// survey and the survey result.
				bundle.putString("exam_id", "" + content.getContent().getId());
				bundle.putString("exam_result", "" + content.getContent().getSurvey_result());
				bundle.putString("exam_type", "survey");
				intent.putExtras(bundle);
				intent.setClass(this, TestDetailOfflineActivity.class);
				startActivity(intent);
			} else if (TYPE_NOTICE.equals(type)) {
				// Stored in a field so the response callback below can pass it on. The URL is
				// URL_ACTION_NOTICE + id + "/?task=" + task; for example, notice 12 in task 5 ends
				// in 12/?task=5.
				noticeResult = "" + content.getContent().getNotice_result();
				final int noticeId = content.getContent().getId();
				String getNoticeUrl = AppHttpUrls.URL_ACTION_NOTICE + noticeId + "/?task=" + task;
				
				mWaitDialog.show();
				
				mRequestHelper.getJSONObject4Get(getNoticeUrl, 
						180 * 1000, true, new Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject json) {
								mWaitDialog.dismiss();
			                    // A null reply shows the notice-deleted alert; JSON that parses to
			                    // null shows the no-data alert; otherwise the notice edit action
			                    // is started with the entity and ids.
			                    if (json != null) {
			                    	noticeEntity = new Gson().fromJson(json.toString(), NoticeEntity.class);
									if (noticeEntity != null) {
										Bundle bundle = new Bundle();
										bundle.putSerializable("notice_entity", noticeEntity);
										bundle.putString("notice_result", noticeResult);
										bundle.putString("notice_id", "" + noticeId);
										bundle.putString("notice_task", "" + task);
										Intent intent = new Intent("ralrano.huawei.action.notice.edit");
										intent.putExtras(bundle);
										startActivity(intent);
									} else {
										showAlertDialog(ralrano.core.R.string.learn_record_nodata_tip);
									}
			                    } else {
			                    	showAlertDialog(ralrano.core.R.string.act_notice_has_deleted);
			                    }
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								// On error, only the wait dialog is closed; no message is shown.
								mWaitDialog.dismiss();
							}
						});
			} else if (TYPE_APPLY_SYSTEM.equals(type)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Sign-up items go to TaskAttendActivity with the task id and the sign-up system
				// id.
				bundle.putString("task_id", "" + listData.get(groupPosition).getId());
				bundle.putString("apply_system_id", "" + content.getContent().getId());
				intent.putExtras(bundle);
				intent.setClass(this, TaskAttendActivity.class);
				startActivity(intent);
			} else if (TYPE_LIVE_COURSE.equals(type)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Live courses go to CoursVideoActivity with the task id and the live course id.
				bundle.putString("task_id", "" + listData.get(groupPosition).getId());
				bundle.putString("live_course_id", "" + content.getContent().getId());
				intent.putExtras(bundle);
				intent.setClass(this, CoursVideoActivity.class);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Each filter button sets currentType and starts an ACTION_INIT query that clears the list,
	 * which also updates the title through setAutoType. The research button maps to TYPE_SURVEY,
	 * and no button sets TYPE_APPLY_SYSTEM. task_form toggles the pager container, and task_bg
	 * only hides it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_btn:
			currentType = TYPE_ALL;
	
			DatabaseQueryThread qt1 = new DatabaseQueryThread(ACTION_INIT);
			qt1.setAccount(accountName);
			qt1.setAutoType(currentType);
			qt1.setTotalItem(20);
			qt1.setOffsetItem(0);
			qt1.setClearList(true);
			qt1.execute((Void) null);
			break;
		case R.id.course_btn:
			currentType = TYPE_COURSE;
	
			DatabaseQueryThread qt2 = new DatabaseQueryThread(ACTION_INIT);
			qt2.setAccount(accountName);
			qt2.setAutoType(currentType);
			qt2.setTotalItem(20);
			qt2.setOffsetItem(0);
			qt2.setClearList(true);
			qt2.execute((Void) null);
			break;
		case R.id.research_btn:
			currentType = TYPE_SURVEY;
	
			DatabaseQueryThread qt3 = new DatabaseQueryThread(ACTION_INIT);
			qt3.setAccount(accountName);
			qt3.setAutoType(currentType);
			qt3.setTotalItem(20);
			qt3.setOffsetItem(0);
			qt3.setClearList(true);
			qt3.execute((Void) null);
			break;
		case R.id.notice_btn:
			currentType = TYPE_NOTICE;
	
			DatabaseQueryThread qt4 = new DatabaseQueryThread(ACTION_INIT);
			qt4.setAccount(accountName);
			qt4.setAutoType(currentType);
			qt4.setTotalItem(20);
			qt4.setOffsetItem(0);
			qt4.setClearList(true);
			qt4.execute((Void) null);
			break;
		case R.id.exam_btn:
			currentType = TYPE_EXAM;
	
			DatabaseQueryThread qt5 = new DatabaseQueryThread(ACTION_INIT);
			qt5.setAccount(accountName);
			qt5.setAutoType(currentType);
			qt5.setTotalItem(20);
			qt5.setOffsetItem(0);
			qt5.setClearList(true);
			qt5.execute((Void) null);
			break;
		case R.id.task_form:
			if (pagerLl.getVisibility() == View.VISIBLE) {
				pagerLl.setVisibility(View.GONE);
			} else {
				pagerLl.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.task_bg:
			pagerLl.setVisibility(View.GONE);
			break;
		}
	}

	// 向服务端索取数据
	private void getNetData(boolean showDialog, String url, final boolean clearList, final String autoType, 
			final int offsetItem, final int totalItem) {
		// An empty URL, such as an empty nextPage, ends the refresh state without sending a
		// request. Otherwise the reply is parsed and checked here, and the database work is handed
		// to the handler.
		Log.v("sstemp", "begin request network,url == " + url);
		if (TextUtils.isEmpty(url)) {
			dismissRefresh();
		} else {
			// The blocking wait dialog is shown only when the caller asks for it, which happens
			// when the cache gave no rows to show.
			if (showDialog) {
				mWaitDialog.show();
			}
			
			mRequestHelper.getJSONObject4Get(url, 
					180 * 1000, true, new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject json) {
							mWaitDialog.dismiss();
		                    // A null reply shows the failure panel only when nothing is listed, so
		                    // cached rows stay visible after a failed refresh.
		                    if (json == null) {//刷新失败
		                    	dismissRefresh();
		                        if (listData.size() == 0) {
		                            rl.setVisibility(View.VISIBLE);
		                            expandedList.setVisibility(View.INVISIBLE);
									ifSun.setBackgroundResource(R.drawable.sad_bg);
									ifSunTxt.setText(ralrano.core.R.string.get_data_fail);
		                        }
		                    } else {
		                    	LearnRecordEntity entity = new Gson().fromJson(json.toString(), LearnRecordEntity.class);
								if (entity != null) {
									taskNum = entity.getCount();
									// Only the all-tasks count is pushed to the menu's task-count
									// listener; filtered counts would not match the total.
									if (TYPE_ALL.equals(autoType)) {
										OnTaskCountChangeListener listener = (OnTaskCountChangeListener) MPSMenuFragment.listeners.getListener();
										listener.onTaskCountChanged(taskNum);
									}
									
									// A count of 0 empties the list, shows the all-done panel and
									// deletes the cached rows for this account and type, so stale
									// tasks do not come back from the cache.
									if (entity.getCount() == 0) {// 全部任务完成
										dismissRefresh();
										rl.setVisibility(View.VISIBLE);
										expandedList.setVisibility(View.INVISIBLE);
										ifSun.setBackgroundResource(R.drawable.smile_bg);
										ifSunTxt.setText(ralrano.core.R.string.finish_all_task);
										listData.clear();
										if (mDBManager != null) {
											mDBManager.deleteT(accountName, autoType);
										}
									} else {
										rl.setVisibility(View.GONE);
										expandedList.setVisibility(View.VISIBLE);
										if (TextUtils.isEmpty(entity.getNext())) {
											nextPage = "";
										} else {
											nextPage = entity.getNext();
										}
									
										// The JSON travels to the handler as a string in the
										// message bundle. dismissRefresh is not called on this
										// path; DatabaseSyncThread calls it when the sync ends, so
										// loadFinish stays false until then.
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
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mWaitDialog.dismiss();
							dismissRefresh();
							// Any request error ends the refresh state and lets GeneralTools check
							// the error for an expired token.
							GeneralTools.checkTokenExpired(context, error);
						}
					});
		}
	}

	// 处理数据
	Handler handler = new Handler() {
		// The handler is created with the activity, so its messages run on the main thread, where
		// the views and listData may be changed.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_BOTTOM:
				if (!isBottomShow) {
					isBottomShow = true;
					taskForm.setVisibility(View.VISIBLE);
					rlView.setVisibility(View.VISIBLE);
					taskForm.startAnimation(animationUp);
				}
				break;
			case INVISIABLE_VIEW:
				taskForm.setVisibility(View.GONE);
				break;
			// The form slides down first and is set to GONE 200 ms later, so the animation can
			// play before the view disappears.
			case GONE_BOTTOM:
				if (isBottomShow) {
					isBottomShow = false;
					taskForm.startAnimation(animationDown);
					handler.sendEmptyMessageDelayed(INVISIABLE_VIEW, 200);
				}
				break;
			case REFRESH_LIST:
				refreshScreenAfterRatioSubmit();
				break;
			// The bundle fields become a DatabaseSyncThread. If the string cannot be parsed back
			// into a JSONObject, no sync starts.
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
				} catch (JSONException e) {}
	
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
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Posts the reload to the handler instead of running it inside the network callback that calls
	 * it.
	 */
	public void notifyRefreshData() {
		handler.sendEmptyMessage(REFRESH_LIST);
	}
	
	/**
	 * Reloads as many tasks as are currently listed, with a minimum of 20: 35 listed rows give
	 * count=35, and 8 give count=20. The reply is synced from offset 0 with the list cleared, so
	 * positions match the server order again.
	 */
	public void refreshScreenAfterRatioSubmit() {
		if (listData != null) {
			if (listData.size() > 20) {
				itemSize = listData.size();
			} else {
				itemSize = 20;
			}
		}
	
		String url = "";
	
		// The URL forms are the same as in DatabaseQueryThread.setAutoType, except that the count
		// is itemSize instead of 20.
		if (TYPE_ALL.equals(currentType)) {
			url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/" + "?count=" + itemSize;
		} else if (TYPE_SURVEY.equals(currentType)) {
			url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/" + "?content=survey" + "&count=" + itemSize;
		} else if (TYPE_EXAM.equals(currentType)) {
			url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/" + "?content=exam" + "&count=" + itemSize;
		} else if (TYPE_COURSE.equals(currentType)) {
			url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/"	+ "?content=course" + "&count=" + itemSize;
		} else if (TYPE_NOTICE.equals(currentType)) {
			url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/" + "?content=notice" + "&count=" + itemSize;
		} else if (TYPE_APPLY_SYSTEM.equals(currentType)) {
			url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/" + "?content=applysystem" + "&count=" + itemSize;
		} else {
			url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/" + "?count=" + itemSize + "&category=" + currentType;
		}
		
		mRequestHelper.getJSONObject4Get(url, 
				180 * 1000, true, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
		                if (json == null) {
		                	dismissRefresh();
		                } else {
		                	LearnRecordEntity entity = new Gson().fromJson(json.toString(), LearnRecordEntity.class);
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
								
								// Called right after posting, before the sync finishes;
								// DatabaseSyncThread calls dismissRefresh again when it is done.
								dismissRefresh();
							}
		                }
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mWaitDialog.dismiss();
						GeneralTools.checkTokenExpired(context, error);
					}
				});
	}

	// dialog 开考提醒
	protected void showWornDialog(final ResultContents content) {
		// A remaining time of 255 uses the task_exam_unlimited text. Any other value is formatted
		// into task_exam_description. Both then add the score through task_exam_socre. Confirming
		// opens TestDetailOfflineActivity with exam_type test and the exam result.
		int examLeftTime = content.getContent().getLeft_spent_time();
		String message = null;
		int score = content.getContent().getScore();
		if (255 == examLeftTime) {
			String unlimited = this.getResources().getString(ralrano.core.R.string.task_exam_unlimited);
			message = unlimited + String.format(getString(ralrano.core.R.string.task_exam_socre), score);
		} else {
			message = String.format(getString(ralrano.core.R.string.task_exam_description), content.getContent().getLeft_spent_time()) 
					+ String.format(getString(ralrano.core.R.string.task_exam_socre), score);
		}
		
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.task_exam_tip);
		builder.setMessage(message);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, 
				new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("exam_id", "" + content.getContent().getId());
						bundle.putString("exam_type", "test");
						bundle.putString("exam_result", "" + content.getContent().getExam_result());
						intent.putExtras(bundle);
						intent.setClass(YIXIN_TaskActivity.this, TestDetailOfflineActivity.class);
						startActivity(intent);
					}
		});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, 
				new MPSAlertInterface.NegativeClickListener() {
					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
					}
		});
		builder.create().show();
	}

	/**
	 * Only onScroll acts. When the finger has moved up since the touch began (y falling, for
	 * example from 500 to 420), GONE_BOTTOM is sent; when it has moved down, SHOW_BOTTOM is sent.
	 * The isBottomShow checks keep a single message per direction. Every method returns false, so
	 * the list still receives the events.
	 */
	class MyGestureListener implements OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			Trace.i("mzw", "on down");
			return false;
		}
	
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Trace.i("mzw", "on fling");
			return false;
		}
	
		@Override
		public void onLongPress(MotionEvent e) {
			Trace.i("mzw", "on long press");
		}
	
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (null != e1 && null != e2) {
				float y1 = e1.getY();
				float y2 = e2.getY();
				if (y1 > y2 && isBottomShow) {
					handler.sendEmptyMessage(GONE_BOTTOM);
				}
				if (y1 < y2 && !isBottomShow) {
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
	 * The only place that sets loadFinish back to true. It also ends the pull header and hides the
	 * paging footer.
	 */
	private void dismissRefresh() {
		refreshExpandListView.onRefreshComplete();
		moreFootView.setVisibility(View.GONE);
		loadFinish = true;
	}
	
	// 刷新侧边栏数据
	protected void freshSlider() {
		// Builds the update_slider broadcast with taskNum as fresh_num and four content flags. In
		// the all category, every content item of every group is scanned; in the sign-up category,
		// the sign-up flag is true when any group is listed; every other category leaves all flags
		// false. Exceptions, such as a group without a content list, are caught and printed, and
		// nothing is sent.
		boolean ifHasExam = false;
		boolean ifHasApply = false;
		boolean ifHasNotice = false;
		boolean ifHasCourse = false;
		boolean fromApply = false;
		boolean fromAll = false;
	
		try {
			if (currentType.equals(TYPE_APPLY_SYSTEM)) {// 查看报名状态
				fromApply = true;
			} else if (currentType.equals(TYPE_NOTICE)) {
	
			} else if (currentType.equals(TYPE_EXAM)) {
	
			} else if (currentType.equals(TYPE_COURSE)) {
	
			} else if (currentType.equals(TYPE_ALL)) {
				fromAll = true;
			}
	
			Intent intent = new Intent("update_slider");
			Bundle bundle = new Bundle();
	
			if (fromAll) {// 第一次或是查看所有任务
				for (int i = 0; i < listData.size(); i++) {
					List<ResultContents> contents = listData.get(i).getContent();
					for (int j = 0; j < contents.size(); j++) {
						String type = contents.get(j).getType();
						if (TYPE_EXAM.equals(type)) {
							ifHasExam = true;
						} else if (TYPE_APPLY_SYSTEM.equals(type)) {
							ifHasApply = true;
						} else if (TYPE_NOTICE.equals(type)) {
							ifHasNotice = true;
						} else if (TYPE_COURSE.equals(type)) {
							ifHasCourse = true;
						}
					}
				}
			} else if (fromApply) {
				if (listData.size() > 0) {
					ifHasApply = true;
				} 
			}
	
			bundle.putInt("fresh_num", taskNum);
			bundle.putBoolean(IF_HAS_EXAM, ifHasExam);
			bundle.putBoolean(IF_HAS_APPLY, ifHasApply);
			bundle.putBoolean(IF_HAS_NOTIC, ifHasNotice);
			bundle.putBoolean(IF_HAS_COURSE, ifHasCourse);
			intent.putExtras(bundle);
			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean z = false;
		// Back finishes the activity and consumes the key; every other key gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			z = true;
		} else {
			z = super.onKeyDown(keyCode, event);
		}
		return z;
	}
	
	/**
	 * Shows a one-button alert with the common title; the null listener leaves closing it to the
	 * dialog itself.
	 */
	private void showAlertDialog(int resId) {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(resId);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
		builder.create().show();
	}
	
	/**
	 * 数据库操作
	 */
	class DatabaseQueryThread extends AsyncTask<Void, List<Results>, List<Results>> {
		/**
		 * Reads one slice of cached tasks for an account and type off the main thread, shows it,
		 * then starts the server request chosen by actionType. url is set only by setAutoType, so
		 * it must be called before execute.
		 */
		private String account;
		private String autoType;
		private String url;
		private int totalItem = 20;
		private int offsetItem = 0;
		private boolean clearList = false;
		private int actionType;
	
		public DatabaseQueryThread(int actionType) {
			this.actionType = actionType;
		}
	
		public void setAccount(String account) {
			this.account = account;
		}
	
		/**
		 * Runs on the calling thread, so it is called from the main thread before execute. It maps
		 * the type to a first-page URL with count=20 and sets the title to match; an unknown type
		 * becomes a category parameter and the raw title text.
		 */
		public void setAutoType(String autoType) {
			this.autoType = autoType;
			if (TYPE_ALL.equals(autoType)) {
				url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/" + "?count=20";
				titleTxt.setText(ralrano.core.R.string.task_title_bar_title);
			} else if (TYPE_SURVEY.equals(autoType)) {
				url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/" + "?content=survey" + "&count=20";
				titleTxt.setText(ralrano.core.R.string.task_title_bar_surveys);
			} else if (TYPE_EXAM.equals(autoType)) {
				url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/" + "?content=exam" + "&count=20";
				titleTxt.setText(ralrano.core.R.string.task_title_bar_exams);
			} else if (TYPE_COURSE.equals(autoType)) {
				url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/" + "?content=course" + "&count=20";
				titleTxt.setText(ralrano.core.R.string.task_title_bar_course);
			} else if (TYPE_NOTICE.equals(autoType)) {
				titleTxt.setText(ralrano.core.R.string.task_title_bar_notices);
				url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/" + "?content=notice" + "&count=20";
			} else if (TYPE_APPLY_SYSTEM.equals(autoType)) {
				titleTxt.setText(ralrano.core.R.string.task_attend_bar_title);
				url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/" + "?content=applysystem" + "&count=20";
			} else {
				titleTxt.setText(autoType);
				url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/" + "?count=20" + "&category=" + autoType;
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
			// Blocks pull refresh and scroll paging until dismissRefresh runs at the end of the
			// request chain.
			loadFinish = false;
		}
		
		@Override
		protected List<Results> doInBackground(Void... params) {
			List<Results> results = null;
			try {
				// The slice is passed as an "offset,total" string; for example, the second page is
				// "20,20". Any failure leaves results null.
				results = mDBManager.queryT(account, autoType, offsetItem + "," + totalItem);
			} catch (Exception e) {
				e.printStackTrace();
			}
	
			return results;
		}
		
		@Override
		protected void onPostExecute(List<Results> results) {
			super.onPostExecute(results);
			
			try {
				pagerLl.setVisibility(View.GONE);
				
				// The list is cleared only now, after the query, so the old rows stay on screen
				// while the cache is read.
				if (clearList) {
					listData.clear();
				}
				if (results != null) {
					listData.addAll(results);
				}
				listAdater.setData(listData);
				listAdater.notifyDataSetChanged();
	
				rl.setVisibility(View.GONE);
				expandedList.setVisibility(View.VISIBLE);
	
				// action
				switch (actionType) {
				case ACTION_INIT:
					// The wait dialog is shown only when the cache had nothing to display.
					if (results == null || results.size() <= 0) {
						getNetData(true, url, true, autoType, offsetItem, totalItem);
					} else {
						getNetData(false, url, true, autoType, offsetItem, totalItem);
					}
					break;
				case ACTION_UP_REFRESH:
					getNetData(false, url, true, autoType, offsetItem, totalItem);
					break;
				case ACTION_DOWN_REFRESH:
					// When the cache supplied the next rows, the server reply is synced with the
					// list cleared, from offset 0 up to the new list size; with 40 rows listed,
					// rows 0 to 40 are read again. Otherwise the reply is appended from the
					// original offset.
					if (results != null && results.size() > 0) {
						getNetData(false, nextPage, true, autoType, 0, listData.size());
					} else {
						getNetData(false, nextPage, false, autoType, offsetItem, totalItem);
					}
					break;
				}
	
				this.cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 数据库同步
	 */
	class DatabaseSyncThread extends AsyncTask<Void, List<Results>, List<Results>> {
		/**
		 * Writes a server reply into the cache with syncT, reads back the requested slice, and
		 * applies it to the list on the main thread.
		 */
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
		protected List<Results> doInBackground(Void... params) {
	
			List<Results> results = null;
			try {
				mDBManager.syncT(jsonObj, account, autoType);
				// Reading back from the cache, rather than using the reply directly, keeps the
				// list identical to what later cached loads will return.
				results = mDBManager.queryT(account, autoType, offsetItem + "," + totalItem);
			} catch (Exception e) {
				e.printStackTrace();
			}
	
			return results;
		}
	
		@Override
		protected void onPostExecute(List<Results> results) {
			super.onPostExecute(results);
			// A null result, from a caught exception, leaves the list unchanged. An empty slice
			// shows the all-done panel and deletes the cached rows for the type. Otherwise the
			// rows replace or extend the list, depending on clearList.
			if (null != results) {
				if (results != null && results.size() > 0) {
					if (clearList) {
						listData.clear();
					}
					listData.addAll(results);
					listAdater.setData(listData);
					listAdater.notifyDataSetChanged();
				} else {
					rl.setVisibility(View.VISIBLE);
					expandedList.setVisibility(View.INVISIBLE);
					ifSun.setBackgroundResource(R.drawable.smile_bg);
					ifSunTxt.setText(ralrano.core.R.string.finish_all_task);
					if (mDBManager != null) {
						mDBManager.deleteT(accountName, autoType);
					}
				}
			}
			Log.v("sstemp", "sync success close progress");
			// Always called, so loadFinish returns to true even when the sync or read failed.
			dismissRefresh();
	
			this.cancel(true);
		}
	}

}
