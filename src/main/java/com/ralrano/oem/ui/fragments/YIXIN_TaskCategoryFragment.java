/*
 * Shows a pull-to-refresh list of plan categories for the current account, and opens
 * YIXIN_TaskActivity for the category the user taps. onActivityCreated runs initUI first, which
 * wires the views, the sliding-menu buttons and item clicks. It then runs initListData, which
 * shows any response cached in SharedPreferences under the account name and then requests a fresh
 * list from the host. A fresh response is cached as raw JSON and pushed into the single adapter
 * that notifyDataChanged owns. Both the cached path and the network path drop the category named
 * "其他", and each pull-to-refresh reruns initListData.
 */
package com.ralrano.oem.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.adapters.YIXIN_TaskCategoryAdapter;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.YIXIN_TaskActivity;
import com.ralrano.ui.MPSMainPager;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class YIXIN_TaskCategoryFragment extends Fragment {

	public static final String TAG = YIXIN_TaskCategoryFragment.class
			.getSimpleName();
	private static final String TASK_SCHEME = "settings";
	private static final String TASK_AUTHORITY = "task";
	/**
	 * Static, so every instance shares it. initUI reloads it from Preferences (empty string when
	 * unset), and it serves as the key of the category cache.
	 */
	private static String accountName;
	public static final Uri TASK_CENTER_URI = new Uri.Builder()
			.scheme(TASK_SCHEME).authority(TASK_AUTHORITY).build();

	private VolleyRequestHelper mRequestHelper;
	private PullToRefreshListView categoryList;
	private ListView mListView;
	private YIXIN_TaskCategoryAdapter adapter;
	private ImageView mMenuLeft, mMenuRight;
	/**
	 * SharedPreferences file holding, per account name, the last raw JSON response of the category
	 * request.
	 */
	private static final String CUSTOM_PREF_NAME = "custom_pref_type_name";
	private SharedPreferences customTypePref;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the Fragment attaches the returned view itself.
		View view = inflater.inflate(R.layout.yixin_task_category_fragment,
				container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initListData reads customTypePref, accountName, mRequestHelper and categoryList, all of
		// which initUI sets, so this order must stay.
		initUI();
		initListData();
	}

	private void initUI() {

		mRequestHelper = new VolleyRequestHelper(getActivity(), TAG);
		accountName = Preferences.getString("account_name", "");
		customTypePref = getActivity().getSharedPreferences(CUSTOM_PREF_NAME,
				Context.MODE_PRIVATE);
		categoryList = (PullToRefreshListView) getView().findViewById(
				R.id.category_list);
		// Adapter and item clicks go on the inner ListView, not on the pull-to-refresh wrapper.
		mListView = categoryList.getRefreshableView();
		categoryList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Abbreviated date and time of this refresh, shown as the "last updated" label.
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				categoryList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Both request callbacks in initListData call onRefreshComplete, which is what
				// ends this pull gesture.
				initListData();
			}
		});
		mMenuLeft = (ImageView) getView().findViewById(R.id.menu_left);
		mMenuLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an MPSMainPager host has the sliding menus; in any other host the tap does
				// nothing.
				if (getActivity() != null
						&& getActivity() instanceof MPSMainPager) {
					MPSMainPager mmp = (MPSMainPager) getActivity();
					mmp.showMenu();
				}
			}
		});
		mMenuRight = (ImageView) getView().findViewById(R.id.menu_right);
		mMenuRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null
						&& getActivity() instanceof MPSMainPager) {
					MPSMainPager mps = (MPSMainPager) getActivity();
					mps.showSecondaryMenu();
				}
			}
		});
		// The plan permission decides whether the right button and right sliding menu exist. A
		// null activity returns in either branch before the item click listener below is attached.
		if (AppConfig.hasPlanPermission()) {
			if (getActivity() == null) {
				return;
			}
			if (getActivity() instanceof MPSMainPager) {
				mMenuRight.setVisibility(View.VISIBLE);
				MPSMainPager mps = (MPSMainPager) getActivity();
				// sliding menu mode: left and right
				mps.getSlidingMenu().setMode(2);
			}
		} else {
			if (getActivity() == null) {
				return;
			}
			if (getActivity() instanceof MPSMainPager) {
				mMenuRight.setVisibility(View.GONE);
				MPSMainPager mps = (MPSMainPager) getActivity();
				// sliding menu mode: left only
				mps.getSlidingMenu().setMode(0);
			}

		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Adapter items are the category JSONObjects; the category's "name" travels as the
				// "category_type" extra.
				JSONObject object = (JSONObject) arg0
						.getItemAtPosition(arg2);
				String categoryName = object.optString("name");
				Intent intent = new Intent(getActivity(),
						YIXIN_TaskActivity.class);
				intent.putExtra("category_type", categoryName);
				startActivity(intent);
			}
		});
	}

	private void initListData() {
		try {
			// Showing the cached response first fills the list before the network answers; an
			// empty string means nothing is cached for this account.
			String jsonCache = customTypePref.getString(accountName, "");
			if(!TextUtils.isEmpty(jsonCache)){
				JSONObject obj = new JSONObject(jsonCache);
				JSONArray array = obj.optJSONArray("results");
				// The whole response was cached, so "results" is pulled out and filtered here just
				// as in the network path.
				notifyDataChanged(excludeOther(array));
			}
			String url = AppConfig.getHost()
					+ "course/category/?content_type=plan&count=100000000";
			mRequestHelper.getJSONObject4Get(url, 60 * 1000 * 3, true,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject json) {
							// Called before the null check, so the refresh indicator stops for
							// every response.
							categoryList.onRefreshComplete();
							if (json != null) {
								// The unfiltered response is cached, and the cache path reapplies
								// excludeOther on the next load. commit writes synchronously.
								customTypePref.edit().putString(accountName, json.toString()).commit();
								JSONObject object = json;
								JSONArray array = object
										.optJSONArray("results");
								// A response without "results" is cached but leaves the list
								// showing what it had.
								if (array == null) {
									return;
								}
								JSONArray lastArray = new JSONArray();
								for (int i = 0; i < array.length(); i++) {
									JSONObject object1 = array
											.optJSONObject(i);
									String categoryTypeName = object1.optString("name");
									// Same rule as excludeOther: for example, [A, 其他, B] becomes
									// [A, B].
									if (!"其他".equals(categoryTypeName)) {
										lastArray.put(object1);
									}
								}
								notifyDataChanged(lastArray);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure only the indicator stops; the list keeps the cached or
							// previous data.
							categoryList.onRefreshComplete();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the array without the category named "其他", or null for a null array.
	 */
	private static JSONArray excludeOther(JSONArray array) {
		if (array == null) {
			return null;
		}
		JSONArray lastArray = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object1 = array.optJSONObject(i);
			// Entries that are not JSON objects are dropped as well.
			if (object1 != null && !"其他".equals(object1.optString("name"))) {
				lastArray.put(object1);
			}
		}
		return lastArray;
	}

	private void notifyDataChanged(JSONArray array) {
		// A null array leaves the list unchanged.
		if (array != null) {
			try {
				// The first non-null array creates the adapter and attaches it. Later arrays reuse
				// it through setData and notifyDataSetChanged, so the ListView keeps one adapter.
				if (adapter == null) {
					adapter = new YIXIN_TaskCategoryAdapter(getActivity(),
							array);
					mListView.setAdapter(adapter);
				} else {
					adapter.setData(array);
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
