/*
 * Lists question tips as single-line rows showing each item's content. Its list may be null.
 * getCount then reports 0, getItem returns null, and getView binds nothing, so a null list gives
 * an empty list view. setData replaces the list and calls notifyDataSetChanged, so the list view
 * asks for its rows again.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.gikoomlp.phone.entity.AirPlaneGetEntity;
import com.galnotec.phone.huawei.R;

import ralrano.core.utils.Trace;

import java.util.List;

public class QuestionTipAdapter extends BaseAdapter{
    /**
     * This list may be null; every method that reads it checks for null first.
     */
    private List<AirPlaneGetEntity.AirPlaneResults> listData;
    private LayoutInflater inflater;
    private Context context;
    public QuestionTipAdapter(Context context, List<AirPlaneGetEntity.AirPlaneResults> listData){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listData = listData;
        Trace.e("listdata" + listData);
    }

    /**
     * Passing null is allowed and empties the list view, because getCount then returns 0.
     */
    public void setData(List<AirPlaneGetEntity.AirPlaneResults> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return listData == null?0:listData.size();
    }

    @Override
    public Object getItem(int position) {
        // With a non-null list, a position outside 0 to size−1 still makes get throw.
        return listData == null?null:listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // planeInfos stays null only when there is no list, and with no list getCount is 0, so the
        // list view would normally not call this.
        AirPlaneGetEntity.AirPlaneResults planeInfos = null;
        if(listData != null) {
            planeInfos= listData.get(position);
        }

        MyViewHolder viewHolder = null;

        // One TextView is looked up at inflation and kept as the view tag for reuse.
        if (convertView == null) {
            viewHolder = new MyViewHolder();
            convertView = inflater.inflate(R.layout.question_tip_item, null);
            viewHolder.description = (TextView) convertView.findViewById(R.id.tip_question);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }

        // Content is bound when an item exists; empty text clears the recycled row.
        if(planeInfos != null) {
            String description = planeInfos.getContent();

            if (!TextUtils.isEmpty(description)) {
                viewHolder.description.setText(description);
            } else {
                viewHolder.description.setText("");
            }
        }


        return convertView;
    }

    class MyViewHolder {
        TextView description;
    }

}
