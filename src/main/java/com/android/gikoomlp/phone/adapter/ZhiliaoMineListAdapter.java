/*
 * Binds follow records to message rows. The post text and date come from the nested plane_info
 * object. The record's own new_message_num drives the reply-count text and a dot that shows only
 * when the count is above zero. A null record or a missing plane_info clears both texts but still
 * shows a count of zero. Views are cached per row in a ViewHolder tag.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Rows of the followed posts ("mine"): each item is a follow record whose post is under
 * "plane_info"; a dot marks new replies.
 */
public class ZhiliaoMineListAdapter extends BaseAdapter {

    /**
     * Used only to resolve the reply-count string resource.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<JSONObject> listData;

    public ZhiliaoMineListAdapter(Context context, List<JSONObject> listData) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.my_message_item, null);
            holder.description = (TextView) convertView.findViewById(R.id.box_description);
            holder.time = (TextView) convertView.findViewById(R.id.box_time);
            holder.newReply = (TextView) convertView.findViewById(R.id.new_reply);
            holder.newDot = (ImageView) convertView.findViewById(R.id.new_dot);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject item = listData.get(position);
        // A null record and a record without plane_info both lead to the clearing branch.
        JSONObject plane = item == null ? null : item.optJSONObject("plane_info");
        if (plane != null) {
            holder.description.setText(plane.optString("content"));
            String time = plane.optString("create_time");
            // Only the yyyy-MM-dd part of the time is shown.
            holder.time.setText(time.length() >= 10 ? time.substring(0, 10) : time);
        } else {
            // Clearing is needed because the row may be recycled from another record.
            holder.description.setText("");
            holder.time.setText("");
        }
        // 0 for a null record or a missing key, since optInt falls back to 0.
        int newReply = item == null ? 0 : item.optInt("new_message_num");
        // INVISIBLE keeps the dot's space, so the row layout is the same with or without new
        // replies.
        holder.newDot.setVisibility(newReply > 0 ? View.VISIBLE : View.INVISIBLE);
        // The count is a format argument, so with zero replies the row still shows a count of 0.
        holder.newReply.setText(context.getString(ralrano.core.R.string.zhiliao_reply_count, newReply));
        return convertView;
    }

    class ViewHolder {
        TextView description;
        TextView time;
        TextView newReply;
        ImageView newDot;
    }
}
