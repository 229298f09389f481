/*
 * Shows a pull-to-refresh news list with an auto-scrolling carousel of up to five headline items
 * above it, filled from JSON pages of the news endpoint. onCreate builds the detached header and
 * footer. onActivityCreated wires the list and fetches page one behind a wait dialog. Pull-down
 * and onNewsRefresh reload page one, and reaching the last row follows the stored "next" link.
 * Both paths end in refreshListView, which splits results between mHeaderDatas and mListDatas, the
 * lists the two adapters render. update narrows both lists to one category and stops paging.
 */
package com.ralrano.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.gikoomlp.phone.adapter.NewsListAdapter;
import com.android.gikoomlp.phone.entity.NewsEntity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.adapters.NewsHeaderAdapter;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnNewsRefreshListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.PYCF_MainPager;
import com.ralrano.ui.MPSMainPager;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.viewpager.AutoScrollViewPager;
import ralrano.core.component.viewpager.CirclePageIndicator;
import ralrano.core.utils.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Title: MPSNewsFragment.java
 * Description:  News Fragement
 */
public class MPSNewsFragment extends Fragment implements OnNewsRefreshListener,Observer {

	public static final String TAG = "MPSNewsFragment";
	/**
	 * Static, so every instance shares it; onDestroy removes only this fragment from it.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnNewsRefreshListener.class);
	/**
	 * True only while a next-page load runs (set in onLastItemVisible, cleared by that load's
	 * callbacks and by onPause); while true it blocks both another page load and a pull refresh.
	 */
	private boolean mIsLoading;

	private PullToRefreshListView mPullRefreshView;
	private ListView mListView;
	private ImageView mMenuLeft;
	private TextView mNewTitle,mHeadCommentCountTv,headNewsTypeTv;

	private LayoutInflater mInflater;

	private VolleyRequestHelper mRequestHelper;
	private AutoScrollViewPager mAutoScrollPager;
	private CirclePageIndicator mPagerIndicator;
	private LinearLayout mHeadIndicatorContain,mFooterView;
	private TextView mHeaderTitle;

	private NewsListAdapter mListAdapter;
	private List<NewsEntity> mListDatas;
	private RelativeLayout mHeaderView;
	private NewsHeaderAdapter mHeaderAdapter;
	private List<NewsEntity> mHeaderDatas;

	/**
	 * Taken from the response's "next" field; empty or the literal text "null" means no further
	 * page, and update sets it to null so a filtered list is never extended.
	 */
	private String mNextPageUrl;

