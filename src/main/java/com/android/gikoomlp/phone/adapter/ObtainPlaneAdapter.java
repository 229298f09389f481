/*
 * Shows replies as list rows, each with a display name, an avatar, a creation time and the reply
 * content. The constructor sets up the shared Universal Image Loader instance and one set of
 * display options. getView then loads avatar URLs with those options, or draws a text avatar when
 * no URL is present. Rows are reused through a holder kept as the view tag.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.gikoomlp.phone.entity.AirPlaneGetReplyEntity;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ralrano.core.component.RoundedImageView;

import java.util.List;

public class ObtainPlaneAdapter extends ArrayAdapter<AirPlaneGetReplyEntity.ReplyResults> {
    /**
     * This is the library's process-wide singleton. Every constructor call passes it a default
     * configuration through init.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private Context context;

    public ObtainPlaneAdapter(Context context, List<AirPlaneGetReplyEntity.ReplyResults> list) {
        super(context, 0, list);
        this.context = context;
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        // The same placeholder drawable is used while loading, for an empty URI and on failure.
        // Images are cached in memory only, and RGB_565 uses 2 bytes per pixel instead of 4 for
        // ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.course_detail_defaut)
                .showImageForEmptyUri(R.drawable.course_detail_defaut)
                .showImageOnFail(R.drawable.course_detail_defaut).cacheInMemory(true)
                .cacheOnDisc(false).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AirPlaneGetReplyEntity.ReplyResults rslt = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.airplane_obtain_item, null);
            holder = new ViewHolder();
            holder.replyAccountName = (TextView) convertView.findViewById(R.id.airplane_reply_accountname);
            holder.replyCreateTime = (TextView) convertView.findViewById(R.id.airplane_reply_createtime);
            holder.replyContent = (TextView) convertView.findViewById(R.id.airplane_reply_content);
            holder.headDefault = (TextView) convertView.findViewById(R.id.headphoto_default);
            holder.headPhoto = (RoundedImageView) convertView.findViewById(R.id.headphoto);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        String realname = rslt.getUser_info().getReal_name();
        String accountname = rslt.getUser_info().getAccount_name();
        String showname;
        // The literal string "null" counts as absent. A real name of "null" with account name
        // "bob" gives "bob", and if the account name is empty as well the row shows "#".
        if (GeneralTools.isEmpty(realname) || "null".equals(realname)) {
            showname = accountname;
        } else {
            showname = realname;
        }
        if(GeneralTools.isEmpty(showname) || "null".equals(showname)){
            showname = "#";
        }
        holder.replyAccountName.setText(showname);

        String headUrl = rslt.getUser_info().getIcon();
        // Without a usable URL, the image view is hidden and GeneralTools.showDefaultHeader draws
        // a placeholder from the display name in the text view. Both visibilities are set in each
        // branch so a reused row never shows both.
        if (GeneralTools.isEmpty(headUrl) || "null".equals(headUrl)) {
            holder.headPhoto.setVisibility(View.GONE);
            holder.headDefault.setVisibility(View.VISIBLE);
            GeneralTools.showDefaultHeader(holder.headDefault, showname, true);
        } else {
            holder.headPhoto.setVisibility(View.VISIBLE);
            holder.headDefault.setVisibility(View.GONE);
            imageLoader.displayImage(headUrl, holder.headPhoto, options);
        }

        // Keeps the first eleven characters of the creation time, so a shorter string makes
        // substring throw.
        holder.replyCreateTime.setText(rslt.getCreate_time().substring(0, 11));
        holder.replyContent.setText(rslt.getContent());

        return convertView;
    }

    /**
     * The holder caches the child views that are found once when a row is inflated.
     */
    public class ViewHolder {
        RoundedImageView headPhoto;
        TextView headDefault;
        private TextView replyAccountName;
        private TextView replyCreateTime;
        private TextView replyContent;
    }
}
