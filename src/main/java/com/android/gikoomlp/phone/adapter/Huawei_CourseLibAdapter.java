/*
 * Shows a list of courses built from JSON objects, in one of two modes chosen by a flag. setData
 * can change the flag together with the list. In the all-courses mode a row takes its cover and
 * name from the top-level object and hides the progress area. In the other mode cover and name
 * come from the nested "content" object of the first entry in the object's "content" array, and a
 * progress ring and percent text show the top-level "ratio". Covers load through the shared
 * ImageLoader using the options built once in the constructor.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gikoomlp.phone.view.RoundProgressBar;
import com.galnotec.phone.huawei.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Huawei_CourseLibAdapter extends BaseAdapter {
    private Context mContext;
    private List<JSONObject> mListData;
    private LayoutInflater mInflater;
    private boolean mIsAll;
    private DisplayImageOptions options;
    /**
     * ImageLoader is a process-wide singleton, so this field and the one in the other adapters
     * point at the same loader.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public Huawei_CourseLibAdapter(Context context, List<JSONObject> listData,
                                   boolean isAll) {
        this.mContext = context;
        this.mListData = listData;
        this.mInflater = LayoutInflater.from(mContext);
        this.mIsAll = isAll;

        // One placeholder drawable covers loading, an empty URI and a failed load. Bitmaps are
        // cached in memory and on disk and decoded as RGB_565, which takes two bytes per pixel
        // instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.course_detail_defaut)
                .showImageForEmptyUri(R.drawable.course_detail_defaut)
                .showImageOnFail(R.drawable.course_detail_defaut)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The loader is initialised with the default configuration here, before getView first
        // calls displayImage.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * The list and the mode are replaced together before the redraw, so rows are never drawn with
     * new data in the old mode.
     */
    public void setData(List<JSONObject> listData, boolean isAll) {
        this.mListData = listData;
        this.mIsAll = isAll;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.mListData.size();
    }

    public Object getItem(int position) {
        return this.mListData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Each call inflates a fresh row and builds its holder, so convertView is not reused and every
     * field is set from scratch.
     */
    public View getView(int position, View converView, ViewGroup arg2) {

        JSONObject object = this.mListData.get(position);
        // Holder是自定义viewholder的实例
        View view = mInflater.inflate(R.layout.course_lib_adapter, null);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);

        if (mIsAll) { // 全部课程显示数据

            viewHolder.progressView.setVisibility(View.GONE);

            // A buy_status of 1 shows the check badge. Any other value hides it, and so does a
            // missing field, because optInt then returns 0.
            int buyStatus = object.optInt("buy_status");
            if (buyStatus == 1) {
                viewHolder.checkView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkView.setVisibility(View.GONE);
            }

            String bigCover = object.optString("big_cover");
            DisplayImage(bigCover, viewHolder.courseImg);

            String title = object.optString("name");
            viewHolder.courseTitle.setText(title);

        } else { // 我的课程显示数据
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            JSONArray content = null;
            if (object != null) {
                content = object.optJSONArray("content");
                // Each step is null-checked. If "content" is missing or empty, or its first entry
                // has no nested "content", an empty JSONObject is used, and optString then yields
                // "" for both cover and name.
                JSONObject contentData = content == null ? null : content.optJSONObject(0);
                JSONObject innerContent = contentData == null ? null : contentData.optJSONObject("content");
                if (innerContent == null) {
                    innerContent = new JSONObject();
                }

                int buyStatus = object.optInt("buy_status");
                if (buyStatus == 1) {
                    viewHolder.checkView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkView.setVisibility(View.GONE);
                }

                String bigCover = innerContent.optString("big_cover");
                DisplayImage(bigCover, viewHolder.courseImg);

                String title = innerContent.optString("name");
                viewHolder.courseTitle.setText(title);
                // "ratio" feeds both widgets: 45 gives the text "45%" and a ring at 45, and a
                // missing value gives "0%" and 0.
                viewHolder.ratio.setText(object.optInt("ratio") + "%");
                viewHolder.progressBar.setProgress(object.optInt("ratio"));
            }
        }

        return view;
    }

    private void DisplayImage(String imgPath, ImageView imageView) {
        imageLoader.displayImage(imgPath, imageView, options);
    }

    /**
     * Row widgets are looked up once per inflation. The progress ring's id comes from the
     * ralrano.core R class rather than the app's R.
     */
    class ViewHolder {
        TextView courseTitle;
        ImageView courseImg;
        RoundProgressBar progressBar;
        TextView ratio;
        View progressView;
        View checkView;

        public ViewHolder(View view) {
            checkView = view.findViewById(R.id.check_rl);
            courseTitle = (TextView) view.findViewById(R.id.course_title);
            courseImg = (ImageView) view.findViewById(R.id.course_img);
            progressBar = (RoundProgressBar) view
                    .findViewById(ralrano.core.R.id.progress);
            ratio = (TextView) view.findViewById(R.id.ratio_txt);
            progressView = view.findViewById(R.id.progress_view);
        }
    }
}
