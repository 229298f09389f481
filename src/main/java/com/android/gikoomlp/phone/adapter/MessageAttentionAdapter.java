/*
 * Lists message threads. Each row shows the plane_info content, the first ten characters of its
 * create time, a new-reply count, and a dot when that count is positive. Rows are recycled through
 * a holder stored in the view tag, which is built only when convertView is null.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gikoomlp.phone.entity.MyMessageEntity;
import com.galnotec.phone.huawei.R;

import ralrano.core.utils.Trace;

import java.util.List;

public class MessageAttentionAdapter extends BaseAdapter {

    private Context context;
    private List<MyMessageEntity.Results> listData;
    private LayoutInflater inflater;

    public MessageAttentionAdapter(Context context, List<MyMessageEntity.Results> listData) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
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
        MyViewHolder viewHolder = null;
        // Both values come from the same list element: the thread itself and its plane_info.
        MyMessageEntity.PlaneInfos planeInfos = listData.get(position).getPlane_info();
        MyMessageEntity.Results results = listData.get(position);
        if (convertView == null) {
            viewHolder = new MyViewHolder();
            convertView = inflater.inflate(R.layout.my_message_item, null);
            viewHolder.description = (TextView) convertView.findViewById(R.id.box_description);
            viewHolder.time = (TextView) convertView.findViewById(R.id.box_time);
            viewHolder.new_reply = (TextView) convertView.findViewById(R.id.new_reply);
            viewHolder.new_dot = (ImageView) convertView.findViewById(R.id.new_dot);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }
        String description = planeInfos.getContent();
        String time = planeInfos.getCreate_time();
        int new_reply = results.getNew_message_num();

        Trace.e("" + new_reply);

        if (!TextUtils.isEmpty(description)) {
            viewHolder.description.setText(description);
        }
        if (!TextUtils.isEmpty(time)) {
            // Only the first ten characters of the create time are shown.
            viewHolder.time.setText(time.substring(0, 10));
        }
        // INVISIBLE rather than GONE keeps the dot's space, so the row layout does not shift
        // between read and unread threads.
        if (new_reply > 0) {
            viewHolder.new_dot.setVisibility(View.VISIBLE);
        } else {
            viewHolder.new_dot.setVisibility(View.INVISIBLE);
        }
        // The count is formatted into a string resource even when it is 0, so every row shows a
        // reply count.
        viewHolder.new_reply.setText(context.getString(ralrano.core.R.string.zhiliao_reply_count, new_reply));

        return convertView;
    }

    class MyViewHolder {
        TextView description;
        TextView time;
        TextView new_reply;
        ImageView new_dot;

    }
}
