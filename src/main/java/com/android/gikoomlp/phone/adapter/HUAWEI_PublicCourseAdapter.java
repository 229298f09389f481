/*
 * Shows a list of courses as a cover image and title, in one of two modes chosen by setType. In
 * the all mode each JSON object holds the cover, name and buy_status itself, and a selected mark
 * follows buy_status. In the other mode the course sits at content[0].content and a round progress
 * bar shows the record's ratio. Rows are recycled through a tag-held ViewHolder, and covers load
 * through the shared ImageLoader with one placeholder.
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

import ralrano.core.component.RoundedImageView;

import java.util.List;

import org.json.JSONObject;

public class HUAWEI_PublicCourseAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<JSONObject> mListData;
    /**
     * Picks which JSON shape getView expects; false until setType is called. setType doesn't
     * notify, so rows already drawn change only after a refresh.
     */
    private boolean mIsAll;
    private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The placeholder covers loading, an empty URL and failure; RGB_565 stores 2 bytes per pixel
	 * instead of the 4 of ARGB_8888.
	 */
	private DisplayImageOptions options;

    public HUAWEI_PublicCourseAdapter(Context mContext, List<JSONObject> ListData) {
        this.mContext = mContext;
        this.mListData = ListData;
        this.mInflater = LayoutInflater.from(mContext);
        
        options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.course_detail_defaut)
		.showImageForEmptyUri(R.drawable.course_detail_defaut)
		.showImageOnFail(R.drawable.course_detail_defaut)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
			
		 // Each new adapter calls init on the app-wide singleton; ImageLoader keeps the first
		 // configuration it receives.
		 imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
    }

    public void setType(boolean isAll) {
        this.mIsAll = isAll;
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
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
        // A recycled row reuses its holder, so every view set in one mode is set again in the
        // other, as progressBar and selectedView are.
        if (converView == null) {
            converView = mInflater.inflate(R.layout.huawei_public_course_item, null);
            viewHolder = new ViewHolder(converView);
            converView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) converView.getTag();
        }
        JSONObject object = mListData.get(position);
        if (mIsAll) {
            viewHolder.progressBar.setVisibility(View.GONE);
            if (object != null) {
                String bigCover = object.optString("big_cover");
                DisplayImage(bigCover, viewHolder.courseImg);
                String title = object.optString("name");
                viewHolder.courseTitle.setText(title);

                int buyStatus = object.optInt("buy_status");
                // buy_status 1 shows the mark; any other value, including a missing key read as 0,
                // hides it.
                if (1 == buyStatus) {
                    viewHolder.selectedView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.selectedView.setVisibility(View.GONE);
                }
            }
        } else {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.selectedView.setVisibility(View.GONE);
            if (object != null) {
                // Each record needs a content array whose first element has a content object; a
                // missing level yields null and the next chained call throws.
                JSONObject content = object.optJSONArray("content").optJSONObject(0).optJSONObject("content");
                String bigCover = content.optString("big_cover");
                DisplayImage(bigCover, viewHolder.courseImg);
                String title = content.optString("name");
                viewHolder.courseTitle.setText(title);
                // A missing ratio reads as 0, leaving the bar empty.
                viewHolder.progressBar.setProgress(object.optInt("ratio"));
            }
        }
        return converView;
    }

    /**
     * The progress id comes from the core library's R, the others from this app's R.
     */
    class ViewHolder {
        View selectedView;
        TextView courseTitle;
        RoundedImageView courseImg;
        RoundProgressBar progressBar;

        public ViewHolder(View v) {
            this.selectedView = v.findViewById(R.id.selected_view);
            this.courseTitle = (TextView) v.findViewById(R.id.course_title);
            this.courseImg = (RoundedImageView) v.findViewById(R.id.course_img);
            this.progressBar = (RoundProgressBar) v.findViewById(ralrano.core.R.id.progress);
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
