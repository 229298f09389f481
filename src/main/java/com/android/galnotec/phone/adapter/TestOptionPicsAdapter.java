/*
 * Backs a grid of option attachments. getView reuses a tile's holder, gives the image a fixed size
 * from dimension resources, then loadImage either sets an icon by category or starts a picture
 * load. The loader is the shared ImageLoader instance, initialized with a default configuration
 * each time an adapter is built. Remote pictures use one placeholder for loading, an empty address
 * and failure. They are cached in neither memory nor disk and are decoded as RGB_565.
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

import com.android.galnotec.phone.util.OptionEntity;
import com.galnotec.phone.huawei.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ralrano.core.component.RoundedImageView;

import java.util.List;

/**
 * Grid adapter with one tile per option attachment. Video, audio and PDF attachments show a fixed
 * icon; any other category is a picture fetched from its URL.
 */
public class TestOptionPicsAdapter extends ArrayAdapter<OptionEntity.ImageUrl> {

	private LayoutInflater mInflater;
	private int width;
	private int height;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public TestOptionPicsAdapter(Context context, List<OptionEntity.ImageUrl> imageUrls) {
		super(context, 0, imageUrls);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		width = (int) context.getResources().getDimension(
				R.dimen.airplane_gridview_item_width);
		height = (int) context.getResources().getDimension(
				R.dimen.airplane_gridview_item_height);
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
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
		OptionEntity.ImageUrl image = getItem(position);
		GridHolder holder;
		if (convertView == null) {
			holder = new GridHolder();
			// Inflated without a parent, so the tile's size comes only from the params set on each
			// bind below.
			convertView = mInflater.inflate(R.layout.airplane_pics_item, null);
			holder.picImg = (RoundedImageView) convertView
					.findViewById(R.id.pic_item);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		// Set on every bind, whether the tile is new or recycled, so each tile is width by height
		// and the image is stretched to fill it.
		holder.picImg.setLayoutParams(new AbsListView.LayoutParams(width, height));
		holder.picImg.setScaleType(ImageView.ScaleType.FIT_XY);
		loadImage(image, holder.picImg);
		return convertView;
	}

	// Category: 1 video, 2 audio, 4 pdf; the option's tap opens anything else as a picture
	private void loadImage(OptionEntity.ImageUrl image, ImageView imageView) {
		int category = image.getImageCategory();
		// Categories other than 1, 2 and 4, such as 0 or 3, fall through to the URL load.
		if (1 == category) {
			imageView.setImageResource(R.drawable.exam_video);
		} else if (2 == category) {
			imageView.setImageResource(R.drawable.exam_audio);
		} else if (4 == category) {
			imageView.setImageResource(R.drawable.exam_pdf);
		} else {
			// A null or empty URL shows the exam_pic placeholder configured for empty addresses.
			imageLoader.displayImage(image.getImageUrl(), imageView, options);
		}
	}

	/**
	 * Caches the tile's image view in the view tag, so recycled tiles skip findViewById.
	 */
	private class GridHolder {
		RoundedImageView picImg;
	}
}
