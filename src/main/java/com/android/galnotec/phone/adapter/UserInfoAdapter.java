/*
 * Builds a fixed seven-row profile list from one JSON object. Positions 0 to 6 are avatar,
 * account, password, name, email, phone and organisation. Each position sets the header label, the
 * colours, the arrow, and which of the content text, avatar image or letter avatar is visible.
 * Rows are recycled, so each branch sets every view state it depends on. The avatar URL starts
 * from the stored "icon" preference, and setUserHead replaces it; getView reads the field on each
 * bind, so the new value shows the next time row 0 is bound.
 */
package com.android.galnotec.phone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;

import org.json.JSONObject;

public class UserInfoAdapter extends BaseAdapter{

    private  LayoutInflater inflater;
    /**
     * Profile values shown by the rows: "account_name", "real_name", "email", "phone" and
     * "organization".
     */
    private JSONObject rank;
    private String userHead;


    private Context context;
    /**
     * Empty until setLocation is called, then "province，city".
     */
    private String location = "";

    public UserInfoAdapter(Context context, JSONObject rank){
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.rank = rank;
        userHead = Preferences.getString("icon", "");
    }

    /**
     * 设置头像
     * @param userHead
     */
    public void setUserHead(String userHead){
        this.userHead = userHead;
    }

    /**
     * 设置地址
     * @param city
     * @param province
     */
    public void setLocation(String city, String province){
        // Joins the two values with a full-width comma: province "A" and city "B" give "A，B". A
        // null argument is concatenated as the text "null".
        location = province + "，" + city;
    }

    @Override
    public int getCount() {
        // Fixed count: the rows are positions 0 to 6, whatever rank contains.
        return 7;
    }

