/*
 * Shows course chapters from a JSONArray, one row per element. It can be built with the data or
 * filled later through setDataArray, which refreshes the view. Each row reads the element's
 * "section" object and shows a numbered chapter label with the section title, plus a description
 * prefix with the section description.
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
import org.json.JSONObject;

public class CourseDetailItemDetailAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private JSONArray array;

	public CourseDetailItemDetailAdapter(Context context, JSONArray array) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.array = array;
	}

	/**
	 * Leaves array null, so getCount returns 0 until setDataArray supplies data.
	 */
	public CourseDetailItemDetailAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the whole data set and notifies observers so the list rebinds at once.
	 */
	public void setDataArray(JSONArray array){
		this.array = array;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return array != null ? array.length() : 0;
	}

	@Override
	public Object getItem(int location) {
		// optJSONObject returns null for an out-of-range index or an element that is not an
		// object.
		return array.optJSONObject(location);
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject json = array.optJSONObject(position);
		// Each element is expected to be an object with a nested "section" object holding "title"
		// and "description".
		JSONObject courseJson = json.optJSONObject("section");
		MyViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = inflater.inflate(R.layout.course_detail_item_, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.description = (TextView) convertView
					.findViewById(R.id.item_description);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		// Rows without a section object are left unbound, so a recycled row keeps its earlier
		// text.
		if (courseJson != null) {
			String chapter = context.getResources().getString(ralrano.core.R.string.course_detail_chapter);
			// The chapter number is 1-based: position 0 fills the format argument with 1, position
			// 4 with 5.
			chapter = String.format(chapter, position+1);
			String chapterDes = context.getResources().getString(ralrano.core.R.string.course_detail_chapter_description);
			// optString yields an empty string when a key is missing, so a row still renders with
			// just its label and prefix.
			viewHolder.title.setText(chapter+":"+ courseJson.optString("title"));
			viewHolder.description.setText(chapterDes+courseJson.optString("description"));
		}
		return convertView;
	}

	class MyViewHolder {
		TextView title;
		TextView description;

	}
}
