/*
 * Binds a list of JSON area records to grid cells, keeping each cell's looked-up views in a holder
 * stored as the view's tag so recycled cells skip the lookups. Each cell's image comes from the
 * record's "screenshot" URL and its label from "name". The joined marker depends on both the
 * record and the page type given to setType. setType only stores the type, so cells already on
 * screen change only when the owner refreshes the grid.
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
import com.ralrano.common.MPSImageLoader;
import com.ralrano.ui.fragments.MPSHuaWeiBaseChoiceFragment;

import java.util.List;

import org.json.JSONObject;

/**
 * Study area grid: each cell shows the area's screenshot and name. On the "all" page, areas the
 * user has joined (is_mycourse) carry a marker.
 */
public class MPSHuaWeiAreaAdatper extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<JSONObject> mListData;
    /**
     * Starts as the all page, so joined areas show the marker until setType says otherwise.
     */
    private int mType = MPSHuaWeiBaseChoiceFragment.PAGE_ALL;

    public MPSHuaWeiAreaAdatper(Context context, List<JSONObject> listData) {
        mInflater = LayoutInflater.from(context);
        mListData = listData;
    }

    /**
     * MPSHuaWeiBaseChoiceFragment.PAGE_ALL or PAGE_MINE.
     */
    public void setType(int type) {
        mType = type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing.
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled view is passed in; a recycled view already carries its
        // holder in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.huawei_study_area_item, null);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.area_cover);
            holder.name = (TextView) convertView.findViewById(R.id.area_name);
            holder.selected = convertView.findViewById(R.id.area_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject item = mListData.get(position);
        // A null entry skips binding, so a recycled cell keeps whatever it showed before.
        if (item != null) {
            MPSImageLoader.showHttpImage(item.optString("screenshot"), holder.cover,
                    R.drawable.course_detail_defaut, R.drawable.course_detail_defaut, R.drawable.course_detail_defaut);
            holder.name.setText(item.optString("name"));
            // Set to VISIBLE or GONE on every bind because cells are recycled: PAGE_MINE always
            // hides the marker, and PAGE_ALL shows it only when is_mycourse is true.
            holder.selected.setVisibility(mType == MPSHuaWeiBaseChoiceFragment.PAGE_ALL
                    && item.optBoolean("is_mycourse") ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView cover;
        TextView name;
        View selected;
    }
}
