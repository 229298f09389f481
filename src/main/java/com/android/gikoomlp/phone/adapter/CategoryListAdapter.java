/*
 * Binds a list of CategoryEntity.Result items to rows showing the category name and a second-level
 * indicator. The indicator appears only for categories that have at least one child. Rows are
 * reused through a holder tag, and a null list yields zero rows.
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

public class CategoryListAdapter extends BaseAdapter {
	private List<CategoryEntity.Result> mListData;
	private LayoutInflater mInflater = null;
	
	public CategoryListAdapter(Context context,List<CategoryEntity.Result> listData)
	{
		mListData = listData;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// A null list gives an empty view rather than an exception.
		return mListData != null ? mListData.size() : 0;
	}

	public Object getItem(int position) {
		return mListData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every bind writes a verbose log entry with the position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.v("sample","*****************,POS:"+position);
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
		// When the entry is null, nothing is written, so a recycled row keeps the text and
		// indicator of its previous position.
		if (rslt != null) {
			viewHolder.category.setText(rslt.getName());
			List<CategoryEntity.Children> childrens = rslt.getChildren();
			// The indicator is VISIBLE only for a non-null, non-empty child list. Three children
			// show it; an empty or null list sets GONE, which removes its space from the row.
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
		TextView category;
		ImageView indicator;

	}
}
