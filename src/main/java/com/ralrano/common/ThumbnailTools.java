package com.ralrano.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

/**
 * Makes bounded thumbnails of local image files.
 */
public class ThumbnailTools {

	private static ThumbnailTools instance;

	public static synchronized ThumbnailTools getInstance() {
		if (instance == null) {
			instance = new ThumbnailTools();
		}
		return instance;
	}

	/**
	 * Decodes the image at path scaled down to about width x height and crops it to that size.
	 * Returns null when the file is not a readable image.
	 */
	public Bitmap getImageThumbnail(String path, int width, int height) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = Math.min(options.outWidth / width, options.outHeight / height);
		options.inSampleSize = sample < 1 ? 1 : sample;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
