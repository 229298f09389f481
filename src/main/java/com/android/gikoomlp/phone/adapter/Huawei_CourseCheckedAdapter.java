/*
 * Shows a list of course records as a cover, title, percentage and round progress bar, with a
 * check mark for records whose buy_status is 1. Every record keeps its course at
 * content[0].content, while buy_status and ratio sit on the record itself. setData swaps the list
 * and redraws. Rows are recycled through a tag-held ViewHolder, and covers load through the shared
 * ImageLoader.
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

import org.json.JSONObject;

public class Huawei_CourseCheckedAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<JSONObject> mListData;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One placeholder for loading, an empty URL and failure, with memory and disk caching and
     * 2-byte RGB_565 pixels.
     */
    private DisplayImageOptions options;
    
    public Huawei_CourseCheckedAdapter(Context mContext, List<JSONObject> ListData) {
        this.mContext = mContext;
        mListData = ListData;
        mInflater = LayoutInflater.from(mContext);
        
        options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.course_detail_defaut)
		.showImageForEmptyUri(R.drawable.course_detail_defaut)
		.showImageOnFail(R.drawable.course_detail_defaut)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
			
		 // Calls init on the shared singleton; ImageLoader keeps the first configuration it was
		 // given, so later adapters don't replace it.
		 imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		 
    }

    /**
     * The list reference is replaced, not copied, and the view redraws at once.
     */
    public void setData(List<JSONObject> mItemEntityList, boolean isRefresh) {
        mListData = mItemEntityList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // There is no null check, so the list must be set before the adapter is attached.
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {

        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        JSONObject object = mListData.get(position);
        if (converView == null) {
            converView = mInflater.inflate(R.layout.course_lib_adapter, null);
            viewHolder = new ViewHolder(converView);
            converView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) converView.getTag();
        }
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        if (object != null) {
            // Each record needs a content array whose first element has a content object; a
            // missing level yields null and the next chained call throws.
            JSONObject content = object.optJSONArray("content").optJSONObject(0).optJSONObject("content");
            // buy_status 1 shows the check view; any other value, or a missing key read as 0,
            // hides it.
            if (object.optInt("buy_status") == 1) {
                viewHolder.checkView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkView.setVisibility(View.GONE);
            }
            String bigCover = content.optString("big_cover");
            DisplayImage(bigCover, viewHolder.courseImg);
            String title = content.optString("name");
            viewHolder.courseTitle.setText(title);
            // Example: ratio 42 shows "42%" and fills the bar to 42; a missing ratio shows "0%"
            // and an empty bar.
            viewHolder.ratio.setText(object.optInt("ratio") + "%");
            viewHolder.progressBar.setProgress(object.optInt("ratio"));
        }
        return converView;
    }

    class ViewHolder {
        View checkView;
        TextView courseTitle;
        ImageView courseImg;
        RoundProgressBar progressBar;
        TextView ratio;
        View progressView;

        /**
         * The progress id comes from the core library's R, the others from this app's R.
         */
        public ViewHolder(View v) {
            this.checkView = v.findViewById(R.id.check_rl);
            this.courseTitle = (TextView) v.findViewById(R.id.course_title);
            this.courseImg = (ImageView) v.findViewById(R.id.course_img);
            this.progressBar = (RoundProgressBar) v.findViewById(ralrano.core.R.id.progress);
            this.ratio = (TextView) v.findViewById(R.id.ratio_txt);
            this.progressView = v.findViewById(R.id.progress_view);
        }
    }
    
    /**
     * An empty url, as optString returns for a missing key, shows the empty-URI placeholder from
     * options.
     */
    private void DisplayImage(final String url, ImageView imageView) {

		
		imageLoader.displayImage(url, imageView,options);
	}

}
