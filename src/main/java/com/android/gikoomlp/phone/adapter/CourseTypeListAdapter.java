/*
 * Turns a list of CategoryEntity.Result items into rows of category_list_item, the same layout
 * CategoryListAdapter uses, with the same binding. Each row shows the result's name and shows the
 * second-level indicator only when the result has children. Views are reused through a holder kept
 * in the tag, and a null list counts as empty.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gikoomlp.phone.entity.CategoryEntity;
import com.galnotec.phone.huawei.R;

import java.util.List;

public class CourseTypeListAdapter extends BaseAdapter {
	private List<CategoryEntity.Result> mListData;
	
	private LayoutInflater mInflater = null;
	
	public CourseTypeListAdapter(Context context,List<CategoryEntity.Result> listData)
	{
		mListData = listData;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// Null-safe count: a null list gives zero rows.
		return mListData != null ? mListData.size() : 0;
	}

	public Object getItem(int position) {
		// Not null-safe: this throws if the list is null, though getCount then reports zero items.
		return mListData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A verbose log line is written for every row that is bound.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Log.v("sample","*****************,POS:"+position);
		
		// The entry is fetched before view recycling is handled, so a null entry leaves the reused
		// row showing its old contents.
		CategoryEntity.Result rslt = mListData.get(position);
		MyViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = mInflater.inflate(R.layout.category_list_item,
					null);
			viewHolder.category = (TextView) convertView
					.findViewById(R.id.title);
			viewHolder.indicator  = (ImageView) convertView.findViewById(R.id.second_level_indicator);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		if (rslt != null) {
			viewHolder.category.setText(rslt.getName());
			List<CategoryEntity.Children> childrens = rslt.getChildren();
			// A null child list and an empty one both hide the indicator with GONE, which frees
			// its space. Any positive size, such as 2, makes it VISIBLE.
			if(childrens != null){
				if(childrens.size()>0){
					Log.v("sample","size="+childrens.size()+" ,should visible");
					viewHolder.indicator.setVisibility(View.VISIBLE);
				}else{
					Log.v("sample","size = 0, should gone");
					viewHolder.indicator.setVisibility(View.GONE);
				}
				
			}else{
				viewHolder.indicator.setVisibility(View.GONE);
			}		
		} 
		return convertView;
	}

	class MyViewHolder {
		ImageView indicator;
		TextView category;

	}
}
