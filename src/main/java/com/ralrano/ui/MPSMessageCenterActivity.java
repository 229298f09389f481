/*
 * Shows two server-backed, paged lists of plane records as JSON, "mine" from the parking-apron
 * endpoint and "find" from the plane endpoint, with two toggle buttons that act as a tab pair.
 * Each list has its own backing list, adapter, next-page URL and loading flag. getMineDatas and
 * getFindDatas replace a list with a first page, and loadMoreMineDatas and loadMoreFindDatas
 * append the page at the stored next URL when the last row becomes visible. onResume reloads both
 * lists at their current length, and onPause cancels requests and clears the loading flags.
 * Tapping a row wraps its record in a "results" array, parses it with Gson into AirPlaneGetEntity
 * and opens AirplaneObtainActivity.
 */
package com.ralrano.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.gikoomlp.phone.AirplaneObtainActivity;
import com.android.gikoomlp.phone.adapter.ZhiliaoFindListAdapter;
import com.android.gikoomlp.phone.adapter.ZhiliaoMineListAdapter;
import com.android.gikoomlp.phone.entity.AirPlaneGetEntity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.AppConfig;
import com.google.gson.Gson;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.Trace;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPSMessageCenterActivity extends Activity implements View.OnClickListener {
	public static final String TAG = MPSMessageCenterActivity.class.getSimpleName();
	/**
	 * Values for mCurrentLabel, assigned when one of the toggle buttons becomes checked.
	 */
	private static final int MINE = 0; //我的
	private static final int FIND = 1; //发现
	
	private Context mContext;
	
	private ToggleButton mMineSwitchBtn;
	private ToggleButton mFindSwitchBtn;
	private PullToRefreshListView mMineRefreshList;
	private PullToRefreshListView mFindRefreshList;
	private ImageView mMineEmptyViewIcon;
	private TextView mMineEmptyViewDes;
	private ListView mMineListView;
	private View mMineEmptyRootView;
	private ImageView mFindEmptyViewIcon;
	private TextView mFindEmptyViewDes;
	private ListView mFindListView;
	private View mFindEmptyRootView;
	private ImageButton mBack;
	private LinearLayout mMineFooterView;
	private LinearLayout mFindFooterView;
	private RelativeLayout mTitle_bar;
	
	private ZhiliaoMineListAdapter mMineListAdapter;
	private List<JSONObject> mMineListDatas;
	/**
	 * Holds the "next" field of the last mine response. Empty, or the literal "null" that
	 * org.json's optString gives for a JSON null, means there are no more pages.
	 */
	private String mMineNextUrl;
	
	private ZhiliaoFindListAdapter mFindListAdapter;
	private List<JSONObject> mFindListDatas;
	private String mFindNextUrl;
	
	private int mCurrentLabel = MINE;
	
	/**
	 * Each flag is set only by its last-item listener and cleared by its load-more callbacks, by
	 * dialog cancel and by onPause. While set, it blocks a second load-more and makes
	 * pull-to-refresh end at once.
	 */
	private boolean mIsMineLoading;
	private boolean mIsFindLoading;
	/**
	 * Read during onCreate, so its value at that time fixes which find empty layout is inflated.
	 * onResume also reads it to decide whether the mine list is fetched.
	 */
	private boolean mIsAdmin;
	
	private MPSWaitDialog mDialog;
	private VolleyRequestHelper mRequestHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be set before setContentView so the inflated layout picks it up.
		setTheme(MPSApplication.instance().getAppConfig().getMsgCenterThemeResId());
		setContentView(R.layout.v4_zhiliao_fragment);
		mContext = this;
		initComponents();
	}
	
	private void initComponents() {
		// One helper serves every request of this screen, so a single cancelRequest call stops
		// whatever is pending.
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// The dialog can be cancelled. Cancelling drops the pending requests and clears both
		// loading flags, so a later scroll to the end can start a load-more again.
		mDialog = new MPSWaitDialog(mContext,
				ralrano.core.R.string.aq_wait_msg,
				true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
				mIsMineLoading = false;
				mIsFindLoading = false;
			}
		});
		
		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitle_bar = (RelativeLayout) findViewById(R.id.title_bar);
		mMineSwitchBtn = (ToggleButton) findViewById(R.id.mine_switch_btn);
		mFindSwitchBtn = (ToggleButton) findViewById(R.id.find_switch_btn);
		mMineRefreshList = (PullToRefreshListView) findViewById(R.id.mine_refresh_listview);
		mFindRefreshList = (PullToRefreshListView) findViewById(R.id.find_refresh_listview);
		// The mine list starts visible and the find list hidden.
		mFindRefreshList.setVisibility(View.GONE);
		
		// These calls create mMineListDatas and mFindListDatas, which the toggle listeners below
		// read, so they must run first.
		initMineRefreshListeners();
		initFindRefreshListeners();
		
		// The toggles behave like radio buttons. If a checked button is unchecked while the other
		// is also unchecked, it is checked again. For example, tapping an already checked mine
		// button gives false, so the listener rechecks it, and that fires again with true and
		// reloads the list.
		mMineSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mCurrentLabel = MINE;
					// By the time this runs, mine is already checked, so the find listener's else
					// branch sees it checked and does nothing. Setting an already checked button
					// to true fires no listener.
					mFindSwitchBtn.setChecked(false);
					mMineSwitchBtn.setChecked(true);
					mMineRefreshList.setVisibility(View.VISIBLE);
					mFindRefreshList.setVisibility(View.GONE);
					
					// An empty list loads the default first page with the dialog. Otherwise the
					// list is reloaded from the start with count set to its current size, so it
					// keeps its length. For example, 40 loaded rows give count=40, and the next
					// URL then comes from that response.
					if(mMineListDatas.size() == 0){
						getMineDatas(true);
					}else{
						String url = AppConfig.getHost()
								+ "social/plane/parking-apron/?order=-last_update_time&count="+ mMineListDatas.size();
						getMineDatas(url, false);
					}
				}else{
					// Runs when mine is unchecked by a tap rather than by the find listener. Find
					// is then unchecked, so mine is forced back on.
					if(!mFindSwitchBtn.isChecked()){
						mMineSwitchBtn.setChecked(true);
					}
				}
			}
		});
		
		mFindSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mCurrentLabel = FIND;
					mFindSwitchBtn.setChecked(true);
					mMineSwitchBtn.setChecked(false);
					mMineRefreshList.setVisibility(View.GONE);
					mFindRefreshList.setVisibility(View.VISIBLE);
					
					if(mFindListDatas.size() == 0){
						getFindDatas(true);
					}else{
						String url = AppConfig.getHost()
								+ "social/plane/?order=-create_time&count="+ mFindListDatas.size();
						getFindDatas(url, false);
					}
				}else{
					if(!mMineSwitchBtn.isChecked()){
						mFindSwitchBtn.setChecked(true);
					}
				}
			}
		});
	}
	
	private void initMineRefreshListeners(){
		// The footer is inflated without a parent and stays hidden until a load-more starts.
		mMineFooterView = (LinearLayout) getLayoutInflater()
				.inflate(ralrano.core.R.layout.mps_list_footer, null);
		mMineFooterView.setVisibility(View.GONE);
		
		mMineEmptyRootView = (View) getLayoutInflater()
				.inflate(R.layout.v4_empty_view, null);
		mMineEmptyViewIcon = (ImageView) mMineEmptyRootView
				.findViewById(R.id.emptyViewIcon);
		mMineEmptyViewDes = (TextView) mMineEmptyRootView
				.findViewById(R.id.emptyViewDes);
		
		mMineListDatas = new ArrayList<JSONObject>();
		mMineListAdapter = new ZhiliaoMineListAdapter(mContext, mMineListDatas);
		mMineListView = mMineRefreshList.getRefreshableView();
		// The footer is added before setAdapter, which older Android versions require.
		mMineListView.addFooterView(mMineFooterView);
		mMineListView.setEmptyView(mMineEmptyRootView);
		mMineListView.setAdapter(mMineListAdapter);
		
		//下拉刷新
		mMineRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Ends the pull at once while a load-more is running, so two requests never write
				// the same list.
				if (mIsMineLoading) {
					mMineRefreshList.onRefreshComplete();
				} else {
					// Stamps the pull header with the current date and time as the last update
					// label.
					String label = DateUtils.formatDateTime(
							mContext, System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					mMineRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// No dialog here. The pull indicator shows progress, and both response
					// callbacks call onRefreshComplete to stop it.
					getMineDatas(false);
				}
			}
		});
		
		//上拉加载
		mMineRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// There is no next page, so the footer is hidden and no request is made.
				if (GeneralTools.isEmpty(mMineNextUrl)
						|| "null".equals(mMineNextUrl)) {
					mMineFooterView.setVisibility(View.GONE);
				} else {
					if (!mIsMineLoading) {
						// The flag is set before the request so that repeated last-item events
						// during the same scroll start no duplicates.
						mIsMineLoading = true;
						mMineFooterView.setVisibility(View.VISIBLE);
						loadMoreMineDatas();
					}
				}
			}
		});
		//列表项点击事件
		mMineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Returns null for the footer row, because it was added without data, so tapping
				// it does nothing.
				JSONObject jsonObj = (JSONObject) parent.getItemAtPosition(position);
				if (jsonObj == null) {
					return;
				}
				// A mine row wraps the plane. Its own "id" is sent separately, and only the nested
				// "plane_info" goes into a one-element "results" array, shaped like a list
				// response so AirPlaneGetEntity can parse it.
				String attentionId = jsonObj.optString("id"); //关注编号
				JSONObject toObtain = jsonObj.optJSONObject("plane_info");//以关注飞机信息
				JSONArray array = new JSONArray();
				array.put(toObtain);
				JSONObject jb = new JSONObject();
				try {
					jb.putOpt("results", array); //结构重组
					Trace.e(jb.toString()); //打印结构体
					//创建飞机实体
					AirPlaneGetEntity entity = new Gson().fromJson(jb.toString(), AirPlaneGetEntity.class);
					Intent intent = new Intent(mContext,AirplaneObtainActivity.class);
					intent.putExtra("entity_data", entity); //插入结构体
					// Tells the next screen that the plane came from the mine list and carries an
					// id.
					intent.putExtra("from_zhiliao_mine_action", true); //插入“我”的标记
					intent.putExtra("mine_attention_id", attentionId); //插入编号
					startActivity(intent);
					overridePendingTransition(
							R.anim.v4_anim_right_in_3s,
							R.anim.v4_anim_zoomout_95p_3s);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void initFindRefreshListeners(){
		mFindFooterView = (LinearLayout) getLayoutInflater()
				.inflate(ralrano.core.R.layout.mps_list_footer, null);
		mFindFooterView.setVisibility(View.GONE);
		
		// The admin layout has only a description view, so mFindEmptyViewIcon stays null in that
		// case. setFindSuccessEmptyView and setFindFailedEmptyView branch on the same flag.
		if(mIsAdmin){
			mFindEmptyRootView = (View) getLayoutInflater()
					.inflate(R.layout.v4_record_empty_view, null);
			mFindEmptyViewDes = (TextView) mFindEmptyRootView
					.findViewById(R.id.emptyViewDes);
		}else{
			mFindEmptyRootView = (View) getLayoutInflater()
					.inflate(R.layout.v4_empty_view, null);
			mFindEmptyViewIcon = (ImageView) mFindEmptyRootView
					.findViewById(R.id.emptyViewIcon);
			mFindEmptyViewDes = (TextView) mFindEmptyRootView
					.findViewById(R.id.emptyViewDes);
		}
		
		mFindListDatas = new ArrayList<JSONObject>();
		mFindListAdapter = new ZhiliaoFindListAdapter(mContext, mFindListDatas);
		mFindListView = mFindRefreshList.getRefreshableView();
		mFindListView.addFooterView(mFindFooterView);
		mFindListView.setEmptyView(mFindEmptyRootView);
		mFindListView.setAdapter(mFindListAdapter);
		
		//下拉刷新
		mFindRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (mIsFindLoading) {
					mFindRefreshList.onRefreshComplete();
				} else {
					String label = DateUtils.formatDateTime(
							mContext, System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					mFindRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					getFindDatas(false);
				}
			}
		});
		
		//上拉加载
		mFindRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (GeneralTools.isEmpty(mFindNextUrl)
						|| "null".equals(mFindNextUrl)) {
					mFindFooterView.setVisibility(View.GONE);
				} else {
					if (!mIsFindLoading) {
						mIsFindLoading = true;
						mFindFooterView.setVisibility(View.VISIBLE);
						loadMoreFindDatas();
					}
				}
			}
		});
		//列表项点击事件
		mFindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject jsonObj = (JSONObject) parent.getItemAtPosition(position);
				if (jsonObj == null) {
					return;
				}
				try {
					// A find row is the plane record itself, so the whole row goes into the
					// one-element "results" array.
					JSONObject object = new JSONObject(); //创建空机壳
					JSONArray array = new JSONArray(); //创建空飞机数组 
					array.put(jsonObj); //装进数组
					object.putOpt("results", array); //封装在结构体内
					Intent intent = new Intent(mContext,AirplaneObtainActivity.class);
					Bundle bundle = new Bundle(); //传输位置
					// Position 0 points at the only element of that array.
					bundle.putInt("position", 0);
					intent.putExtras(bundle); //传输位置
					
					AirPlaneGetEntity entity = new Gson().fromJson(object.toString(), AirPlaneGetEntity.class); 
					intent.putExtra("entity_data", entity); //传输飞机结构体
					// Marks the plane as not from the mine list, so no id is passed.
					intent.putExtra("from_zhiliao_mine_action", false); //这是来自“非我”的飞机
					startActivity(intent);
					overridePendingTransition(
							R.anim.v4_anim_right_in_3s,
							R.anim.v4_anim_zoomout_95p_3s);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 获取我的列表数据(非上拉刷新)
	 */
	private void getMineDatas(boolean showDialog){
		// A null URL makes the two-argument overload use the default first-page URL.
		getMineDatas(null, showDialog);
	}
	
	private void getMineDatas(String httpUrl, boolean showDialog){
		// Any showing dialog is dismissed first, so showDialog alone decides whether it is visible
		// for this request.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (showDialog) {
			mDialog.show();
		}
		
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				Trace.i("mzw", "get mine data == " + response);
				mMineRefreshList.onRefreshComplete(); //下拉刷新停止
				// A successful response replaces the list rather than appending to it. On a null
				// response the list ends empty and shows the failure view.
				mMineListDatas.clear(); //清空数组
				if (response != null) {
					// When count is 0, the success empty view is shown, and next is still updated
					// from the response.
					int count = response.optInt("count");
					mMineNextUrl = response.optString("next");
					if (count == 0) {
						setMineSuccessEmptyView();
					} else {
						JSONArray jsonArr = response.optJSONArray("results");
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObj = jsonArr.optJSONObject(i);
							mMineListDatas.add(jsonObj);
						}
					}
				} else {
					setMineFailedEmptyView();
				}
				// Must follow any change to mMineListDatas, because the adapter was built over
				// this same list object. Volley delivers callbacks on the main thread, so this is
				// allowed.
				mMineListAdapter.notifyDataSetChanged();
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				mMineRefreshList.onRefreshComplete();
				// The existing rows are kept. The failure texts show only while the list has no
				// rows.
				setMineFailedEmptyView();
				if(error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					// On 401 or 403, a new login is requested through
					// GeneralTools.loginWhenTokenExpired.
					if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED 
							|| statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
						GeneralTools.loginWhenTokenExpired(mContext);
					}
				}
			}
		};
		
		// The default first page holds 20 records, newest update first.
		String s = GeneralTools.isEmpty(httpUrl) ? AppConfig.getHost()
				+ "social/plane/parking-apron/?order=-last_update_time&count=20"
				: httpUrl;
		
		mRequestHelper.getJSONObject4Get(s,
				180000, true, success, error);
	}
	
	/**
	 * 获取发现飞机列表数据
	 */
	private void getFindDatas(boolean showDialog){
		getFindDatas(null, showDialog);
	}
	
	private void getFindDatas(String httpUrl, boolean showDialog){
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (showDialog) {
			mDialog.show();
		}
		
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				Trace.i("mzw", "get find data == " + response);
				mFindRefreshList.onRefreshComplete();
				// Like the mine callback, this replaces the find list with the response rather
				// than appending to it.
				mFindListDatas.clear();
				if (response != null) {
					int count = response.optInt("count");
					mFindNextUrl = response.optString("next");
					if (count == 0) {
						setFindSuccessEmptyView();
					} else {
						JSONArray jsonArr = response.optJSONArray("results");
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObj = jsonArr.optJSONObject(i);
							mFindListDatas.add(jsonObj);
						}
					}
				} else {
					setFindFailedEmptyView();
				}
				mFindListAdapter.notifyDataSetChanged();
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				mFindRefreshList.onRefreshComplete();
				setFindFailedEmptyView();
				if(error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED 
							|| statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
						GeneralTools.loginWhenTokenExpired(mContext);
					}
				}
			}
		};
		
		// The default first page holds 20 records, newest creation first.
		String s = GeneralTools.isEmpty(httpUrl) ? AppConfig.getHost()
				+ "social/plane/?order=-create_time&count=20"
				: httpUrl;
		mRequestHelper.getJSONObject4Get(s,
				180000, true, success, error);
	}
	
	/**
	 * 加载更多我的列表的数据
	 */
	private void loadMoreMineDatas() {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The flag is cleared first so that, whatever the response, the next last-item
				// event can try again.
				mIsMineLoading = false;
				if (response != null) {
					// next is stored before appending. A last page gives empty or "null", which
					// stops further loads. The footer stays visible until the last-item listener
					// next finds no page.
					mMineNextUrl = response.optString("next");
					JSONArray jsonArr = response.optJSONArray("results");
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject jsonObj = jsonArr.optJSONObject(i);
						mMineListDatas.add(jsonObj);
					}
					mMineListAdapter.notifyDataSetChanged();
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mIsMineLoading = false;
				if(error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED 
							|| statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
						GeneralTools.loginWhenTokenExpired(mContext);
					}
				}
			}
		};
		// The stored next URL is used as it is. The last-item listener has already checked that it
		// is not empty or "null".
		mRequestHelper.getJSONObject4Get(mMineNextUrl,
				180000, true, success, error);
	}
	
	/**
	 * 加载更多发现飞机列表的数据
	 */
	private void loadMoreFindDatas() {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The flag is cleared first so that, whatever the response, the next last-item
				// event can try again.
				mIsFindLoading = false;
				if (response != null) {
					mFindNextUrl = response.optString("next");
					JSONArray jsonArr = response.optJSONArray("results");
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject jsonObj = jsonArr.optJSONObject(i);
						mFindListDatas.add(jsonObj);
					}
					mFindListAdapter.notifyDataSetChanged();
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mIsFindLoading = false;
				if(error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED 
							|| statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
						GeneralTools.loginWhenTokenExpired(mContext);
					}
				}
			}
		};
		// Uses mFindNextUrl, which the last-item listener checked before setting the flag.
		mRequestHelper.getJSONObject4Get(mFindNextUrl,
				180000, true, success, error);
	}
	
	/**
	 * Only the content of the empty view changes here. The ListView decides when to show it, based
	 * on the adapter's row count.
	 */
	private void setMineSuccessEmptyView(){
		mMineEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_smile);
		mMineEmptyViewDes.setText(ralrano.core.R.string.zhiliao_mine_empty);
	}
	
	private void setMineFailedEmptyView(){
		mMineEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_sad);
		mMineEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
	}
	
	private void setFindSuccessEmptyView(){
		// In the admin layout there is no icon view, so only the text is set.
		if(mIsAdmin){
			mFindEmptyViewDes.setText(ralrano.core.R.string.zhiliao_find_success_empty);
		}else{
			mFindEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_smile);
			mFindEmptyViewDes.setText(ralrano.core.R.string.zhiliao_find_empty);
		}
	}

	private void setFindFailedEmptyView(){
		if(mIsAdmin){
			mFindEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
		}else{
			mFindEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_sad);
			mFindEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, and it closes the screen.
		if (v == mBack) {
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// In-flight requests are cancelled when the screen leaves the foreground. The flags are
		// cleared so that load-more works after resume.
		mRequestHelper.cancelRequest();
		mIsMineLoading = false;
		mIsFindLoading = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		GeneralTools.updateLanguageConfiguration(this);
		
		// The mine list is fetched only when mIsAdmin is false. The find list is fetched in both
		// cases.
		if(!mIsAdmin){
			if(mMineListDatas == null || mMineListDatas.size() == 0){
				getMineDatas(true);
			}else{
				// Reloads from the start at the current length, with the dialog shown. For
				// example, 60 rows give count=60. The find call below dismisses and reshows the
				// same dialog.
				String url = AppConfig.getHost()
						+ "social/plane/parking-apron/?order=-last_update_time&count="+ mMineListDatas.size();
				getMineDatas(url, true);
			}
		}

		if(mFindListDatas == null || mFindListDatas.size() == 0){
			getFindDatas(true);
		}else{
			String url = AppConfig.getHost()
					+ "social/plane/?order=-create_time&count="+ mFindListDatas.size();
			getFindDatas(url, true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
