/*
 * Shows the signed-in account's completed tasks as an expandable, pull-to-refresh list, filled
 * first from the local cache and then from the server. Each load starts a DatabaseQueryThread,
 * which reads a range of rows from mDBManager, shows them, and then calls getNetData to fetch the
 * page over HTTP. The response is posted to handler, which runs a DatabaseSyncThread to write the
 * JSON into the cache and read the range back into listData. The static loadFinish flag is false
 * from the start of a query until that chain ends, and scroll loads and plain pull-down refreshes
 * are skipped while it is false.
 */
package com.android.gikoomlp.phone.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikoomlp.cache.CacheDBManager;
import com.android.galnotec.phone.CoursVideoActivity;
import com.android.gikoomlp.phone.CourseDetailActivity;
import com.android.galnotec.phone.TaskAttendActivity;
import com.android.galnotec.phone.TestResultActivity;
import com.android.gikoomlp.phone.adapter.LearnRecordAdapter;
import com.android.gikoomlp.phone.entity.LearnRecordEntity;
import com.android.gikoomlp.phone.entity.LearnRecordEntity.ResultContents;
import com.android.gikoomlp.phone.entity.LearnRecordEntity.Results;
import com.android.gikoomlp.phone.entity.NoticeEntity;
import com.android.galnotec.phone.service.NetStateService;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.PYCF_MainPager;
import com.ralrano.ui.MPSMainPager;
import com.google.gson.Gson;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshExpandableListView;

import ralrano.core.component.MPSWaitDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed because handler is an anonymous inner Handler that holds a reference
 * to this fragment.
 */
@SuppressLint("HandlerLeak")
public class LearnRecordFragment extends Fragment {

	/**
	 * Used as the tag given to VolleyRequestHelper in initUI.
	 */
	public final static String TAG = LearnRecordFragment.class.getSimpleName();
	/**
	 * REFRESH_LIST and SYNC_DB_ACTION are the message codes switched on in handler; REFRESH_LIST
	 * is posted by notifyRefreshData and SYNC_DB_ACTION by getNetData.
	 */
	private final static int REFRESH_LIST = 0;
	public final static int SYNC_DB_ACTION = 1;
    /**
     * These codes tell DatabaseQueryThread.onPostExecute how to follow its cache read with a
     * network fetch; they are a separate set from the handler codes above.
     */
    private static final int ACTION_INIT = 0;
    private static final int ACTION_SEARCH = 1;
    private static final int ACTION_UP_REFRESH = 2;  // 下拉刷新
    private static final int ACTION_DOWN_REFRESH = 3;// 加载更多
    /**
     * Footer row of the list, shown while a next page loads and hidden whenever a load ends or is
     * skipped.
     */
    private View moreFootView;
	private LayoutInflater inflater;
	
	private final static String LEARN_RECORD_SCHEME = "settings";
	private final static String LEARN_RECORD_AUTHORITY = "learnrecord";
	public static final Uri TLEARN_RECORD_URI = new Uri.Builder().scheme(LEARN_RECORD_SCHEME).authority(LEARN_RECORD_AUTHORITY).build();                                       		
	
	/**
	 * Placeholder added beside the list in initUI; failed loads show it with the sad image, and
	 * loads that return no rows show it with the smile image.
	 */
	private RelativeLayout emptyView;
	private TextView ifSunTxt,recordTitle;
    private ImageView ifSun,taskMenu;
    
	/**
	 * Public and static, and set in initUI, so it holds the most recently initialised instance
	 * until that instance is destroyed.
	 */
	public static Fragment context = null;	
	/**
	 * Row count requested by refreshScreenAfterRatioSubmit; being static, it keeps its last value
	 * across instances.
	 */
	static int itemSize;	
	/**
	 * Read from the "account_name" preference in initUI, defaulting to empty; every cache read and
	 * write is keyed by it.
	 */
	private static String accountName = null;
	private NoticeEntity noticeEntity = null;	
	private static boolean loadFinish = true;   // 用于标示当前加载结果，解决快速重复加载问题
	
