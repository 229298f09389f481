/*
 * Binds a list of post JSON objects to rows. For each post it picks a display name from owner_info
 * by a fallback order. It then shows either the remote icon through MPSImageLoader or, when the
 * icon is missing, a text avatar built from that name. create_time is cut to ten characters and
 * content is shown as it is. View lookups are cached per row in a ViewHolder tag, and a null list
 * or a null item is tolerated.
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
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * Rows of all posts ("find"): the owner's avatar (or a text avatar) and name, the time and the
 * post text.
 */
public class ZhiliaoFindListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * May be null, which gives no rows; entries may also be null, and getView returns those rows
     * unbound.
     */
    private List<JSONObject> listData;

    public ZhiliaoFindListAdapter(Context context, List<JSONObject> listData) {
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
            convertView = inflater.inflate(R.layout.zhiliao_find_list_item, null);
            holder.headPhoto = (ImageView) convertView.findViewById(R.id.headphoto);
            holder.headDefault = (TextView) convertView.findViewById(R.id.headphoto_default);
            holder.name = (TextView) convertView.findViewById(R.id.zhiliao_owner_name);
            holder.time = (TextView) convertView.findViewById(R.id.zhiliao_create_time);
            holder.content = (TextView) convertView.findViewById(R.id.zhiliao_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject item = listData.get(position);
        // The row is returned as it is, without binding.
        if (item == null) {
            return convertView;
        }
        JSONObject owner = item.optJSONObject("owner_info");
        // "#" stays the name when owner_info is missing or neither name is usable, and it then
        // also feeds the text avatar.
        String showName = "#";
        // Stays null without owner_info, which selects the text avatar below.
        String icon = null;
        if (owner != null) {
            // The real name first, then the account name, then "#"; "null" counts as missing.
            String realName = owner.optString("real_name");
            String accountName = owner.optString("account_name");
            if (!GeneralTools.isEmpty(realName) && !"null".equals(realName)) {
                showName = realName;
            } else if (!GeneralTools.isEmpty(accountName) && !"null".equals(accountName)) {
                showName = accountName;
            }
            icon = owner.optString("icon");
        }
        holder.name.setText(showName);
        // optString gives "" for a missing key and the text "null" for a JSON null, so both count
        // as no icon. Both views have their visibility set on every bind, so a recycled row never
        // shows both avatars.
        if (GeneralTools.isEmpty(icon) || "null".equals(icon)) {
            holder.headPhoto.setVisibility(View.GONE);
            holder.headDefault.setVisibility(View.VISIBLE);
            GeneralTools.showDefaultHeader(holder.headDefault, showName, true);
        } else {
            holder.headPhoto.setVisibility(View.VISIBLE);
            holder.headDefault.setVisibility(View.GONE);
            MPSImageLoader.showHttpImage(icon, holder.headPhoto);
        }
        String time = item.optString("create_time");
        // Keeps the first ten characters, the date part of a 19-character timestamp. A shorter
        // value, including "" for a missing key, is shown whole.
        holder.time.setText(time.length() >= 10 ? time.substring(0, 10) : time);
        holder.content.setText(item.optString("content"));
        return convertView;
    }

    /**
     * Caches one row's avatar, name, time and content views, stored in the row's tag.
     */
    class ViewHolder {
        ImageView headPhoto;
        TextView headDefault;
        TextView name;
        TextView time;
        TextView content;
    }
}
