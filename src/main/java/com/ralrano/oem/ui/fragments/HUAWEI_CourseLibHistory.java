/*
 * Shows the signed-in account's finished task records in a pull-to-refresh expandable list,
 * reading from a local cache first and then from the server. DatabaseQueryThread reads cached rows
 * and shows them, then calls getNetData. On a response, getNetData posts a SYNC_DB_ACTION message
 * to handler, which starts DatabaseSyncThread. That task writes the JSON into the cache, queries
 * it again, and replaces or extends listData. The static loadFinish flag is cleared when a query
 * task starts and set again when a sync ends or a fetch fails, and it keeps scroll paging and
 * pull-down refresh from overlapping. Child and group clicks open a screen chosen by the type of
 * each record's content.
 */
package com.ralrano.oem.ui.fragments;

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
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikoomlp.cache.CacheDBManager;
import com.android.galnotec.phone.CoursVideoActivity;
import com.android.gikoomlp.phone.CourseDetailActivity;
import com.android.galnotec.phone.TaskAttendActivity;
import com.android.galnotec.phone.TestResultActivity;
import com.android.gikoomlp.phone.adapter.LearnRecordAdapter;
import com.android.gikoomlp.phone.entity.LearnRecordEntity;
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
 * The lint suppression covers the anonymous Handler in the handler field, which keeps a reference
 * to this fragment.
 */