    @Override
    public Object getItem(int position) {
        // There are no backing item objects; rows are chosen by position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        MyViewHolder viewHolder;
        if(view==null){
            viewHolder = new MyViewHolder();
            view = inflater.inflate(R.layout.user_info_item, null);
            viewHolder.textHead = (TextView)view.findViewById(R.id.text_head);
            viewHolder.textContent = (TextView)view.findViewById(R.id.text_content);
            viewHolder.arrow = (ImageView)view.findViewById(R.id.arrow_right);
            viewHolder.imageContent = (ImageView)view.findViewById(R.id.image_content);
            viewHolder.imageDefaultContent = (TextView)view.findViewById(R.id.image_default_content);
            view.setTag(viewHolder);
        }else{
            viewHolder = (MyViewHolder)view.getTag();
        }

        // Avatar row: INVISIBLE hides the content text but keeps its space, and the arrow is
        // shown.
        if(position == 0){
            viewHolder.textContent.setVisibility(View.INVISIBLE);
            viewHolder.arrow.setVisibility(View.VISIBLE);
            viewHolder.textHead.setTextColor(Color.BLACK);
            // With a stored avatar URL, the image is loaded through MPSImageLoader, with
            // user_default_icon for all three fallback drawables. Otherwise a text avatar is drawn
            // from the user's name.
            if (!GeneralTools.isEmpty(userHead)) {
            	viewHolder.imageContent.setVisibility(View.VISIBLE);
            	viewHolder.imageDefaultContent.setVisibility(View.GONE);
            	MPSImageLoader.showHttpImage(userHead, viewHolder.imageContent, R.drawable.user_default_icon, R.drawable.user_default_icon, R.drawable.user_default_icon);
			}else{
				viewHolder.imageContent.setVisibility(View.GONE);
            	viewHolder.imageDefaultContent.setVisibility(View.VISIBLE);
            	// Name fallback order: the stored real_name, then the stored account_name, then
            	// "#".
            	String name = Preferences.getString("real_name", "");
            	String coursename = Preferences.getString("account_name", "");
            	if(GeneralTools.isEmpty(name)){
            		name = coursename;
            	}
            	if(GeneralTools.isEmpty(name)){
            		name = "#";
            	}
            	// The last argument to showDefaultHeader is false only when the running package
            	// equals AppConfig.YIXIN_PACKAGE.
            	if(AppConfig.YIXIN_PACKAGE.equals(AppConfig.getPackage())){
                    GeneralTools.showDefaultHeader(viewHolder.imageDefaultContent, name, false);
                }else{
                    GeneralTools.showDefaultHeader(viewHolder.imageDefaultContent, name, true);
                }
			}
            viewHolder.textHead.setText(ralrano.core.R.string.edit_user_user_head);

        }else if(position == 1){
            // Account row is shown read-only: gray header and text, and no arrow.
            viewHolder.arrow.setVisibility(View.INVISIBLE);
            viewHolder.imageContent.setVisibility(View.GONE);
            viewHolder.imageDefaultContent.setVisibility(View.GONE);
            viewHolder.textHead.setText(ralrano.core.R.string.edit_user_account);
            viewHolder.textHead.setTextColor(Color.GRAY);
            viewHolder.textContent.setVisibility(View.VISIBLE);
            viewHolder.textContent.setTextColor(Color.GRAY);
            viewHolder.textContent.setText(rank.optString("account_name"));
        }else if(position==2){ //修改密码
            viewHolder.arrow.setVisibility(View.VISIBLE);
            viewHolder.textHead.setText(ralrano.core.R.string.edit_user_pwd);
            viewHolder.textHead.setTextColor(Color.BLACK);
            viewHolder.imageContent.setVisibility(View.GONE);
            viewHolder.imageDefaultContent.setVisibility(View.GONE);
            viewHolder.textContent.setVisibility(View.VISIBLE);
            viewHolder.textContent.setTextColor(Color.BLACK);
            // The password row shows an arrow but no value. The text is cleared because a recycled
            // row may still hold another row's content.
            viewHolder.textContent.setText("");
         }else if(position==3){//姓名
            // The name row shows its value in black but has no arrow.
            viewHolder.arrow.setVisibility(View.INVISIBLE);
            viewHolder.textHead.setText(ralrano.core.R.string.edit_user_name);
            viewHolder.textHead.setTextColor(Color.BLACK);
            viewHolder.imageContent.setVisibility(View.GONE);
            viewHolder.imageDefaultContent.setVisibility(View.GONE);
            viewHolder.textContent.setVisibility(View.VISIBLE);
            viewHolder.textContent.setTextColor(Color.BLACK);
            viewHolder.textContent.setText(rank.optString("real_name"));
         }else if(position==4){//邮箱
            viewHolder.arrow.setVisibility(View.VISIBLE);
            viewHolder.textHead.setText(ralrano.core.R.string.edit_user_email);
            viewHolder.textHead.setTextColor(Color.BLACK);
            viewHolder.imageContent.setVisibility(View.GONE);
            viewHolder.imageDefaultContent.setVisibility(View.GONE);
            viewHolder.textContent.setVisibility(View.VISIBLE);
            viewHolder.textContent.setTextColor(Color.BLACK);
            // A JSON null in "email" comes back from optString as the text "null", which this
            // check shows as empty. A missing key gives "" and is also shown as empty.
            String emailStr = rank.optString("email").trim();
            if (emailStr != null && !emailStr.equals("null")){
            	 viewHolder.textContent.setText(emailStr);
            }else{
            	viewHolder.textContent.setText("");
            }
         }
         else if(position==5){//电话
            viewHolder.arrow.setVisibility(View.VISIBLE);
            viewHolder.textHead.setText(ralrano.core.R.string.edit_user_phone);
            viewHolder.textHead.setTextColor(Color.BLACK);
            viewHolder.imageContent.setVisibility(View.GONE);
            viewHolder.imageDefaultContent.setVisibility(View.GONE);
            viewHolder.textContent.setVisibility(View.VISIBLE);
            viewHolder.textContent.setTextColor(Color.BLACK);
            // Same rule as for email: the text "null" or a missing key is shown as empty.
            String phoneStr = rank.optString("phone").trim();
            if (phoneStr != null && !phoneStr.equals("null")){
            	viewHolder.textContent.setText(phoneStr);
            }else{
            	viewHolder.textContent.setText("");
            }
         }
         else if(position==6){//组织
        	 // The organisation row is read-only in the same gray style as the account row.
        	 viewHolder.arrow.setVisibility(View.INVISIBLE);
        	 viewHolder.textHead.setText(ralrano.core.R.string.edit_user_org);
        	 viewHolder.textHead.setTextColor(Color.GRAY);
        	 viewHolder.imageContent.setVisibility(View.GONE);
        	 viewHolder.imageDefaultContent.setVisibility(View.GONE);
        	 viewHolder.textContent.setVisibility(View.VISIBLE);
        	 viewHolder.textContent.setTextColor(Color.GRAY);
        	 viewHolder.textContent.setText(rank.optString("organization"));
        }
        else if(position==7){
        	 viewHolder.arrow.setVisibility(View.INVISIBLE);
        	 viewHolder.textHead.setTextColor(Color.GRAY);
        	 viewHolder.imageContent.setVisibility(View.GONE);
        	 viewHolder.imageDefaultContent.setVisibility(View.GONE);
        	 viewHolder.textContent.setVisibility(View.VISIBLE);
        	 viewHolder.textContent.setTextColor(Color.GRAY);
        }
        else if(position==8){
        	 viewHolder.arrow.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Holds the row's views, found once per inflated row and stored in its tag.
     */
    class MyViewHolder{
        TextView textHead;
        TextView textContent;
        ImageView arrow;
        ImageView imageContent;
        TextView imageDefaultContent;
    }
}
