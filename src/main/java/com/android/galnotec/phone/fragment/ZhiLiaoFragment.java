/*
 * Shows two swappable lists of posts fetched as JSON pages, one of followed posts and one of all
 * posts, plus a back control that hands over to the host activity. Each list is a PlaneList that
 * owns its rows, adapter, next-page link and loading flag. Both lists share one request helper and
 * one wait dialog. The toggle buttons choose the visible list and reload it; onResume reloads the
 * visible list and onPause cancels requests. Tapping a row wraps that post as a one-item result
 * set and opens it in AirplaneObtainActivity.
 */
package com.android.galnotec.phone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.gikoomlp.phone.AirplaneObtainActivity;
import com.android.gikoomlp.phone.adapter.ZhiliaoFindListAdapter;
import com.android.gikoomlp.phone.adapter.ZhiliaoMineListAdapter;
import com.android.gikoomlp.phone.entity.AirPlaneGetEntity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.google.gson.Gson;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.PYCF_MainPager;
import com.ralrano.ui.MPSMainPager;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Q&A posts ("planes") of the side menu: two tabs, the posts the user follows (mine) and all
 * posts (find), each with pull-to-refresh and paging. A row opens the post.
 */
public class ZhiLiaoFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = ZhiLiaoFragment.class.getSimpleName();

	private ImageView mBack;
	private ToggleButton mMineSwitchBtn;
	private ToggleButton mFindSwitchBtn;
	private PlaneList mMine;
	private PlaneList mFind;

	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v4_zhiliao_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		// The dialog's cancel and onPause both go through this one helper, which the two lists
		// share.
		mRequestHelper = new VolleyRequestHelper(getActivity(), TAG);
		mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});

		mBack = (ImageView) view.findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mMineSwitchBtn = (ToggleButton) view.findViewById(R.id.mine_switch_btn);
		mFindSwitchBtn = (ToggleButton) view.findViewById(R.id.find_switch_btn);

		// Each list object is handed both to its PlaneList and to its adapter. Rows that load()
		// adds or clears are therefore exactly what the adapter draws after notifyDataSetChanged.
		List<JSONObject> mineDatas = new ArrayList<JSONObject>();
		List<JSONObject> findDatas = new ArrayList<JSONObject>();
		mMine = new PlaneList((PullToRefreshListView) view.findViewById(R.id.mine_refresh_listview),
				AppHttpUrls.URL_ZHILIAO_MINE, ralrano.core.R.string.zhiliao_mine_empty, true,
				mineDatas, new ZhiliaoMineListAdapter(getActivity(), mineDatas));
		mFind = new PlaneList((PullToRefreshListView) view.findViewById(R.id.find_refresh_listview),
				AppHttpUrls.URL_ZHILIAO_FIND, ralrano.core.R.string.zhiliao_find_empty, false,
				findDatas, new ZhiliaoFindListAdapter(getActivity(), findDatas));
		mFind.refreshList.setVisibility(View.GONE);
		// These run before the listeners below are set, so they start no load. The first load of
		// the followed tab comes from onResume.
		mMineSwitchBtn.setChecked(true);
		mFindSwitchBtn.setChecked(false);

		// Exactly one tab stays checked: checking one unchecks the other, and unchecking the
		// active one checks it again.
		mMineSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mFindSwitchBtn.setChecked(false);
					showList(mMine, mFind);
				} else if (!mFindSwitchBtn.isChecked()) {
					// Tapping the checked tab re-checks it here. That runs the checked branch
					// again, so the shown list reloads.
					mMineSwitchBtn.setChecked(true);
				}
			}
		});
		mFindSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mMineSwitchBtn.setChecked(false);
					showList(mFind, mMine);
				} else if (!mMineSwitchBtn.isChecked()) {
					mFindSwitchBtn.setChecked(true);
				}
			}
		});
	}

	/**
	 * Rows already loaded for the shown list stay on screen while it reloads. The wait dialog
	 * appears only when the list has no rows yet.
	 */
	private void showList(PlaneList shown, PlaneList hidden) {
		shown.refreshList.setVisibility(View.VISIBLE);
		hidden.refreshList.setVisibility(View.GONE);
		shown.reload(shown.datas.isEmpty());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Back from a post, the shown tab is reloaded so follow changes and new replies appear.
		if (mFindSwitchBtn.isChecked()) {
			mFind.reload(mFind.datas.isEmpty());
		} else {
			mMine.reload(mMine.datas.isEmpty());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The loading flags are cleared along with the cancel, so a later refresh or scroll is not
		// turned away as already in progress.
		mRequestHelper.cancelRequest();
		mMine.loading = false;
		mFind.loading = false;
	}

	@Override
	public void onClick(View v) {
		if (v == mBack && getActivity() != null) {
			if (AppConfig.PYCF_PACKAGE.equals(AppConfig.getPackage())) {
				if (getActivity() instanceof PYCF_MainPager) {
					((PYCF_MainPager) getActivity()).showMainFrame();
				}
			} else if (getActivity() instanceof MPSMainPager) {
				MPSMainPager mmp = (MPSMainPager) getActivity();
				if (Preferences.getBoolean("is_metro_style", false)) {
					mmp.showMainFrame();
				} else {
					mmp.showMenu();
				}
			}
		}
	}

	/**
	 * Opens a post. A followed row carries the post under "plane_info" and its follow id under
	 * "id"; an all-posts row is the post itself.
	 */
	private void openPlane(JSONObject row, boolean mine) {
		if (row == null || getActivity() == null) {
			return;
		}
		JSONObject plane = mine ? row.optJSONObject("plane_info") : row;
		// The post is wrapped as {"results":[post]} so Gson fills the same entity a list response
		// would, and position 0 points at its only item.
		JSONArray array = new JSONArray();
		array.put(plane);
		JSONObject wrapper = new JSONObject();
		try {
			wrapper.put("results", array);
		} catch (JSONException e) {
			return;
		}
		AirPlaneGetEntity entity = new Gson().fromJson(wrapper.toString(), AirPlaneGetEntity.class);
		Intent intent = new Intent(getActivity(), AirplaneObtainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("position", 0);
		intent.putExtras(bundle);
		intent.putExtra("entity_data", entity);
		intent.putExtra("from_zhiliao_mine_action", mine);
		if (mine) {
			intent.putExtra("mine_attention_id", row.optString("id"));
		}
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
	}

	/**
	 * One tab: its list, rows, paging link and empty view.
	 */
	private class PlaneList {
		final PullToRefreshListView refreshList;
		final List<JSONObject> datas;
		final BaseAdapter adapter;
		final String firstPath;
		final int emptyRes;
		final LinearLayout footerView;
		final ImageView emptyIcon;
		final TextView emptyDes;
		/**
		 * Each successful response replaces this, first page or not. A failed page load keeps it,
		 * so the next scroll to the end retries that page.
		 */
		String nextUrl;
		/**
		 * True for the whole time a request is out. It stops pull-to-refresh and paging from
		 * starting a second request.
		 */
		boolean loading;

		PlaneList(PullToRefreshListView list, String firstPath, int emptyRes, final boolean mine,
				List<JSONObject> datas, BaseAdapter adapter) {
			this.refreshList = list;
			this.firstPath = firstPath;
			this.emptyRes = emptyRes;
			this.datas = datas;
			this.adapter = adapter;
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			footerView = (LinearLayout) inflater.inflate(ralrano.core.R.layout.mps_list_footer, null);
			footerView.setVisibility(View.GONE);
			View emptyView = inflater.inflate(R.layout.v4_empty_view, null);
			emptyIcon = (ImageView) emptyView.findViewById(R.id.emptyViewIcon);
			emptyDes = (TextView) emptyView.findViewById(R.id.emptyViewDes);

			ListView listView = list.getRefreshableView();
			// Older ListView versions accept footers only before setAdapter, so this order
			// matters.
			listView.addFooterView(footerView);
			list.setEmptyView(emptyView);
			listView.setAdapter(adapter);

			list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// A pull made while a request is running ends at once instead of starting
					// another.
					if (loading) {
						refreshList.onRefreshComplete();
					} else {
						refreshList.getLoadingLayoutProxy().setLastUpdatedLabel(
								DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL));
						// Pull-to-refresh always goes back to the first page and replaces the
						// rows, so paged rows beyond it drop off. reload does not do this.
						load(AppConfig.getHost() + PlaneList.this.firstPath, false, false);
					}
				}
			});
			list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
					// "" (no key) and "null" (JSON null) both mean there is no further page.
					if (GeneralTools.isEmpty(nextUrl) || "null".equals(nextUrl)) {
						footerView.setVisibility(View.GONE);
					} else if (!loading) {
						// The footer shows progress for the page being fetched. load hides it
						// again when the answer or the error arrives.
						footerView.setVisibility(View.VISIBLE);
						load(nextUrl, true, false);
					}
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// getItemAtPosition accounts for the header and footer. The footer row yields
					// no JSONObject, so tapping it does nothing.
					Object item = parent.getItemAtPosition(position);
					if (item instanceof JSONObject) {
						openPlane((JSONObject) item, mine);
					}
				}
			});
		}

		/**
		 * Reloads as many rows as are shown in one request, so a paged list keeps its length.
		 */
		void reload(boolean showDialog) {
			// Example: with 45 rows shown and a path holding "count=20", the request asks for
			// count=45 and gets all 45 rows back at once. With 20 or fewer rows, or no such text
			// in the path, the first-page URL is sent unchanged.
			String url = AppConfig.getHost() + firstPath;
			if (datas.size() > 20) {
				url = url.replace("count=20", "count=" + datas.size());
			}
			load(url, false, showDialog);
		}

		void load(String url, final boolean append, boolean showDialog) {
			// This is set before the request goes out. Both callbacks clear it, dismiss the
			// dialog, end the pull animation and hide the footer, however the request ends.
			loading = true;
			if (showDialog) {
				mDialog.show();
			}
			mRequestHelper.getJSONObject4Get(url, 180000, true,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							loading = false;
							mDialog.dismiss();
							refreshList.onRefreshComplete();
							footerView.setVisibility(View.GONE);
							if (response == null) {
								if (!append) {
									// A null answer to a first-page load empties the list and
									// shows the network-error view. A null answer to a page load
									// leaves the rows alone.
									datas.clear();
									setEmptyView(false);
								}
							} else {
								if (!append) {
									// Rows are dropped only once an answer has arrived, so a
									// failed refresh keeps the old rows on screen.
									datas.clear();
								}
								nextUrl = response.optString("next");
								JSONArray results = response.optJSONArray("results");
								if (results != null) {
									for (int i = 0; i < results.length(); i++) {
										datas.add(results.optJSONObject(i));
									}
								}
								if (datas.isEmpty()) {
									setEmptyView(true);
								}
							}
							adapter.notifyDataSetChanged();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							loading = false;
							mDialog.dismiss();
							refreshList.onRefreshComplete();
							footerView.setVisibility(View.GONE);
							if (!append) {
								// Only a first-page failure switches to the network-error view,
								// and that view appears only if no rows remain. getActivity is
								// checked because the answer can arrive after the fragment has
								// been detached.
								setEmptyView(false);
							}
							if (getActivity() != null) {
								GeneralTools.checkTokenExpired(getActivity(), error);
							}
						}
					});
		}

		/**
		 * true gives the smile icon with this tab's own empty message; false gives the sad icon
		 * with the shared network-error text.
		 */
		void setEmptyView(boolean success) {
			if (success) {
				emptyIcon.setImageResource(R.drawable.ic_v4_task_smile);
				emptyDes.setText(emptyRes);
			} else {
				emptyIcon.setImageResource(R.drawable.ic_v4_task_sad);
				emptyDes.setText(ralrano.core.R.string.task_network_error);
			}
		}
	}
}