	private MPSWaitDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = getActivity().getLayoutInflater();
		// Header and footer are inflated here without a parent, before any view exists, so that
		// initViews can attach them to the list.
		initHeaderAndFooterView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mps_news_frame, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		// Only this first load shows the blocking dialog; pull-down and external refreshes pass
		// false.
		getAllDatas(true);
	}

	private void initViews() {
		
		if(!AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE) ||
				 !AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)){
			listeners.addListener(this);
		}
		
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		
		// Cancelling the wait dialog cancels the request running through the shared helper.
		mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {

			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		
		View self = getView();
		mMenuLeft = (ImageView) self.findViewById(R.id.menu_left);
		mPullRefreshView = (PullToRefreshListView) self.findViewById(R.id.pull_refresh_listview);
		mListView = mPullRefreshView.getRefreshableView();
		// Header and footer are added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(mHeaderView);

		mListView.addFooterView(mFooterView);
		mListDatas = new ArrayList<NewsEntity>();
		mListAdapter = new NewsListAdapter(getActivity(), mListDatas, this);
		mListView.setAdapter(mListAdapter);

		mNewTitle = (TextView) self.findViewById(R.id.news_title);
		// The title depends on the build package; any other package keeps the layout's default
		// text.
		if (AppConfig.getPackage().equals(AppConfig.G_TALK_PACKAGE)) {
			mNewTitle.setText(ralrano.core.R.string.gtalk_silder_news);
		}else if(AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)){
			mNewTitle.setText("品牌动态");
		}else if(AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)){
			mNewTitle.setText(ralrano.core.R.string.midh_easyring);
		}else if (AppConfig.getPackage().equals(AppConfig.SEAGATE_PACKAGE)) {
			mNewTitle.setText(ralrano.core.R.string.seagate_silder_news);
		}
		
		if (Preferences.getBoolean("is_metro_style", false)) {
			mMenuLeft.setImageResource(R.drawable.metro_home);
		} else {
			mMenuLeft.setImageResource(R.drawable.titlebar_menu_left);
		}
		
		//如果为人人宝贝或PYCF，则统一使用Metro风格
		if(AppConfig.RYBBABY_PACKAGE.equals(AppConfig.getPackage()) ||
			AppConfig.PYCF_PACKAGE.equals(AppConfig.getPackage())){
			mMenuLeft.setImageResource(R.drawable.metro_home);
		}
		mMenuLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() == null)return ;
				// In the PYCF build the button returns to the main frame; in other builds metro
				// style returns to the main frame and classic style opens the sliding menu.
				// Nothing happens if the activity is not of the expected type.
				if (AppConfig.PYCF_PACKAGE.equals(AppConfig.getPackage())) {
					if (getActivity() instanceof PYCF_MainPager){
						PYCF_MainPager mmp = (PYCF_MainPager)getActivity();
						mmp.showMainFrame();
					}
				} else {
					if (getActivity() instanceof MPSMainPager){
						MPSMainPager mps = (MPSMainPager) getActivity();
						if (Preferences.getBoolean("is_metro_style", false)) {
							mps.showMainFrame();
						}else{
							mps.showMenu();
						}
					}
				}
			}
		});

		mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Ignored while a next-page load is running; the carousel parts are made visible
				// again because update may have hidden them.
				if (!mIsLoading) {
					String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					mPullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					mAutoScrollPager.setVisibility(View.VISIBLE);
					mPagerIndicator.setVisibility(View.VISIBLE);
					mHeadIndicatorContain.setVisibility(View.VISIBLE);
					getAllDatas(false);
				}
			}
		});

		mPullRefreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// With no next page the footer spinner is hidden; otherwise it is shown and one
				// page load starts.
				if (GeneralTools.isEmpty(mNextPageUrl) || "null".equals(mNextPageUrl)) {
					mFooterView.setVisibility(View.GONE);
				} else {
					if (!mIsLoading) {
						mIsLoading = true;
						mFooterView.setVisibility(View.VISIBLE);
						loadMoreDatas();
					}
				}
			}
		});
	}
	/**
	 * Builds the carousel header (pager, circle indicator, title and two MIDH-only labels) bound
	 * to mHeaderDatas, plus the list footer, and hides both until refreshListView has data.
	 */
	private void initHeaderAndFooterView() {
		 mFooterView = (LinearLayout) mInflater.inflate(ralrano.core.R.layout.mps_list_footer, null);
		 mHeaderView = (RelativeLayout) mInflater.inflate(R.layout.mps_news_frame_header, null);
		 mHeadCommentCountTv = (TextView) mHeaderView.findViewById(R.id.head_comment_count);
		 headNewsTypeTv = (TextView) mHeaderView.findViewById(R.id.type);
		 mHeaderTitle = (TextView) mHeaderView.findViewById(R.id.header_title);

		 mHeadIndicatorContain = (LinearLayout)mHeaderView.findViewById(R.id.head_indicator_contain);

		 mAutoScrollPager = (AutoScrollViewPager) mHeaderView.findViewById(R.id.header_view_pager);
		 mPagerIndicator = (CirclePageIndicator) mHeaderView.findViewById(R.id.header_indicator);

		 mHeaderDatas = new ArrayList<NewsEntity>();
		 mHeaderAdapter = new NewsHeaderAdapter(getActivity(), mHeaderDatas);
		 mAutoScrollPager.setAdapter(mHeaderAdapter);
		 mPagerIndicator.setViewPager(mAutoScrollPager);
		 // The carousel advances every 5000 ms once refreshListView starts auto-scroll.
		 mAutoScrollPager.setInterval(5000L);
		 mAutoScrollPager.setSlideBorderMode(2);
		 mPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			 @Override
			 public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			 }

			 @Override
			 public void onPageSelected(int position) {
				 if (getActivity() == null) return ;
				 // Only the first page lets the sliding menu be dragged open
				 switch (position) {
				 case 0:
					 ((MPSMainPager)getActivity()).getSlidingMenu().setTouchModeAbove(1);
					 break;
				 default:
					 ((MPSMainPager)getActivity()).getSlidingMenu().setTouchModeAbove(0);
					 break;
				 }
				 // Title, comment count and category shown under the carousel follow the selected
				 // headline; refreshListView sets the same fields for page 0.
				 mHeaderTitle.setText(mHeaderDatas.get(position).getName());
				 if(AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)) {
					 if(mHeaderDatas.get(position).isComment()) {
						 mHeadCommentCountTv.setVisibility(View.VISIBLE);
						 mHeadCommentCountTv.setText(""+mHeaderDatas.get(position).getCommentCount());
					 }else {
						 mHeadCommentCountTv.setVisibility(View.GONE);
					 }
					 String newsType = mHeaderDatas.get(position).getCategoryName();
					 if(newsType!=null && !newsType.equals("")) {
						 headNewsTypeTv.setVisibility(View.VISIBLE);
						 headNewsTypeTv.setText(newsType);
					 }else {
						 headNewsTypeTv.setVisibility(View.GONE);
					 }
				 }
			 }

			 @Override
			 public void onPageScrollStateChanged(int state) {
			 }
		 });
		 mHeaderView.setVisibility(View.GONE);
		 mFooterView.setVisibility(View.GONE);
	}

	/**
	 * Dismisses any dialog that is already showing before optionally showing it again. The request
	 * goes to URL_NEWS with every "/v1" replaced by "/custom", and a response goes to
	 * refreshListView as a full reload.
	 */
	private void getAllDatas(boolean showDialog) {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (showDialog) {
			mDialog.show();
		}
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.v("sample","news:"+response);
				mDialog.dismiss();
				// Runs on success and on error alike, so the pull-to-refresh header stops spinning
				// either way.
				mPullRefreshView.onRefreshComplete();
				if (response != null) {
					refreshListView(response, false);
				}
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				mPullRefreshView.onRefreshComplete();
				// HTTP 401 sends the user to log in again; any other failure shows a toast.
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
					GeneralTools.loginWhenTokenExpired(getActivity());
				} else {
					GeneralTools.showToast(getActivity(), ralrano.core.R.string.plantask_getdata_failed);
				}
			}
		};
		Trace.i("mzw", "get news url == "+AppHttpUrls.URL_NEWS.replace("/v1", "/custom"));
		mRequestHelper.getJSONObject4Get(AppHttpUrls.URL_NEWS.replace("/v1", "/custom"), 180000, true, success, error);
	}

	/**
	 * Fetches mNextPageUrl without a dialog and appends the result. Failures other than 401 are
	 * silent, and both callbacks clear mIsLoading so the next scroll to the end can retry.
	 */
	private void loadMoreDatas() {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mIsLoading = false;
				if (response != null) {
					refreshListView(response, true);
				}
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mIsLoading = false;
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
					GeneralTools.loginWhenTokenExpired(getActivity());
				}
			}
		};
		mRequestHelper.getJSONObject4Get(mNextPageUrl, 180000, true, success, error);
	}

	/**
	 * Parses one page. Each result becomes a NewsEntity; headliners go to the carousel while it
	 * holds fewer than five, and everything else goes to the list. For example, a fresh page with
	 * seven headliners puts the first five in the carousel and the other two in the list. On a
	 * later page a headliner joins the carousel only if it still has room.
	 */
	private void refreshListView(JSONObject jsonObj, boolean isMore) {
		if (jsonObj != null) {
			try {
				// optString returns "" when "next" is absent, which onLastItemVisible treats as
				// the last page.
				mNextPageUrl = jsonObj.optString("next");
				JSONArray jsonArr = jsonObj.optJSONArray("results");
				if (jsonArr != null) {
					// Only a full reload clears both lists; appended pages keep what is already
					// there.
					if (!isMore) {
						mHeaderDatas.clear();
						mListDatas.clear();
					}
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject obj = jsonArr.optJSONObject(i);
						NewsEntity entity = new NewsEntity();
						entity.setId(obj.optInt("id"));
						entity.setCategory(obj.optInt("category"));
						
						// When the category name equals this fixed label, non-Chinese locales show
						// "other" in its place.
						if("其他".equals((obj.optString("category_name")))){
							if (GeneralTools.isZhLanguage(getActivity())) {
								entity.setCategoryName((obj.optString("category_name")));
							}else{
								entity.setCategoryName("other");
							}
						}else
						{
							entity.setCategoryName((obj.optString("category_name")));
						}
						entity.setNewsAbstract(obj.optString("abstract"));
						entity.setName(obj.optString("name"));
						entity.setBigCover(obj.optString("big_cover"));
						entity.setCreateTime(obj.optString("create_time"));
						entity.setLastUpdateTime(obj.optString("last_update_time"));

						// Share fields are read only in the MIDH build; the comment count is set
						// again below for every build.
						if(AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())) {
							int shareStr = obj.optInt("share_able");
							entity.setShareable(shareStr==1);
							entity.setShareCount(obj.optInt("share_num"));
							entity.setCommentCount(obj.optInt("comment_num"));
						}
						boolean commentAble = obj.optBoolean("is_comment", false);
						// The comment flag is forced off outside MIDH, which hides the carousel
						// comment count there.
						if(!AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())) commentAble=false;
						entity.setComment(commentAble);
						entity.setCommentCount(obj.optInt("comment_num", 0));
						entity.setBrowseCount(obj.optInt("click_times", 0));
						entity.setPraiseCount(obj.optInt("praise_num",0));
						
						boolean isHeadliner = obj.optBoolean("is_headliner");
						entity.setHeadliner(isHeadliner);
						if ((isHeadliner) && (mHeaderDatas.size() < 5)) {
							mHeaderDatas.add(entity);
						} else {
							mListDatas.add(entity);
						}
					}
					// With no headliners, auto-scroll stops and the header is detached; otherwise
					// the header is re-attached if needed, page 0's details are filled in, and
					// auto-scroll restarts.
					if (mHeaderDatas.size() == 0) {
						mAutoScrollPager.stopAutoScroll();
						if(mListView.getHeaderViewsCount()!=0)
							mListView.removeHeaderView(mHeaderView);
					} else {
						mHeaderView.setVisibility(View.VISIBLE);
						if(mListView.getHeaderViewsCount()==0)
							mListView.addHeaderView(mHeaderView);
						
						mHeaderTitle.setText(mHeaderDatas.get(0).getName());
						if(AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)) {

							if(mHeaderDatas.get(0).isComment()) {
								mHeadCommentCountTv.setVisibility(View.VISIBLE);
								mHeadCommentCountTv.setText(""+mHeaderDatas.get(0).getCommentCount());
							}else {
								mHeadCommentCountTv.setVisibility(View.GONE);
							}
							String newsType = mHeaderDatas.get(0).getCategoryName();
							if(newsType!=null && !newsType.equals("")) {
								headNewsTypeTv.setVisibility(View.VISIBLE);
								headNewsTypeTv.setText(newsType);
							}else {
								headNewsTypeTv.setVisibility(View.GONE);
							}
						}
						mAutoScrollPager.startAutoScroll();
					}
					// The empty view is set only when both lists came back empty.
					if (mHeaderDatas.size() == 0 && mListDatas.size() == 0) {
						mListView.setEmptyView(getView().findViewById(R.id.news_empty_view));
					}
					mHeaderAdapter.notifyDataSetChanged();
					mListAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called through the shared listeners proxy; reloads page one without the dialog.
	 */
	@Override
	public void onNewsRefresh() {
		getAllDatas(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		mRequestHelper.cancelRequest();
		mIsLoading = false;
		mDialog.dismiss();
		mPullRefreshView.onRefreshComplete();
		mFooterView.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes this instance from the static proxy so later refresh broadcasts no longer reach
		// it.
		listeners.removeListener(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		//按分类筛选显示的新闻
		if(data instanceof NewsEntity){
			NewsEntity entity = (NewsEntity)data;
			ArrayList<NewsEntity> filterNews= new ArrayList<NewsEntity>();
			String cateGoryName = entity.getCategoryName();
			NewsEntity temp = null;
			int i = 0;
			for (i = 0; i < mHeaderDatas.size(); i++) {
				temp = mHeaderDatas.get(i);
				if(temp.getCategoryName().equals(cateGoryName)){
					filterNews.add(temp);
				}
			} 
			if(filterNews.size() == 0){
				mAutoScrollPager.setVisibility(View.GONE);
				mPagerIndicator.setVisibility(View.GONE);
				mHeadIndicatorContain.setVisibility(View.GONE);
				mHeadCommentCountTv.setVisibility(View.GONE);
				headNewsTypeTv.setVisibility(View.GONE);
			}else{
				mAutoScrollPager.setVisibility(View.VISIBLE);
				mPagerIndicator.setVisibility(View.VISIBLE);
				mHeadIndicatorContain.setVisibility(View.VISIBLE);
				mHeadCommentCountTv.setVisibility(View.VISIBLE);
				headNewsTypeTv.setVisibility(View.VISIBLE);
			}
			mHeaderDatas.clear();
			mHeaderDatas.addAll(filterNews);
			mHeaderAdapter.notifyDataSetChanged();
			
			// addAll copied the references into mHeaderDatas, so clearing this temporary list
			// leaves the carousel data intact.
			filterNews.clear();
			for (i = 0; i < mListDatas.size(); i++) {
				temp = mListDatas.get(i);
				if(temp.getCategoryName().equals(cateGoryName)){
					filterNews.add(temp);
				}
			}
			mListDatas.clear();
			mListDatas.addAll(filterNews);
			mListAdapter.notifyDataSetChanged();			
			mPagerIndicator.notifyDataSetChanged();
			mNextPageUrl = null;
		}
	}
}
