/*
 * Binds a JSON array of category objects to list rows. getCount sizes the list from the array, and
 * getView inflates a category row once, hides its second-level arrow, and on every bind writes the
 * entry's "name" into the title. A null array gives an empty list.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;

import org.json.JSONArray;

/**
 * Grid of the open-course language categories: one name per entry of the "detail" array.
 */
public class CourseLanguageTypeAdapter extends BaseAdapter {
	/**
	 * May be null, in which case getCount reports zero rows and the list asks for no positions.
	 */
	private JSONArray mData;

	private LayoutInflater mInflater = null;

	public CourseLanguageTypeAdapter(Context context, JSONArray data) {
		mData = data;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mData != null ? mData.length() : 0;
	}

	public Object getItem(int position) {
		return mData.optJSONObject(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.category_list_item, null);
			// This runs only when a row is first inflated, since a recycled row already has the
			// indicator hidden.
			convertView.findViewById(R.id.second_level_indicator).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(mData.optJSONObject(position).optString("name"));
		return convertView;
	}
}
