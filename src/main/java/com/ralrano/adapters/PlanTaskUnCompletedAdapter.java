/*
 * Binds JSON learner records to grid cells, caching each cell's views in a holder kept in the tag.
 * The name and icon are read directly from each record. The name falls back from "real_name" to
 * "account_name" and then to "#". A missing icon switches the cell to a text avatar built from
 * that name.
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
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * Grid cells of the learners who have not finished a plan task: avatar (or a text avatar) and
 * name.
 */
public class PlanTaskUnCompletedAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<JSONObject> mListData;

    public PlanTaskUnCompletedAdapter(Context context, List<JSONObject> listData) {
        mInflater = LayoutInflater.from(context);
        mListData = listData;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, giving no cells.
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.plantask_uncompleted_item, null);
            holder = new ViewHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.plantask_uncompleted_head);
            holder.headDefault = (TextView) convertView.findViewById(R.id.plantask_uncompleted_head_default);
            holder.name = (TextView) convertView.findViewById(R.id.plantask_uncompleted_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject item = mListData.get(position);
        // A null entry returns the cell unbound, so a recycled cell keeps its old content.
        if (item == null) {
            return convertView;
        }
        // A missing key gives "", and a JSON null reads as the text "null"; both fall through to
        // the account name.
        String name = item.optString("real_name");
        if (GeneralTools.isEmpty(name) || "null".equals(name)) {
            // For example, {"real_name":"","account_name":"abc"} shows "abc". With neither name
            // present, the cell shows "#".
            name = item.optString("account_name", "#");
        }
        String icon = item.optString("icon");
        holder.name.setText(name);
        // Both avatar views are set on every bind, since a recycled cell may have shown the other
        // one.
        if (GeneralTools.isEmpty(icon) || "null".equals(icon)) {
            holder.head.setVisibility(View.GONE);
            holder.headDefault.setVisibility(View.VISIBLE);
            GeneralTools.showDefaultHeader(holder.headDefault, name, true);
        } else {
            holder.head.setVisibility(View.VISIBLE);
            holder.headDefault.setVisibility(View.GONE);
            MPSImageLoader.showHttpImage(icon, holder.head);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView head;
        TextView headDefault;
        TextView name;
    }
}