@SuppressLint("HandlerLeak")
public class HUAWEI_CourseLibHistory extends Fragment {
	public static final String TAG = HUAWEI_CourseLibHistory.class.getSimpleName();
	/**
	 * Static, so other code can reach the live instance; initUI sets it and onDestroy clears it.
	 */
	public static Fragment context = null;
	/**
	 * Static and read from Preferences in initUI, so every instance shares the most recently read
	 * account.
	 */
	private static String accountName = null;
	/**
	 * Swaps "/v1" in the configured host for "/custom", so a host ending in "/v1/" gives a request
	 * path under "/custom/".
	 */
	private static final String BASE_URL = AppConfig.getHost().replace("/v1", "/custom") + "notification/learner/usertask/ongoing-plan/?create_from=1&status=2&order=-last_update_time";
	private static final String SEARCH_URL = AppConfig.getHost().replace("/v1", "/custom") + "notification/learner/usertask/ongoing-plan/?create_from=1&status=2&order=-last_update_time&keyword=";
	/**
	 * Shared by all instances; false while a query, fetch and sync chain is running, so the scroll
	 * and pull-down handlers skip starting a second chain.
	 */
	private static boolean loadFinish = true;
	/**
	 * Used only as a Handler message code, so sharing the value 0 with ACTION_INIT causes no
	 * clash; SYNC_DB_ACTION (1) is the other code handleMessage accepts.
	 */
	private static final int REFRESH_LIST = 0;
	/**
	 * These action codes choose the branch in DatabaseQueryThread.onPostExecute that decides how
	 * the network fetch follows the cache read.
	 */
	private static final int ACTION_INIT       = 0;
	private static final int ACTION_SEARCH     = 1;
	private static final int ACTION_UP_REFRESH = 2;
	private static final int ACTION_DOWN_REFRESH = 3;
	private ImageView taskMenu;
	private TextView recordTitle;
	private PullToRefreshExpandableListView refreshExpandListView;
	private ExpandableListView expandList;
	private View moreFootView;
	private LayoutInflater inflater;
	private LearnRecordAdapter adapter;
	private List<LearnRecordEntity.Results> listData;
	/**
	 * Holds the most recent notice parsed from a notice click response.
	 */
	private NoticeEntity noticeEntity = null;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mWaitDialog;
	/**
	 * Server URL of the next page, set from each list response; an empty string means no more
	 * pages, and the scroll listener then loads nothing.
	 */
	private String nextPage;
	private EditText searchEdit;
	private Button cancelBt;
	private View searchView;
	public static final int SYNC_DB_ACTION = 1;
	/**
	 * Assigned in onActivityCreated before the first DatabaseQueryThread runs, which needs it in
	 * doInBackground.
	 */
	private CacheDBManager mDBManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.time_line_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initUI();
		mDBManager = AppConfig.getDBManager();
		DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_INIT);
		qt.setUrl(BASE_URL);
		qt.setAccount(accountName);
		qt.setTotalItem(20);
		qt.setOffsetItem(0);
		qt.setClearList(false);
		qt.execute();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		mRequestHelper.cancelRequest();
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	/**
	 * Binds the views and listeners, sets up the wait dialog whose cancel stops pending requests,
	 * and finishes with initSearchUi.
	 */
	private void initUI() {
		mRequestHelper = new VolleyRequestHelper(getActivity(), TAG);
		mWaitDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
    	context = this;
		taskMenu = (ImageView) getView().findViewById(R.id.menu_left);
		recordTitle = (TextView) getView().findViewById(R.id.task_title);
		searchEdit = (EditText) getView().findViewById(R.id.search_et);
		// The title is replaced only for these three package values; any other package keeps the
		// title from the layout.
		if (AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
			recordTitle.setText(ralrano.core.R.string.ccfa_slider_history);
		} else if (AppConfig.getPackage().equals(AppConfig.G_TALK_PACKAGE)) {
			recordTitle.setText(ralrano.core.R.string.gtalk_silder_history);
		} else if (AppConfig.getPackage().equals(AppConfig.SEAGATE_PACKAGE)) {
			recordTitle.setText(ralrano.core.R.string.seagate_silder_history);
		}
		// The metro preference picks the menu icon first; the package checks below run afterwards
		// and can override both the icon and the title.
		if (Preferences.getBoolean("is_metro_style", false)) {
			taskMenu.setImageResource(R.drawable.metro_home);
		} else {
			taskMenu.setImageResource(R.drawable.titlebar_menu_left);
		}
		// 部分渠道的私有设置
		if (AppConfig.RYBBABY_PACKAGE.equals(AppConfig.getPackage())) {
			taskMenu.setImageResource(R.drawable.metro_home);
			recordTitle.setText("学习档案");
		} else if (AppConfig.FORNET_SCRET_PACKAGE.equals(AppConfig.getPackage())) {
			recordTitle.setText("已完成问卷");
		}
		if (AppConfig.PYCF_PACKAGE.equals(AppConfig.getPackage())) {
			taskMenu.setImageResource(R.drawable.metro_home);
        }
		// The menu button goes back to the main frame on one package value. Otherwise, on an
		// MPSMainPager it shows the main frame or the side menu depending on the metro preference.
		// On any other host activity it does nothing.
		taskMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getActivity() != null){
					if (AppConfig.PYCF_PACKAGE.equals(AppConfig.getPackage())) {
						if (getActivity() instanceof PYCF_MainPager) {
							PYCF_MainPager mmp = (PYCF_MainPager)getActivity();
							mmp.showMainFrame();
						}
					} else {
						if (getActivity() instanceof MPSMainPager) {
							MPSMainPager mmp = (MPSMainPager)getActivity();
							if(Preferences.getBoolean("is_metro_style", false)){
								mmp.showMainFrame();
							}else{
								mmp.showMenu();
							}
						}
					}
				}
			}
		});
		// Read here, before onActivityCreated passes accountName to the first query task; an unset
		// preference yields an empty account.
		accountName = Preferences.getString("account_name", "");
		refreshExpandListView = (PullToRefreshExpandableListView) getView().findViewById(R.id.refreshExpandList);
		expandList = refreshExpandListView.getRefreshableView();
		// 底部视图
		inflater = LayoutInflater.from(getActivity());
		moreFootView = inflater.inflate(R.layout.list_foot_fresh_view, null);
		// The footer is the list's last row and signals that the next page is loading; the load
		// paths hide it again when they end.
		expandList.addFooterView(moreFootView);
		// 屏蔽分割线
		expandList.setFooterDividersEnabled(false);
		// Paging starts only once scrolling stops (state 0 is the idle state) with the footer row,
		// counted in getCount, as the last visible position.
		expandList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view,
                    int scrollState) {
                // 滚动到底部时加载下一页
                if (scrollState == 0
                        && view.getLastVisiblePosition() == view
                                .getCount() - 1) {
                    // Offline, the footer is hidden and a toast is shown instead of loading.
                    if (!NetStateService.getState()) {
                        moreFootView.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), ralrano.core.R.string.common_network_disable, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                    	// 若正在刷新则不加载
                        if(!loadFinish) {
                            moreFootView.setVisibility(View.GONE);
                            return;
                        }
                        
                        // A page is requested only when the previous response gave a next URL. The
                        // cache read starts at the current list size, for example offset 20 after
                        // one page of 20.
                        if (!TextUtils.isEmpty(nextPage)) {
                            moreFootView.setVisibility(View.VISIBLE);
                            DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_DOWN_REFRESH);
                    		qt.setUrl(nextPage);
                    		qt.setAccount(accountName);
                    		qt.setTotalItem(20);
                    		qt.setOffsetItem(listData.size());
                    		qt.setClearList(false);
                    		qt.execute();
                        }
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
        // 初始化刷新控件
        refreshExpandListView.setPullToRefreshEnabled(true);
		// Only pull-down does anything; the pull-up callback is empty because paging is driven by
		// the scroll listener.
		refreshExpandListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
                	@Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ExpandableListView> refreshView) {
                        loadOnPullDownData();
                    }
                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ExpandableListView> refreshView) {
                    }
                });
		// 初始化数据加载
        listData = new ArrayList<LearnRecordEntity.Results>();
        // The adapter gets the same listData instance that the tasks later clear and refill before
        // notifying it.
        adapter = new LearnRecordAdapter(getActivity(), listData);
		expandList.setAdapter(adapter);
		expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The tapped group's record supplies the task and id, and the child index picks
				// the content item whose type decides which screen opens.
				LearnRecordEntity.Results result = listData.get(groupPosition);
				final int task = listData.get(groupPosition).getTask();
				LearnRecordEntity.ResultContents content = result.getContent().get(childPosition);
				String type = content.getType();
				if ("course".equals(type)) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(getActivity(), CourseDetailActivity.class);
					bundle.putString("task_id", listData.get(groupPosition).getId() + "");
					bundle.putString("account_name", accountName);
					bundle.putString("course_id", content.getId() + "");
					bundle.putBoolean("from_record", true);
					bundle.putString("big_cover", content.getContent().getBig_cover());
					bundle.putString("description", content.getContent().getDescription());
					bundle.putString("course_name", content.getContent().getName());
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				} else if ("exam".equals(type)) {
					LearnRecordEntity.Results results = listData.get(groupPosition);
					int status = results.getStatus();
					// A status of 4 shows a toast; any other status opens the result screen with
					// the exam's timing, score and pass data.
					if(4 != status) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						intent.setClass(getActivity(), TestResultActivity.class);
						bundle.putString("usertask_id",results.getContent().get(childPosition).getId() + "");
						bundle.putString("exam_time", content.getContent().getExam_time());
						bundle.putString("exam_score", content.getContent().getScore() + "");
						bundle.putString("exam_id", content.getContent().getId() + "");
						bundle.putString("exam_result", content.getContent().getExam_result() + "");
						bundle.putString("left_spend_time", content.getContent().getLeft_spent_time() + "");
						bundle.putBoolean("exam_if_passed", content.getContent().getIs_passed());
						intent.putExtras(bundle);
						getActivity().startActivity(intent);
					} else {
					    Toast.makeText(getActivity(), ralrano.core.R.string.learn_record_overdue_exam_worn, Toast.LENGTH_SHORT).show();
					}
				} else if ("notice".equals(type)) {
								// The notice URL is the notice id followed by "/?task=" and the
								// group's task, for example id 7 and task 3 give ".../7/?task=3".
								final int noticeId = content.getContent().getId();
								String getNoticeUrl = AppHttpUrls.URL_ACTION_NOTICE + noticeId
										+ "/?task=" + task;
								mWaitDialog.show();
								mRequestHelper.getJSONObject4Get(getNoticeUrl,
										3 * 60 * 1000, true,
										new Response.Listener<JSONObject>() {
											@Override
											public void onResponse(
													JSONObject json) {
												mWaitDialog.dismiss();
												if (json != null) {
													noticeEntity = new Gson()
															.fromJson(
																	json.toString(),
																	NoticeEntity.class);
													// A parsed notice opens through an implicit intent
													// action with the entity, notice id and task in the
													// extras; a parse that yields null shows a toast
													// instead.
													if (noticeEntity != null) {
														Bundle bundle = new Bundle();
														bundle.putSerializable(
																"notice_entity",
																noticeEntity);
														bundle.putString(
																"notice_id",
																noticeId + "");
														bundle.putString(
																"notice_task",
																task + "");
														Intent intent = new Intent(
																"ralrano.huawei.action.notice.broswer");
														intent.putExtras(bundle);
														getActivity().startActivity(intent);
													} else {
														Toast.makeText(
																getActivity(),
																ralrano.core.R.string.learn_record_nodata_tip,
																Toast.LENGTH_SHORT)
																.show();
													}
												} else {
													Toast.makeText(
															getActivity(),
															ralrano.core.R.string.learn_record_null_tip,
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										},
										new Response.ErrorListener() {
											@Override
											public void onErrorResponse(
													VolleyError error) {
												// On failure only the wait dialog is dismissed; no
												// toast is shown.
												mWaitDialog.dismiss();
											}
										});
							} else if("survey".equals(type)) {
								Toast.makeText(getActivity(), ralrano.core.R.string.learn_record_survey_worn, Toast.LENGTH_SHORT).show();
							} else if("applysystem".equals(type)) {
								// Apply-system and live-course items pass the group id as task_id
								// plus the item id under their own key.
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("task_id", listData.get(groupPosition).getId() + "");
								bundle.putString("apply_system_id", content.getContent().getId() + "");
								intent.putExtras(bundle);
								intent.setClass(getActivity(), TaskAttendActivity.class);
				                startActivity(intent);
							} else if("livecourse".equals(type)){
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("task_id", listData.get(groupPosition).getId() + "");
								bundle.putString("live_course_id", content.getContent().getId() + "");
								bundle.putBoolean("live_course_ratio_false", true);
								intent.putExtras(bundle);
								intent.setClass(getActivity(), CoursVideoActivity.class);
				                startActivity(intent);
							}
				// Returns true for every child click, including types with no branch, so the click
				// is always reported as handled.
				return true;
			}
		});
		//点击移动平台任务组
		expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				boolean click = false;
				// Reads the first content item, so every group must have at least one. A
				// "mobiletask" group opens a plan browser with the whole record and returns true,
				// which stops the group from expanding; any other type returns false and expands
				// normally.
				LearnRecordEntity.ResultContents content = listData.get(groupPosition).getContent().get(0);
				String type = content.getType();
				if("mobiletask".equals(type)){
					Intent intent = new Intent("ralrano.huawei.plantask.broswer");
					intent.putExtra("results", (Serializable) listData.get(groupPosition));
					startActivity(intent);
					click = true;
				}else{
					click = false;
				}
				return click;
			}
		});

		// A group marked "true" in getInvalid is collapsed right after expanding and a toast is
		// shown. Any other group collapses all the rest, so at most one group stays open.
		expandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				boolean ifValid = false;
				String invalid = listData.get(groupPosition).getInvalid();
				if("true".equals(invalid)){
					ifValid = true;
				}
				if(ifValid){
					for(int i = 0; i < listData.size(); i++){
						if(groupPosition == i){
							expandList.collapseGroup(i);
						}
					}
					Toast.makeText(getActivity(), getActivity().getString(ralrano.core.R.string.task_has_invalid), Toast.LENGTH_SHORT).show();
				}else{
					for(int i = 0; i < listData.size(); i++){
						if(groupPosition != i){
							expandList.collapseGroup(i);
						}
					}
				}
			}
		});
		initSearchUi();
	}

	
	/**
	 * The search bar is shown and wired only for two package values; for all others searchView and
	 * cancelBt stay null and the edit box gets no listener.
	 */
	private void initSearchUi(){
		//SEARCH SETTINGS
		if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)
				|| AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)){
			searchView = getView().findViewById(R.id.search_rl);
			searchView.setVisibility(View.VISIBLE);
			cancelBt = (Button) getView().findViewById(R.id.cancel_bt);
			searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
					// The search key action with a non-blank key starts a search from the cache
					// that replaces the list. The key is URL-encoded into SEARCH_URL and also
					// passed to the cache query.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						String searchKey = searchEdit.getText().toString().trim();
						if(TextUtils.isEmpty(searchKey)){
							GeneralTools.showToast(getActivity(), ralrano.core.R.string.task_search_tip, Gravity.CENTER);
						} else {
							DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_SEARCH);
							qt.setUrl(SEARCH_URL + Uri.encode(searchKey));
							qt.setAccount(accountName);
							qt.setTotalItem(20);
							qt.setOffsetItem(0);
							qt.setSearchKey(searchKey);
							qt.setClearList(true);
							qt.execute();
						}
					}
					// Returns true for every editor action, so the keyboard's default handling
					// never runs.
					return true;
				}
			});
			// Cancel empties the search box, so loadOnPullDownData takes its no-keyword branch and
			// reloads the full list.
			cancelBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchEdit.getText().toString().trim();
					searchEdit.setText("");
					loadOnPullDownData();
				}
			});
		}
	}
	
	/**
	 * 下拉刷新加载数据
	 */
	private void loadOnPullDownData() {
		// A blank search box means a full refresh gated by network state and loadFinish. A
		// non-blank box reruns the search, and that branch skips both checks.
		String searchKey = searchEdit.getText().toString().trim();
		if(TextUtils.isEmpty(searchKey)){
			String label = DateUtils.formatDateTime(getActivity(), System
					.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
					| DateUtils.FORMAT_SHOW_DATE
					| DateUtils.FORMAT_ABBREV_ALL);
			// 检测网络
			if (!NetStateService.getState()) {
				refreshExpandListView.onRefreshComplete();
				Toast.makeText(getActivity(), ralrano.core.R.string.common_network_disable,
						Toast.LENGTH_SHORT).show();
			} else {
				// 若正在更新则不加载
				if(!loadFinish) {
					refreshExpandListView.onRefreshComplete();
					return;
				}
				// 支持下拉刷新控件的数据刷新提示
				refreshExpandListView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// Collapses every group before the list is replaced, so no expanded state is left
				// on rows that are about to change.
				for(int i = 0; i < listData.size(); i++){
					expandList.collapseGroup(i);
				}
				DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_UP_REFRESH);
				qt.setUrl(BASE_URL);
				qt.setAccount(accountName);
				qt.setTotalItem(20);
				qt.setOffsetItem(0);
				qt.setClearList(true);
				qt.execute();
			}
		} else {
			// With a keyword, a pull-down repeats the search from offset 0 and replaces the list.
			DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_SEARCH);
			qt.setUrl(SEARCH_URL + Uri.encode(searchKey));
			qt.setAccount(accountName);
			qt.setTotalItem(20);
			qt.setOffsetItem(0);
			qt.setSearchKey(searchKey);
			qt.setClearList(true);
			qt.execute();
		}

	}

	/**
	 * Runs on the thread that created the fragment. SYNC_DB_ACTION turns a fetched response into a
	 * cache sync, and REFRESH_LIST reloads everything currently shown.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case SYNC_DB_ACTION:{
					Bundle bundle = msg.getData();
					String json = bundle.getString("json");
					int offsetItem = bundle.getInt("offsetItem");
					int totalItem = bundle.getInt("totalItem");
					String searchKey = bundle.getString("searchKey");
					boolean clearList = bundle.getBoolean("clearList");
					JSONObject jsonObj = null;
					// The JSON arrives as a string in the message bundle; if it does not parse, no
					// sync starts.
					try {jsonObj = new JSONObject(json);} catch (JSONException e) {}
					if(null != jsonObj){
						DatabaseSyncThread st = new DatabaseSyncThread(jsonObj);
						st.setAccount(accountName);
						st.setOffsetItem(offsetItem);
						st.setTotalItem(totalItem);
						st.setSearchKey(searchKey);
						st.setClearList(clearList);
						st.execute();
					}
					break;
				}
				case REFRESH_LIST:{
					refreshScreenAfterRatioSubmit();
					break;
				}
			}
		}
	};
	/**
	 * 网络访问
	 * @param loadPopupWin
	 * @param url
	 */
	private void getNetData(boolean loadPopupWin, final String url, final String searchKey, final boolean clearList, final int offsetItem, final int totalItem) {
		// An empty or null URL ends the load at once: the refresh indicator stops, the footer
		// hides and loadFinish is set again.
		if(url == null || "".equals(url)){
			refreshExpandListView.onRefreshComplete();
			moreFootView.setVisibility(View.GONE);
			loadFinish = true;
			return;
		}
		// The wait dialog is shown only when asked, which the query task does when the cache had
		// nothing to show.
		if(loadPopupWin) mWaitDialog.show();
		mRequestHelper.getJSONObject4Get(url, 3 * 60 * 1000, true, new Response.Listener<JSONObject>() {
			@Override
            public void onResponse(JSONObject json) {
				mWaitDialog.dismiss();
				// Every path that does not hand off to the sync task stops the refresh, hides the
				// footer and sets loadFinish, so later loads are not blocked.
				if(json == null){
		            refreshExpandListView.onRefreshComplete();
		            moreFootView.setVisibility(View.GONE);
		            loadFinish = true;
				}else{
					// Gson is used here only to read the next-page URL; the raw JSON string goes
					// on to the handler for the cache sync.
					LearnRecordEntity entity = new Gson().fromJson(json.toString(), LearnRecordEntity.class);
					if (entity != null) {
					    if (TextUtils.isEmpty(entity.getNext())) {
				            nextPage = "";
				        } else {
				            nextPage = entity.getNext();
				        }
					    // The paging and search values travel in the message bundle so the sync
					    // task rereads the same range of the cache.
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
						refreshExpandListView.onRefreshComplete();
						moreFootView.setVisibility(View.GONE);
						loadFinish = true;
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
            public void onErrorResponse(VolleyError error) {
				// A failed request ends the load the same way as an empty response and then passes
				// the error to the token-expiry check.
				mWaitDialog.dismiss();
				refreshExpandListView.onRefreshComplete();
				moreFootView.setVisibility(View.GONE);
				loadFinish = true;
				GeneralTools.checkTokenExpired(getActivity(), error);
			}
		});
	}
	/**
	 * Row count for the full reload: the list size when over 20, otherwise 20, for example 35
	 * shown rows give 35 and 12 give 20.
	 */
	static int itemSize;
	/**
	 * 通知刷新列表数据
	 */
	public void notifyRefreshData(){
		// Posts REFRESH_LIST so refreshScreenAfterRatioSubmit runs on the handler's thread.
		handler.sendEmptyMessage(REFRESH_LIST);
	}
	
	/**
	 * Reloads as many rows as are shown (at least 20) in one request, then syncs the cache and
	 * replaces the list from offset 0. It does not use the search key, does not change nextPage,
	 * and goes straight to DatabaseSyncThread without the handler.
	 */
	public void refreshScreenAfterRatioSubmit(){
		if(listData != null){
			if(listData.size() > 20){
				itemSize = listData.size();
			}else{
				itemSize = 20;
			}
		}
        // Unlike BASE_URL, this URL uses the host as configured and asks for itemSize rows in one
        // response.
        String url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/?status=" + 2 + "&year=" + 2013 + "&order=-last_update_time&count=" + itemSize;
		mRequestHelper.getJSONObject4Get(url, 3 * 60 * 1000, true, new Response.Listener<JSONObject>() {
			@Override
            public void onResponse(JSONObject json) {
				if(json == null){
		            refreshExpandListView.onRefreshComplete();
				}else{
					Log.v("tbp", "json=" + json);
					LearnRecordEntity entity = new Gson().fromJson(json.toString(), LearnRecordEntity.class);
					if (entity != null) {
						// The sync task's onPostExecute completes the refresh and sets loadFinish,
						// which this method never cleared.
						DatabaseSyncThread st = new DatabaseSyncThread(json);
						st.setAccount(accountName);
						st.setOffsetItem(0);
						st.setTotalItem(itemSize);
						st.setClearList(true);
						st.execute();
					}else {
						refreshExpandListView.onRefreshComplete();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
            public void onErrorResponse(VolleyError error) {
				// A failed request only runs the token-expiry check; the list and refresh
				// indicator are left as they are.
				GeneralTools.checkTokenExpired(getActivity(), error);
			}
		});
	}
	
	/**
	 * Reads cached rows for the account and optional keyword, shows them at once, then starts the
	 * network fetch that will refresh them. Callers set every field through the setters before
	 * calling execute.
	 */
	class DatabaseQueryThread extends AsyncTask<Void, List<LearnRecordEntity.Results>, List<LearnRecordEntity.Results>>{
		private String account, url;
		private int totalItem=20, offsetItem=0;
		private String searchKey=null;
		private boolean clearList=false;
		private int actionType;
		public DatabaseQueryThread(int actionType){this.actionType=actionType;}
		public void setUrl(String url){this.url=url;}
		public void setAccount(String account){this.account=account;}
		public void setTotalItem(int totalItem){this.totalItem=totalItem;}
		public void setOffsetItem(int offsetItem){this.offsetItem=offsetItem;}
		public void setSearchKey(String searchKey){this.searchKey=searchKey;}
		public void setClearList(boolean clearList){this.clearList=clearList;}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the cache read, so the scroll and pull-down handlers
			// see a load in progress from this point on.
			loadFinish = false;
		}
		@Override
		protected List<LearnRecordEntity.Results> doInBackground(Void... arg0) {
			List<LearnRecordEntity.Results> results = null;
			try{
				// The range goes to the cache as "offset,total", for example "20,20" for the
				// second page. An exception is printed and leaves results null.
				results = mDBManager.queryR(account, searchKey, offsetItem + "," + totalItem);
			}catch(Exception e){e.printStackTrace();}
			return results;
		}
		@Override
		protected void onPostExecute(List<LearnRecordEntity.Results> results) {
			super.onPostExecute(results);
			// An empty or null cache result leaves the shown list untouched, even when clearList
			// is set.
			if(null != results && results.size() > 0){
				if(clearList) listData.clear();
				listData.addAll(results);
				adapter.setData(listData);
				adapter.notifyDataSetChanged();
			}
			switch (actionType) {
				// Init and search always ask the sync to replace the list, and show the wait
				// dialog only when the cache had nothing to display.
				case ACTION_INIT:{
					if(null != results && results.size() > 0){
						getNetData(false, url, searchKey, true, offsetItem, totalItem);
					}else{
						getNetData(true, url, searchKey, true, offsetItem, totalItem);
					}
					break;
				}
				case ACTION_SEARCH:{
					if(null != results && results.size() > 0){
						getNetData(false, url, searchKey, true, offsetItem, totalItem);
					}else{
						getNetData(true, url, searchKey, true, offsetItem, totalItem);
					}
					break;
				}
				// A pull-down always fetches without the dialog and replaces the list from offset
				// 0.
				case ACTION_UP_REFRESH:{
					getNetData(false, url, searchKey, true, offsetItem, totalItem);
					break;
				}
				// When the cache already held the next page, listData has grown. The sync then
				// rereads rows from 0 up to the new size and replaces the list. For example, 20
				// shown plus 20 cached gives a sync of "0,40" with clearList set. With no cached
				// rows, or a failed cache read, the sync appends from the old offset.
				case ACTION_DOWN_REFRESH:{
					if(null != results && results.size() > 0){
						getNetData(false, url, searchKey, true, 0, listData.size());
					}else{
						getNetData(false, url, searchKey, false, offsetItem, totalItem);
					}
					break;
				}
			}
			cancel(true);
		}
	}
	
	/**
	 * Writes a server response into the cache, then reads the requested range back and shows it.
	 * It ends every load chain by completing the refresh, hiding the footer and setting
	 * loadFinish.
	 */
	class DatabaseSyncThread extends AsyncTask<Void, List<LearnRecordEntity.Results>, List<LearnRecordEntity.Results>>{
		private JSONObject jsonObj;
		private String account;
		private int totalItem=20, offsetItem=0;
		private String searchKey=null;
		private boolean clearList=false;
		public DatabaseSyncThread(JSONObject jsonObj){this.jsonObj=jsonObj;}
		public void setAccount(String account){this.account=account;}
		public void setTotalItem(int totalItem){this.totalItem=totalItem;}
		public void setOffsetItem(int offsetItem){this.offsetItem=offsetItem;}
		public void setSearchKey(String searchKey){this.searchKey=searchKey;}
		public void setClearList(boolean clearList){this.clearList=clearList;}
		
		@Override
		protected List<LearnRecordEntity.Results> doInBackground(Void... params) {
			List<LearnRecordEntity.Results> results = null;
			try{
				// The sync and the reread run in one try block, so a failed sync skips the reread
				// and results stay null.
				mDBManager.syncR(jsonObj, account, searchKey);
				results = mDBManager.queryR(account, searchKey, offsetItem + "," + totalItem);
			}catch(Exception e){e.printStackTrace();}
			return results;
		}

		@Override
		protected void onPostExecute(List<LearnRecordEntity.Results> results) {
			super.onPostExecute(results);
			// A non-null but empty result with clearList set empties the list, so a search with no
			// matches shows nothing, whereas a null result leaves the list as it was.
			if(null != results){
				if(clearList) listData.clear();
				listData.addAll(results);
				adapter.setData(listData);
				adapter.notifyDataSetChanged();
			}
			// This runs whether or not rows came back, so a failed sync still releases loadFinish
			// and stops the refresh indicator.
			refreshExpandListView.onRefreshComplete();
			moreFootView.setVisibility(View.GONE);
			loadFinish = true;
			cancel(true);
		}
	}
}
