/*
 * Grid adapter that shows one remote image per AirPlaneImages entry. The constructor reads the
 * cell size from dimension resources once and builds a single set of display options. getView
 * reuses cells through a holder, applies that size and the FIT_XY scaling, and passes the entry's
 * image path to the shared ImageLoader.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.android.gikoomlp.phone.entity.AirPlaneGetEntity;
import com.galnotec.phone.huawei.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ralrano.core.component.RoundedImageView;

import java.util.List;

public class AirplanePicsAdapter extends ArrayAdapter<AirPlaneGetEntity.AirPlaneImages> {
	private LayoutInflater mInflater;
	private int width;
	private int height;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mImageOptions;
	public AirplanePicsAdapter(Context context,
			List<AirPlaneGetEntity.AirPlaneImages> list) {
		// Resource id 0 is passed because getView inflates airplane_pics_item itself, so
		// ArrayAdapter never inflates a layout of its own.
		super(context, 0, list);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// getDimension returns pixels as a float; the int cast truncates, so a value of 120.7
		// becomes 120.
		width = (int) context.getResources().getDimension(R.dimen.airplane_gridview_item_width);
		height = (int)context.getResources().getDimension(R.dimen.airplane_gridview_item_height);
		// Images are cached on disk but not in memory, EXIF orientation is honoured, and RGB_565
		// uses 2 bytes per pixel instead of 4.
		mImageOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AirPlaneGetEntity.AirPlaneImages entity = getItem(position);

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

		// The size and scale type are set again on every bind, new cells and recycled ones alike,
		// so each cell has the fixed dimensions and the image is stretched to fill them.
		holder.picImg.setLayoutParams(new AbsListView.LayoutParams(width, height));
		holder.picImg.setScaleType(ImageView.ScaleType.FIT_XY);

		String path = entity.getImage();
		mImageLoader.displayImage(path, holder.picImg, mImageOptions);


		return convertView;
	}

	private class GridHolder {
		RoundedImageView picImg;
	}

}