	private PullToRefreshExpandableListView refreshExpandListView;
	/**
	 * The ExpandableListView inside refreshExpandListView; listeners and the footer are attached
	 * to this inner view.
	 */
	private ExpandableListView expandList;
	/**
	 * The same list object is handed to the adapter, and the cache threads change it in place
	 * before calling setData and notifyDataSetChanged.
	 */
	private List<Results> listData;
	private LearnRecordAdapter adapter;
    private VolleyRequestHelper mRequestHelper;
    /**
     * Shown by getNetData only when earlyLoad is true, and by notice taps; cancelling it cancels
     * mRequestHelper's request.
     */
    private MPSWaitDialog mWaitDialog;
    /**
     * Set from the response's next field, or to empty when that field is null or empty; an empty
     * value stops scroll loads.
     */
    private String nextPage;                     // 下一页地址
    /**
     * Assigned in onActivityCreated after initUI and before the first query thread starts, because
     * both thread types read it in doInBackground.
     */
    private CacheDBManager mDBManager;           // 数据库管理类
    
	/**
	 * Requests tasks with status 2, 20 per page, newest last update first. Both URL constants are
	 * built once when the class loads, so AppConfig.getHost() is read only at that moment.
	 */
	private static final String BASE_URL = AppConfig.getHost()+ "notification/learner/usertask/ongoing-plan/?status=2&count=20&order=-last_update_time";
	// 根据搜索内容查询已完成的任务Uri
	private static final String SEARCH_URL =  AppConfig.getHost()+ "notification/learner/usertask/ongoing-plan/?status=2&count=20&order=-last_update_time&keyword=";
	/**
	 * Search bar views; searchView and cancelBt are only looked up for the HOMEINNS and MIDH
	 * packages, while searchEdit is found in initUI for every package.
	 */
	private View searchView;
	private EditText searchEdit;
	private Button cancelBt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view to
		// container itself.
		View view = inflater.inflate(R.layout.time_line_fragment, container,false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initUI calls getView(), which is non-null here because onCreateView has already returned
		// the layout.
		initUI();
		
		// 获取数据库管理类实例
        mDBManager = AppConfig.getDBManager();
        
        // 先从数据库获取缓存数据，并显示
        DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_INIT);
        // The first load reads cached rows "0,20" with setClearList(false), so the cache step only
        // appends; ACTION_INIT then passes clearList true to getNetData, so the network result
        // replaces the whole list.
        qt.setUrl(BASE_URL);
        qt.setAccount(accountName);
        qt.setTotalItem(20);
        qt.setOffsetItem(0);
        qt.setClearList(false);
        qt.execute((Void)null);
        
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Clears the static reference only if it still points at this instance, so destroying an
		// older fragment does not wipe a newer one.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	@SuppressLint("InflateParams")
	private void initUI() {
		context = this;
		mRequestHelper = new VolleyRequestHelper(getActivity(), TAG);
		// The wait dialog is cancelable, and cancelling it cancels mRequestHelper's pending
		// request.
		mWaitDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		taskMenu = (ImageView) getView().findViewById(R.id.menu_left);
		recordTitle = (TextView) getView().findViewById(R.id.task_title);
		searchEdit = (EditText) getView().findViewById(R.id.search_et);
		
		// The title depends on the app package; the checks run in order and fall back to the
		// huawei string.
		if(AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)){
			recordTitle.setText(ralrano.core.R.string.ccfa_slider_history);
		}else if(AppConfig.getPackage().equals(AppConfig.G_TALK_PACKAGE)){
        	recordTitle.setText(ralrano.core.R.string.gtalk_silder_history);
        }else if(AppConfig.getPackage().equals(AppConfig.SEAGATE_PACKAGE)){
        	recordTitle.setText(ralrano.core.R.string.seagate_silder_history);
        }else{
        	recordTitle.setText(ralrano.core.R.string.huawei_silder_history);
        }
		
		// The icon follows the metro-style preference first; the RYBBABY and PYCF checks below run
		// afterwards and can override both icon and title.
		if (Preferences.getBoolean("is_metro_style", false)) {
			taskMenu.setImageResource(R.drawable.metro_home);
		} else {
			taskMenu.setImageResource(R.drawable.titlebar_menu_left);
		}
		if(AppConfig.RYBBABY_PACKAGE.equals(AppConfig.getPackage())){
    		taskMenu.setImageResource(R.drawable.metro_home);
    		recordTitle.setText("学习档案");
    	}else if(AppConfig.FORNET_SCRET_PACKAGE.equals(AppConfig.getPackage())){
    		recordTitle.setText("已完成问卷");
    	}
		
