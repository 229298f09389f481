/*
 * Popup that searches Q&A posts by keyword and lists them. The constructor wires the back view,
 * the list with its QuestionTipAdapter and the empty label; goSearch() sends a GET through
 * VolleyRequestHelper, and its callbacks either fill the adapter or show the no-data or
 * network-error text. The parsed AirPlaneGetEntity is kept so a row click can pass the whole
 * result plus the row position to AirplaneObtainActivity. dismiss() cancels the pending request
 * before closing.
 */
package com.android.galnotec.phone.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.gikoomlp.phone.AirplaneObtainActivity;
import com.android.gikoomlp.phone.adapter.QuestionTipAdapter;
import com.android.gikoomlp.phone.entity.AirPlaneGetEntity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.google.gson.Gson;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Popup over the metro home that lists the Q&A posts matching a keyword. A row opens the post;
 * the back view closes the window.
 */
public class ZhiLiaoSearchWindow extends PopupWindow implements View.OnClickListener {

	private static final String TAG = "ZhiLiaoSearchWindow";

	private Context mContext;
	private ListView mList;
	private TextView mEmpty;
	private QuestionTipAdapter mAdapter;
	/**
	 * Last parsed search response; null until a search answers or when the response was null, and
	 * row clicks do nothing while it is null.
	 */
	private AirPlaneGetEntity mEntity;
	private VolleyRequestHelper mRequestHelper;

	/**
	 * width and height are layout sizes (-1 fills the screen); onDismiss may be null.
	 */
	public ZhiLiaoSearchWindow(Context context, View contentView, int width, int height,
			boolean focusable, boolean outsideTouchable, OnDismissListener onDismiss) {
		super(contentView, width, height, focusable);
		mContext = context;
		// One helper per window, so dismiss() can cancel this window's search.
		mRequestHelper = new VolleyRequestHelper(context, TAG);
		setOutsideTouchable(outsideTouchable);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		if (onDismiss != null) {
			setOnDismissListener(onDismiss);
		}

		contentView.findViewById(R.id.zhiliao_search_back).setOnClickListener(this);
		mList = (ListView) contentView.findViewById(R.id.zhiliao_search_list);
		mEmpty = (TextView) contentView.findViewById(R.id.zhiliao_search_empty);
		// The empty label stays hidden until a search answers with no results or fails.
		mEmpty.setVisibility(View.GONE);
		mAdapter = new QuestionTipAdapter(context, null);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mEntity == null) {
					return;
				}
				// The adapter is given mEntity's results list as is, so the row position is also
				// the index into that list, and the activity receives both.
				Intent intent = new Intent(mContext, AirplaneObtainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				intent.putExtra("entity_data", mEntity);
				intent.putExtra("from_zhiliao_mine_action", false);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Asks the server for the posts containing the keyword and shows them.
	 */
	public void goSearch(String keyword) {
		String url;
		// encode throws only for an unknown charset; the fallback then appends the keyword
		// unencoded. With encoding, "a b&c" becomes "a+b%26c", so it cannot break the query
		// string.
		try {
			url = AppConfig.getHost() + AppHttpUrls.URL_ZHILIAO_FIND + "&keyword="
					+ URLEncoder.encode(keyword, "UTF-8");
		} catch (Exception e) {
			url = AppConfig.getHost() + AppHttpUrls.URL_ZHILIAO_FIND + "&keyword=" + keyword;
		}
		mRequestHelper.getJSONObject4Get(url, 180000, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A null response, a missing results list and an empty one all clear the
						// adapter and show the no-data text, so results from an earlier search
						// never stay on screen.
						mEntity = response == null ? null
								: new Gson().fromJson(response.toString(), AirPlaneGetEntity.class);
						if (mEntity == null || mEntity.getResults() == null || mEntity.getResults().isEmpty()) {
							mAdapter.setData(null);
							mEmpty.setText(ralrano.core.R.string.common_no_data);
							mEmpty.setVisibility(View.VISIBLE);
						} else {
							mAdapter.setData(mEntity.getResults());
							mEmpty.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the list is cleared and the network-error text shown; the
						// error is also handed to GeneralTools.checkTokenExpired.
						mAdapter.setData(null);
						mEmpty.setText(ralrano.core.R.string.task_network_error);
						mEmpty.setVisibility(View.VISIBLE);
						GeneralTools.checkTokenExpired(mContext, error);
					}
				});
	}

	/**
	 * Shows the window over the anchor's window.
	 */
	public void show(View anchor) {
		// NO_GRAVITY at 0,0 places the popup at the top-left of the anchor's window; the anchor
		// only supplies that window.
		showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
	}

	@Override
	public void dismiss() {
		// The back view and any other close path both reach this override, so the pending search
		// is cancelled however the window closes.
		mRequestHelper.cancelRequest();
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.zhiliao_search_back) {
			dismiss();
		}
	}
}
