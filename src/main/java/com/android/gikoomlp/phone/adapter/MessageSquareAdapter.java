/*
 * Shows a fixed list of message results as rows, each with its plane info's content, a
 * ten-character creation date, a dot for unread replies and a plain-text reply count. The list is
 * given once in the constructor and there is no setter. getCount, getItem and getView all index
 * into it directly. Rows are reused through a holder stored as the view tag, and every bind writes
 * each field so that a reused row shows only the current item.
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

/**
 * 留言广场adapter
 */
public class MessageSquareAdapter extends BaseAdapter{

    /**
     * No method checks this list for null, so a non-null list must be passed to the constructor.
     */
    private List<MyMessageEntity.Results> listData;
    private LayoutInflater inflater;
    private Context context;

    public MessageSquareAdapter(Context context, List<MyMessageEntity.Results> listData){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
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
        // Both the result and its plane info come from the same position, and getContent is called
        // on the plane info without a null check.
        MyMessageEntity.PlaneInfos planeInfos = listData.get(position).getPlane_info();
        MyMessageEntity.Results results = listData.get(position);

        MyViewHolder viewHolder = null;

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

        // Empty values are written as "" rather than skipped, so a reused row does not keep the
        // text of the item it showed before.
        if (!TextUtils.isEmpty(description)) {
            viewHolder.description.setText(description);
        } else {
            viewHolder.description.setText("");
        }
        if (!TextUtils.isEmpty(time)) {
            // Keeps the first ten characters, for example "yyyy-MM-dd" out of "yyyy-MM-dd
            // HH:mm:ss"; a non-empty string shorter than ten characters makes substring throw.
            viewHolder.time.setText(time.substring(0,10));
        } else {
            viewHolder.time.setText("");
        }
        // With a count of 0 or less, the dot is made INVISIBLE, which keeps its space in the row.
        if(new_reply>0){
            viewHolder.new_dot.setVisibility(View.VISIBLE);
        }else{
            viewHolder.new_dot.setVisibility(View.INVISIBLE);
        }
        // The count is joined to a fixed suffix, so 2 gives "2个新回复".
        viewHolder.new_reply.setText(new_reply+"个新回复");

        return convertView;
    }
    class MyViewHolder{
        TextView description;
        TextView time;
        TextView new_reply;
        ImageView new_dot;
    }

}
