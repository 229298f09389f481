/*
 * Lists File objects as rows. Each bind reads the file's name, its length formatted by
 * GeneralTools.getFormatFileSize, and its last-modified time formatted with a date, hours and
 * minutes. Rows are recycled through a ViewHolder kept in the view's tag, so findViewById runs
 * once per inflated row. A null list shows no rows.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;

import java.io.File;
import java.util.List;

/**
 * Rows of the local videos waiting for upload: the file name, its size and when it was recorded.
 */
public class VideoListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * May be null. The reference is held as given, so the owner's changes appear only after the
     * owner notifies the adapter.
     */
    private List<File> listData;

    public VideoListAdapter(Context context, List<File> listData) {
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
            convertView = inflater.inflate(R.layout.video_list_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.video_name);
            holder.size = (TextView) convertView.findViewById(R.id.video_size);
            holder.time = (TextView) convertView.findViewById(R.id.video_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        File file = listData.get(position);
        holder.name.setText(file.getName());
        holder.size.setText(GeneralTools.getFormatFileSize(file.length()));
        // lastModified is in milliseconds, which DateFormat.format takes directly. Like length, it
        // returns 0 for a file that no longer exists, and both are read again on each bind.
        holder.time.setText(DateFormat.format("yyyy-MM-dd kk:mm", file.lastModified()));
        return convertView;
    }

    /**
     * Caches the three text views of one row, stored in the row's tag.
     */
    class ViewHolder {
        TextView name;
        TextView size;
        TextView time;
    }
}
