/*
 * Backs a list with a JSONArray: each element is a row showing its "name". The count follows the
 * current array's length. setData swaps in a new array without notifying the list.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of the plan categories: one name per row. Items are the array's JSONObjects.
 */
public class YIXIN_TaskCategoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private JSONArray mData;

    public YIXIN_TaskCategoryAdapter(Context context, JSONArray data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    /**
     * Replaces the rows; the caller notifies the list.
     */
    public void setData(JSONArray data) {
        // Only swaps the reference; rows change once the caller calls notifyDataSetChanged.
        mData = data;
    }

    @Override
    public int getCount() {
        // A null array gives zero rows.
        return mData == null ? 0 : mData.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject returns null for an element that is not an object, so a caller of getItem
        // must handle null.
        return mData.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.category_list_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.title);
            holder.indicator = (ImageView) convertView.findViewById(R.id.second_level_indicator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject item = mData.optJSONObject(position);
        // An element that is not an object gives a blank row instead of failing.
        holder.name.setText(item == null ? "" : item.optString("name"));
        // The layout's second-level indicator is hidden on every row.
        holder.indicator.setVisibility(View.GONE);
        return convertView;
    }

    class ViewHolder {
        TextView name;
        ImageView indicator;
    }
}
