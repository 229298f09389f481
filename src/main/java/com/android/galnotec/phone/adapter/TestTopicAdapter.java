/*
 * Shows a grid of question attachments, one image view per entry. Each image is sized to the grid
 * cell and then filled by type: video, audio and PDF entries get a fixed icon, and picture entries
 * are fetched from their URL through the shared Universal Image Loader instance. Any other type
 * hides the view. The constructor prepares the inflater, cell size and display options that every
 * getView call reuses.
 */
package com.android.galnotec.phone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.android.galnotec.phone.util.QuestionEntity;
import com.galnotec.phone.huawei.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ralrano.core.component.RoundedImageView;
import ralrano.core.utils.Trace;

import java.util.List;

public class TestTopicAdapter extends ArrayAdapter<QuestionEntity.QuestionImage> {

	private LayoutInflater mInflater;
	/**
	 * Cell size in pixels, read from dimension resources. getDimension returns a float, which the
	 * int cast truncates.
	 */
	private int width;
	private int height;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	 DisplayImageOptions options;
	public TestTopicAdapter(Context context, List<QuestionEntity.QuestionImage> mgListImages) {
		super(context, 0, mgListImages);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		width = (int) context.getResources().getDimension(
				R.dimen.airplane_gridview_item_width);
		height = (int) context.getResources().getDimension(
				R.dimen.airplane_gridview_item_height);
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // Pictures are cached neither in memory nor on disk, so they are fetched again on each
        // bind. exam_pic is shown while loading, for an empty URL and on failure.
        options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.exam_pic)
		.showImageForEmptyUri(R.drawable.exam_pic)
		.showImageOnFail(R.drawable.exam_pic)
		.cacheInMemory(false) 
		.cacheOnDisc(false) 
		.considerExifParams(false) 
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionEntity.QuestionImage mge = getItem(position);
		GridHolder holder;
		if (convertView == null) {
			holder = new GridHolder();
			convertView = mInflater.inflate(R.layout.airplane_pics_item, null);
			holder.picImg = (RoundedImageView) convertView
					.findViewById(R.id.pic_item);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		// Size and scale are set again on every bind. The FIT_XY scale type stretches each picture
		// to exactly width by height, whatever its aspect ratio.
		holder.picImg.setLayoutParams(new AbsListView.LayoutParams(width,height));
		holder.picImg.setScaleType(ImageView.ScaleType.FIT_XY);
		loadImage(mge, holder.picImg);
		return convertView;
	}

	// Category: 1 video, 2 audio, 4 pdf, 3 picture; anything else is hidden
	private void loadImage(QuestionEntity.QuestionImage mge, ImageView imageView) {
		final String pic = mge.getImageUrl();
		final int category = mge.getImageCategory();
		Trace.i("mzw", "the category == " + category);
		// A recycled view may still have a load pending from an earlier row. Cancelling it first
		// stops that load from replacing the icon or picture set below.
		imageLoader.cancelDisplayTask(imageView);
		if (1 == category) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.exam_video);
			return;
		} else if (2 == category) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.exam_audio);
			return;
		} else if (4 == category) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.exam_pdf);
			return;
		} else if (3 == category) {
			imageView.setVisibility(View.VISIBLE);
			// The listener's callbacks do nothing, so the loading, empty and failed states show
			// only through the options' placeholder drawable.
			imageLoader.displayImage(pic, imageView, options,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});

			return;
		} else {
			// GONE means the cell takes no space. The other branches set VISIBLE again because a
			// recycled view may arrive hidden.
			imageView.setVisibility(View.GONE);
		}

	}

	private class GridHolder {
		RoundedImageView picImg;
	}
}