		if(AppConfig.PYCF_PACKAGE.equals(AppConfig.getPackage())) {
			taskMenu.setImageResource(R.drawable.metro_home);
		}
		taskMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when the fragment is detached or the host is not the expected
				// pager; PYCF always returns to the main frame, other packages open the main frame
				// in metro style and the side menu otherwise.
				if(getActivity() != null) {
					if(AppConfig.PYCF_PACKAGE.equals(AppConfig.getPackage())) {
						if (getActivity() instanceof PYCF_MainPager) {
							PYCF_MainPager mmp = (PYCF_MainPager) getActivity();
							mmp.showMainFrame();
						}
					} else {
						if (getActivity() instanceof MPSMainPager) {
							MPSMainPager mmp = (MPSMainPager) getActivity();
							if (Preferences.getBoolean("is_metro_style", false)) {
								mmp.showMainFrame();
							} else {
								mmp.showMenu();
							}
						}
					}
				}
			}
		});

		accountName = Preferences.getString("account_name", "");
		refreshExpandListView = (PullToRefreshExpandableListView) getView().findViewById(R.id.refreshExpandList);
		expandList = refreshExpandListView.getRefreshableView();
		
		// 加载更多
		inflater = LayoutInflater.from(getActivity());
		moreFootView = inflater.inflate(R.layout.list_foot_fresh_view, null);
		// Once a footer is added the list's count includes it, so the scroll check below treats
		// the footer as the last row.
		expandList.addFooterView(moreFootView);
		expandList.setFooterDividersEnabled(false);
		 
		// 空布局
		emptyView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.task_fragment_emptyview, null);
    	ifSunTxt = (TextView) emptyView.findViewById(R.id.if_sun_txt);
        ifSun = (ImageView) emptyView.findViewById(R.id.if_sun);
    	emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    	// The empty view is added to the list's parent so it can take the list's place, and
    	// setEmptyView links the two; it starts hidden until a load decides what to show.
    	ViewGroup parent = (ViewGroup) refreshExpandListView.getParent();
    	parent.addView(emptyView);
    	refreshExpandListView.setEmptyView(emptyView);
    	emptyView.setVisibility(View.GONE);
		
		expandList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts only when scrolling stops with the last row in view. Offline shows a toast,
				// a running load just hides the footer, and an empty nextPage does nothing;
				// otherwise the next page loads at offset listData.size(), so with 20 rows shown
				// the cache range is "20,20".
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition()==(view.getCount()-1)) {
					if(!NetStateService.getState()){
						moreFootView.setVisibility(View.GONE);
						Toast.makeText(getActivity(), ralrano.core.R.string.common_network_disable, Toast.LENGTH_SHORT).show();
					}else{
						if(loadFinish == false){
							moreFootView.setVisibility(View.GONE);
						}else{
							// 加载更多
							if (!TextUtils.isEmpty(nextPage)) {
								moreFootView.setVisibility(View.VISIBLE);
								
						        DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_DOWN_REFRESH);
						        qt.setUrl(nextPage);
						        qt.setAccount(accountName);
						        qt.setTotalItem(20);
						        qt.setOffsetItem(listData.size());
						        // For the two search packages the current keyword is kept, so the
						        // cache read stays within rows stored for that search.
						        if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)||AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)) {
						        	String searchKey = searchEdit.getText().toString().trim();
						        	if (!TextUtils.isEmpty(searchKey)) {
						        		qt.setSearchKey(searchKey);
						        	}
						        }
						        qt.setClearList(false);
						        qt.execute((Void)null);
							}
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		refreshExpandListView.setPullToRefreshEnabled(true);
		// Only pull-down is handled; pull-up has no action.
		refreshExpandListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				loadOnPullDownData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// 暂不启用上拉加载更多
			}
			
		});
		
		// listData is created here, so initUI must run before any thread that reads or fills it.
		listData = new ArrayList<Results>();
		adapter = new LearnRecordAdapter(getActivity(),listData);
		expandList.setAdapter(adapter);
		
		/*完成任务与完成考试按钮监听器*/
		expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parant,
					View v, int groupPosition, int childPosition, long id) {
				// The group supplies the task id and task number, the child supplies its type and
				// content; each type opens its own screen or request, unknown types do nothing,
				// and the click is always reported as handled.
				Results result = listData.get(groupPosition);
				int task = listData.get(groupPosition).getTask();
				ResultContents content = result.getContent().get(childPosition);
				String type = content.getType();
				
				if("course".equals(type)){					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(getActivity(), CourseDetailActivity.class);
					bundle.putString("task_id",""+listData.get(groupPosition).getId());
					bundle.putString("account_name",accountName);
					bundle.putString("course_id",""+content.getId());
					bundle.putBoolean("from_record", true);
					bundle.putString("big_cover", content.getContent().getBig_cover());
					bundle.putString("description", content.getContent().getDescription());
					bundle.putString("course_name", content.getContent().getName());
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}else if("exam".equals(type)){

					Results results = listData.get(groupPosition);
			    	int status = results.getStatus();
			    	
			    	// A group status of 4 shows the learn_record_overdue_exam_worn toast instead;
			    	// any other status opens TestResultActivity with the exam fields passed as
			    	// strings.
			    	if(4 != status){
			    		Intent intent = new Intent();
						Bundle bundle = new Bundle();
						intent.setClass(getActivity(), TestResultActivity.class);
						bundle.putString("usertask_id",""+results.getContent().get(childPosition).getId()); // 已完成/未完成/进行中任务id
						bundle.putString("exam_time",content.getContent().getExam_time());                 // 考试时长
						bundle.putString("exam_score",""+content.getContent().getScore());                 // 考试得分
						bundle.putString("exam_id",""+content.getContent().getId());                       // 考试id
						bundle.putString("exam_result",""+content.getContent().getExam_result());		   // 是否已考试
						bundle.putString("left_spend_time",""+content.getContent().getLeft_spent_time());  // 考试剩余时长
						bundle.putBoolean("exam_if_passed", content.getContent().getIs_passed());
						intent.putExtras(bundle);
						getActivity().startActivity(intent);
			    	}else{
			    		Toast.makeText(getActivity(), ralrano.core.R.string.learn_record_overdue_exam_worn,Toast.LENGTH_SHORT).show();    // 考试过期
			    	}
					
				}else if("notice".equals(type)){
					
					final int noticeId = content.getContent().getId();
					// The URL is URL_ACTION_NOTICE, the notice id, then "/?task=" and the task
					// number, so id 7 with task 3 ends in "7/?task=3". A parsed NoticeEntity is
					// sent to the notice browser action; a null body or failed parse shows a
					// toast, and an error only closes the dialog.
					final String getNoticeUrl= AppHttpUrls.URL_ACTION_NOTICE + noticeId + "/?task=" + task;
					mWaitDialog.show();
					mRequestHelper.getJSONObject4Get(getNoticeUrl,180000, true, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject json) {
								mWaitDialog.dismiss();
								if (json != null) {
									Gson gson = new Gson();
									noticeEntity = gson.fromJson(json.toString(), NoticeEntity.class);
									if(noticeEntity != null){
										Bundle bundle = new Bundle();
										bundle.putSerializable("notice_entity", noticeEntity);
										bundle.putString("notice_id", ""+noticeId);
										bundle.putString("notice_task", ""+task);
										Intent intent = new Intent("ralrano.huawei.action.notice.broswer");
										intent.putExtras(bundle);
										getActivity().startActivity(intent);
									}else{
										Toast.makeText(getActivity(), ralrano.core.R.string.learn_record_nodata_tip, Toast.LENGTH_SHORT).show();	
									}
								}else{
									Toast.makeText(getActivity(), ralrano.core.R.string.learn_record_null_tip, Toast.LENGTH_SHORT).show();
								}	
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError err) {
								mWaitDialog.dismiss();
							}
						});
					
				}else if("survey".equals(type)){
					
					//进行问卷调查
					
					Toast.makeText(getActivity(), ralrano.core.R.string.learn_record_survey_worn,Toast.LENGTH_SHORT).show();
					
				}else if("applysystem".equals(type)){
					
					//调差系统
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Passes the group id and content id to TaskAttendActivity; this branch and
					// the live course branch call the fragment's own startActivity.
					bundle.putString("task_id",""+listData.get(groupPosition).getId());
					bundle.putString("apply_system_id",""+content.getContent().getId());
					intent.putExtras(bundle);
					intent.setClass(getActivity(), TaskAttendActivity.class);
					startActivity(intent);
					
				}else if("livecourse".equals(type)){
					//直播
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Passes the group id, content id and the flag set to true to
					// CoursVideoActivity.
					bundle.putString("task_id",""+listData.get(groupPosition).getId());
					bundle.putString("live_course_id",""+content.getContent().getId());
					bundle.putBoolean("live_course_ratio_false", true);
					intent.putExtras(bundle);
					intent.setClass(getActivity(), CoursVideoActivity.class);
					startActivity(intent);	
					
				}
				return true;
			}
		});
		
		// 子项点击展开，与点击其他项收缩
			expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick(ExpandableListView parant, View v,
						int groupPosition, long id) {
					boolean ifClick;
					// Reads the first child's type, so each group is expected to hold at least one
					// child. Returning true for a "mobiletask" group opens the plan browser with
					// the whole Results object and keeps the group from expanding; false lets
					// other groups expand as usual.
					String itemType = listData.get(groupPosition).getContent().get(0).getType();
					if("mobiletask".equals(itemType)){
						Intent intent = new Intent("ralrano.huawei.plantask.broswer");
			        	intent.putExtra("results", (Serializable)listData.get(groupPosition));
			        	startActivity(intent);
			        	ifClick = true;
					}else{
						ifClick = false;
					}
					return ifClick;
				}
			});		
		        
	          expandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			  public void onGroupExpand(int groupPosition) {
				// A group whose invalid field is the string "true" is collapsed right after it
				// expands, since the loop only matches groupPosition, and a toast is shown;
				// otherwise every other group is collapsed so at most one stays open.
				boolean ifValid = false;
				String invalid = listData.get(groupPosition).getInvalid();
				if("true".equals(invalid)){
					ifValid = true;
				}
				
				if(ifValid){
					for (int i = 0; i < listData.size(); i++) {
						if (groupPosition == i) {
							expandList.collapseGroup(i);
						}
					}
					Toast.makeText(getActivity(), getActivity().getString(ralrano.core.R.string.task_has_invalid), Toast.LENGTH_SHORT).show();
				}else{
					for (int i = 0; i < listData.size(); i++) {
						if (groupPosition != i) {
							expandList.collapseGroup(i);
						}
					}
				}
			  }
			});
	      initSearchUi();
	}

	/**
     * 初始化查询控件，初始化查询功能
     */
	private void initSearchUi() {
		// Search exists only for the HOMEINNS and MIDH packages; in other packages searchView and
		// cancelBt stay null.
		if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)||AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)) {
			
			searchView = getView().findViewById(R.id.search_rl);
			searchView.setVisibility(View.VISIBLE);
			cancelBt = (Button) getView().findViewById(R.id.cancel_bt);
			
			searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					
					// Every editor action is reported as handled, but only the IME search action
					// acts. An empty trimmed key shows a tip; otherwise the key is URL-encoded
					// onto SEARCH_URL, so "a b" becomes "a%20b", and the search clears the list
					// and reads only rows cached under that key.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						String searchKey = searchEdit.getText().toString().trim();
						if (TextUtils.isEmpty(searchKey)) {
							GeneralTools.showToast(getActivity(),ralrano.core.R.string.task_search_tip, Gravity.CENTER);
						}else{
							// 搜索
					        DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_SEARCH);
					        qt.setUrl(SEARCH_URL + Uri.encode(searchKey));
					        qt.setAccount(accountName);
					        qt.setTotalItem(20);
					        qt.setOffsetItem(0);
					        qt.setSearchKey(searchKey);
					        qt.setClearList(true);
					        qt.execute((Void)null);
							
						}
					}
					return true;
				}
			});
			
			cancelBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String searchKey = searchEdit.getText().toString().trim();
					// Clearing the text first makes loadOnPullDownData see an empty key and reload
					// the unfiltered list.
					searchEdit.setText("");
					loadOnPullDownData();
				}
			});
		}
	}

	/**
     * 下拉刷新，有搜索内容时按搜索内容查询
     */
	private void loadOnPullDownData() {
		// The key stays empty for other packages, so they always take the plain refresh path.
		String searchKey = "";
		if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)||AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)) {
			searchKey = searchEdit.getText().toString().trim();
		}
		// Plain refresh: offline or a running load only stops the spinner; otherwise it stamps the
		// label with the current date and time, collapses every group before the list is replaced,
		// and starts ACTION_UP_REFRESH, which always goes on to fetch BASE_URL.
		if(TextUtils.isEmpty(searchKey)) {
			String label = DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
			if(!NetStateService.getState()){
				refreshExpandListView.onRefreshComplete();
				Toast.makeText(getActivity(), ralrano.core.R.string.common_network_disable, Toast.LENGTH_SHORT).show();
			}else{
				if(loadFinish == false){
					refreshExpandListView.onRefreshComplete();
				}else{
					refreshExpandListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					/*收起所有分组*/
						for (int i = 0; i < listData.size(); i++) {
							expandList.collapseGroup(i);
						}
						
						/* 先从数据库查询，然后走联网更新 */
				        DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_UP_REFRESH);
				        qt.setUrl(BASE_URL);
				        qt.setAccount(accountName);
				        qt.setTotalItem(20);
				        qt.setOffsetItem(0);
				        qt.setClearList(true);
				        qt.execute((Void)null);
				}
			}
		}else{
	        // With a keyword, pull-down reruns the search directly, without the network or
	        // loadFinish checks of the plain path.
	        DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_SEARCH);
	    	qt.setUrl(SEARCH_URL + Uri.encode(searchKey));
	        qt.setAccount(accountName);
	        qt.setTotalItem(20);
	        qt.setOffsetItem(0);
	        qt.setSearchKey(searchKey);
	        qt.setClearList(true);
	        qt.execute((Void)null);
		}
	}
	
	/**
     * 获取联网数据
     * @param earlyLoad		是否显示等待对话框
     * @param url			请求网址
     */
	private void getNetData(boolean earlyLoad, final String url, final String searchKey, final boolean clearList, final int offsetItem, final int totalItem) {
		// An empty URL ends the load at once without a request. Callers pass earlyLoad true only
		// when the cache step found no rows, so the wait dialog appears only when nothing is on
		// screen yet.
		if (TextUtils.isEmpty(url)) {
			refreshExpandListView.onRefreshComplete();
			moreFootView.setVisibility(View.GONE);
			loadFinish = true;
		} else {
			if(earlyLoad){
				mWaitDialog.show();
			}
			mRequestHelper.getJSONObject4Get(url,180000, true, new Response.Listener<JSONObject>() {	
				@Override
				public void onResponse(JSONObject json) {	
					mWaitDialog.dismiss();
					// A null body or a null parse both show the sad empty view and end the load
					// here; a good response leaves loadFinish false until DatabaseSyncThread
					// finishes.
					if (json == null) {
						emptyView.setVisibility(View.VISIBLE);
						ifSun.setImageResource(R.drawable.sad_bg);
						ifSunTxt.setText(ralrano.core.R.string.get_data_fail_huawei);
						refreshExpandListView.onRefreshComplete();
						moreFootView.setVisibility(View.GONE);
						loadFinish = true;
					} else {
						Gson gson = new Gson();
						LearnRecordEntity entity = gson.fromJson(json.toString(), LearnRecordEntity.class);
						LearnRecordEntity recordEntity1 = entity;
						if (entity != null) {		
							emptyView.setVisibility(View.GONE);
							// 加载更多下一页地址
							if (TextUtils.isEmpty(recordEntity1.getNext())) {
								nextPage = "";
							} else {
								nextPage = recordEntity1.getNext();
							}
							
							// The JSON travels as a string with the paging arguments and is parsed
							// again in handler before syncing.
							Message msg = new Message();
							msg.what = SYNC_DB_ACTION;
							Bundle bundle = msg.getData();
							bundle.putString("json", json.toString());
							bundle.putInt("offsetItem", offsetItem);
							bundle.putInt("totalItem", totalItem);
							bundle.putString("searchKey", searchKey);
							bundle.putBoolean("clearList", clearList);
							handler.sendMessage(msg);
							
						} else {
							// 数据异常 获取失败
							emptyView.setVisibility(View.VISIBLE);
							ifSun.setImageResource(R.drawable.sad_bg);
							ifSunTxt.setText(ralrano.core.R.string.get_data_fail_huawei);
							refreshExpandListView.onRefreshComplete();
							moreFootView.setVisibility(View.GONE);
							loadFinish = true;
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mWaitDialog.dismiss();
					// The loading state is ended here so later loads are not blocked.
					refreshExpandListView.onRefreshComplete();
					moreFootView.setVisibility(View.GONE);
					loadFinish = true;
					GeneralTools.checkTokenExpired(getActivity(), error);
				}
			});	        
		
		}
	}
	
	/**
	 * Created with the fragment, so it is bound to the looper of the thread that constructed it.
	 * For SYNC_DB_ACTION only a string that parses as JSON starts a DatabaseSyncThread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST:
				refreshScreenAfterRatioSubmit();
				break;
			case SYNC_DB_ACTION:
				Bundle bundle = msg.getData();
				String json = bundle.getString("json");
				int offsetItem = bundle.getInt("offsetItem");
				int totalItem = bundle.getInt("totalItem");
				String searchKey = bundle.getString("searchKey");
				boolean clearList = bundle.getBoolean("clearList");
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(json);
				} catch (JSONException e) {
				}
				if (jsonObj != null) {
					DatabaseSyncThread st = new DatabaseSyncThread(jsonObj);
					st.setAccount(accountName);
					st.setOffsetItem(offsetItem);
					st.setTotalItem(totalItem);
					st.setSearchKey(searchKey);
					st.setClearList(clearList);
					st.execute((Void)null);
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Refreshes through handler, so refreshScreenAfterRatioSubmit runs on the handler's thread.
	 */
	public void notifyRefreshData() {
		handler.sendEmptyMessage(REFRESH_LIST);
	}
	
	/**
	 * itemSize is listData.size() when above 20, else 20, so 35 rows request count=35 and 12 rows
	 * request 20; with listData null the previous static value is kept. The result is synced over
	 * range 0 to itemSize with clearList, replacing every shown row.
	 */
	public void refreshScreenAfterRatioSubmit() {
		if(listData != null){
			if(listData.size()>20){
				itemSize = listData.size();
			}else{
				itemSize = 20;
			}
		}
		String url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/?status=2&year=2013&order=-last_update_time&count=" + itemSize;
		mRequestHelper.getJSONObject4Get(url, 180000, true, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						if (json == null) {
							refreshExpandListView.onRefreshComplete();
						} else {
							Log.v("tbp", "json="+json);
							Gson gson = new Gson();
							LearnRecordEntity recordEntity = gson.fromJson(json.toString(), LearnRecordEntity.class);
							if (recordEntity != null) {
								// The parse only checks that the body is usable; the sync receives
								// the original JSONObject directly, without going through handler.
								DatabaseSyncThread st = new DatabaseSyncThread(json);
								st.setAccount(accountName);
								st.setOffsetItem(0);
								st.setTotalItem(itemSize);
								st.setClearList(true);
								st.execute((Void)null);
							} else {
								// 数据异常 获取失败
								refreshExpandListView.onRefreshComplete();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						GeneralTools.checkTokenExpired(getActivity(), error);
					}
				});
	}
	
	/**
	 * Final step of every successful fetch: writes the server JSON into the cache for the account
	 * and key, reads the requested range back, and shows it; every path through onPostExecute ends
	 * the load.
	 */
	class DatabaseSyncThread extends AsyncTask<Void, List<LearnRecordEntity.Results>, List<LearnRecordEntity.Results>> {
		private String account;
		private int totalItem = 20;
		private int offsetItem = 0;
		private String searchKey = null;
		private boolean clearList = false;
		private JSONObject jsonObj;
		
		public DatabaseSyncThread(JSONObject jsonObj) {
			this.jsonObj = jsonObj;
		}
		
		public void setAccount(String account) {
			this.account = account;
		}

		public void setTotalItem(int totalItem) {
			this.totalItem = totalItem;
		}

		public void setOffsetItem(int offsetItem) {
			this.offsetItem = offsetItem;
		}

		public void setSearchKey(String searchKey) {
			this.searchKey = searchKey;
		}

		public void setClearList(boolean clearList) {
			this.clearList = clearList;
		}


		/**
		 * 同步数据库
		 */
		@Override
		protected List<LearnRecordEntity.Results> doInBackground(Void... params) {
			List<LearnRecordEntity.Results> results = null;
			try {
				mDBManager.syncR(jsonObj, account, searchKey);
				results = mDBManager.queryR(account, searchKey, offsetItem + "," + totalItem);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return results;
		}

		@Override
		protected void onPostExecute(List<LearnRecordEntity.Results> results) {
			super.onPostExecute(results);
			// Rows found are appended, after a clear when clearList is set. No rows clears the
			// list only when clearList is set, then shows the smile empty view with the no-courses
			// text.
			if(results != null && results.size()>0){
				emptyView.setVisibility(View.GONE);
				if(clearList){
					listData.clear();
				}
				listData.addAll(results);
				adapter.setData(listData);
				adapter.notifyDataSetChanged();				
			}else{
				if(clearList){
					listData.clear();
					adapter.setData(listData);
					adapter.notifyDataSetChanged();
				}
				emptyView.setVisibility(View.VISIBLE);
				ifSun.setImageResource(R.drawable.smile_bg);
				ifSunTxt.setText(ralrano.core.R.string.learn_record_has_no_courses);
			}
			
			// Runs for both outcomes so the spinner stops, the footer hides, and new loads are
			// allowed again.
			refreshExpandListView.onRefreshComplete();// 刷新完成
			moreFootView.setVisibility(View.GONE);
			loadFinish = true;
			cancel(true);
		}
		
	}
	
	/**
	 * First step of each load: reads a cached range and shows it at once, then actionType picks
	 * the network fetch and the range the later sync uses.
	 */
	class DatabaseQueryThread extends AsyncTask<Void, List<LearnRecordEntity.Results>, List<LearnRecordEntity.Results>> {
		private String url;
		private String account;
		private int totalItem = 20;
		private int offsetItem = 0;
		private String searchKey = null;
		private boolean clearList = false;
		
		private int actionType;
		
		public DatabaseQueryThread(int actionType){
			this.actionType = actionType;
		}
		
		public void setUrl(String url) {
			this.url = url;
		}
		
		public void setAccount(String account) {
			this.account = account;
		}

		public void setTotalItem(int totalItem) {
			this.totalItem = totalItem;
		}

		public void setOffsetItem(int offsetItem) {
			this.offsetItem = offsetItem;
		}

		public void setSearchKey(String searchKey) {
			this.searchKey = searchKey;
		}

		public void setClearList(boolean clearList) {
			this.clearList = clearList;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Marks a load as running; scrolling and pull-down skip new loads while it is false.
			// It becomes true again only after DatabaseSyncThread finishes or getNetData ends
			// early on an empty URL, an empty response, an unparsable response or a request error. Being static, it
			// is shared by every instance of this fragment.
			loadFinish = false;	
		}

		@Override
		protected List<LearnRecordEntity.Results> doInBackground(Void... arg0) {
			List<LearnRecordEntity.Results> results = null;
			try {
				// Uses the same "offset,total" range string as the sync thread, such as "20,20"
				// for a second page.
				results = mDBManager.queryR(account, searchKey, offsetItem + "," + totalItem);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return results;
		}
		
		@Override
		protected void onPostExecute(List<LearnRecordEntity.Results> results) {
			super.onPostExecute(results);
			// An empty or null cache result leaves the list untouched, so old rows stay on screen
			// until the network result arrives.
			if(results != null && results.size()>0){
				emptyView.setVisibility(View.GONE);
				if(clearList){
					listData.clear();
				}
				listData.addAll(results);
				adapter.setData(listData);
				adapter.notifyDataSetChanged();				
			}
			
			switch (actionType) {
			// INIT and SEARCH show the wait dialog only when the cache had nothing; the network
			// result then replaces the list over the same range.
			case ACTION_INIT:
				if(results != null && results.size()>0){
					getNetData(false,url,searchKey,true,offsetItem,totalItem);
				}else{
					getNetData(true,url,searchKey,true,offsetItem,totalItem);			
				}
				break;
			case ACTION_SEARCH:
				if(results != null && results.size()>0){
					getNetData(false,url,searchKey,true,offsetItem,totalItem);
				}else{
					getNetData(true,url,searchKey,true,offsetItem,totalItem);
				}
				break;
			case ACTION_UP_REFRESH:
					// Pull-down never shows the dialog and always replaces the list with the fresh
					// first page.
					getNetData(false,url,searchKey,true,offsetItem,totalItem);
				break;
			case ACTION_DOWN_REFRESH:
				// With cached rows the list has already grown, so the sync re-reads rows 0 to the
				// new size with a clear: 20 shown plus 20 cached gives "0,40". With no cached rows
				// the sync appends the requested range, such as "20,20".
				if(results != null){
					if(results.size()>0){
						getNetData(false,url,searchKey,true,0,listData.size());
					}else{
						getNetData(false,url,searchKey,false,offsetItem,totalItem);
					}
				}
				break;
			default:
				break;
			}
			
			cancel(true);
		}
	}

}
