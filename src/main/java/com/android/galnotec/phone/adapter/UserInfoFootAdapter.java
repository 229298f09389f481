/*
 * Lists attribute groups. Each row shows a heading from the element's "attribute" and one line per
 * string in its "content" array. Row views are kept in a holder, while the entry lines are rebuilt
 * from scratch on every bind.
 */
package com.android.galnotec.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoFootAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private JSONArray array;

    public UserInfoFootAdapter(Context context,JSONArray array){
        this.array=array;
        this.context=context;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One row per element of array. Each element must be a JSON object, because getView reads
        // it without a null check.
        return array.length();
    }

    @Override
    public Object getItem(int i) {
        return array.opt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        MyViewHolder viewHolder;

        JSONObject jsonObject=array.optJSONObject(position);

        if(view==null){
            viewHolder=new MyViewHolder();
            view=inflater.inflate(R.layout.user_info_foot_item,null);
            viewHolder.textHead=(TextView)view.findViewById(R.id.text_head);
            viewHolder.textContent=(LinearLayout)view.findViewById(R.id.text_content);
            viewHolder.mContentView=(LinearLayout)view.findViewById(R.id.content_ll);
            view.setTag(viewHolder);
        }else{
            viewHolder=(MyViewHolder)view.getTag();
        }

        // This local array shadows the field and holds only this item's "content". If the key is
        // missing, no entry lines are added.
        JSONArray array=jsonObject.optJSONArray("content");

        // A recycled row still holds the previous item's entries
        viewHolder.textContent.removeAllViews();

        if(array!=null){

            for(int i=0;i<array.length();i++){
                // Each entry inflates its own user_info_item_add layout, so a row with n strings
                // inflates n layouts on every bind.
                LinearLayout linearLayout=(LinearLayout)inflater.inflate(R.layout.user_info_item_add,null);
                TextView txt=(TextView)linearLayout.findViewById(R.id.add_txt);
                txt.setText(array.optString(i));
                viewHolder.textContent.addView(linearLayout);
            }

        }

        // The heading is trimmed. A missing "attribute" gives "".
        viewHolder.textHead.setText(jsonObject.optString("attribute").trim());

        return view;
    }

    class MyViewHolder{
        TextView textHead;
        LinearLayout mContentView;
        LinearLayout textContent;
    }

}
