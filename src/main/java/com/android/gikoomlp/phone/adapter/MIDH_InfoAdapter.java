/*
 * Shows a ranked table from a JSON array, with a header row first. Row 0 holds the column titles
 * from string resources. Row p > 0 shows entry p-1 with rank p, account name, real name and total
 * credit. setData swaps the array and redraws.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MIDH_InfoAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray mData;
    private LayoutInflater mInflater;

    public MIDH_InfoAdapter(Context context, JSONArray data) {
        this.mContext = context;
        this.mData = data;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(JSONArray data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the header, so an empty array still gives a count of 1 and shows only
        // the header.
        return mData.length() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Shifted by the header like getView: position p returns entry p-1, and the header gives
        // null.
        return mData.optJSONObject(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup arg2) {
        ViewHolder viewHolder;
        if (converView == null) {
            converView = mInflater.inflate(R.layout.midh_info_item, null);
            viewHolder = new ViewHolder(converView);
            converView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) converView.getTag();
        }

        // Both branches set all four text views, so header and data rows can share one recycled
        // layout without stale text.
        if (position == 0) {
            viewHolder.orderTxt.setText(ralrano.core.R.string.midh_index);
            viewHolder.jobTxt.setText(ralrano.core.R.string.midh_account);
            viewHolder.nameTxt.setText(ralrano.core.R.string.midh_realname);
            viewHolder.creditTxt.setText(ralrano.core.R.string.midh_credit_txt);
        } else {
            JSONObject object = mData.optJSONObject(position - 1);
            // The rank is the list position itself: position 3 shows "3" and reads entry index 2.
            viewHolder.orderTxt.setText("" + position);
            viewHolder.jobTxt.setText(object.optString("account_name"));
            viewHolder.nameTxt.setText(object.optString("real_name"));
            // A missing total_credit shows as "0", because optInt falls back to 0.
            viewHolder.creditTxt.setText("" + object.optInt("total_credit"));
        }

        return converView;
    }


    class ViewHolder {
        TextView orderTxt;
        TextView jobTxt;
        TextView nameTxt;
        TextView creditTxt;

        private ViewHolder(View view) {
            orderTxt = (TextView) view.findViewById(R.id.txt_order);
            jobTxt = (TextView) view.findViewById(R.id.txt_job);
            nameTxt = (TextView) view.findViewById(R.id.txt_name);
            creditTxt = (TextView) view.findViewById(R.id.txt_credit);
        }
    }
}
