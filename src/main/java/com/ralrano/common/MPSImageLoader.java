package com.ralrano.common;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Shows images from the network with Universal Image Loader, cached in memory and on disk.
 */
public class MPSImageLoader {

	private static DisplayImageOptions.Builder cachedOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
	}

	public static void showHttpImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, cachedOptions().build());
	}

	/** Loads the image decoded to at most width x height. */
	public static void showHttpImage(String url, ImageView imageView, int width, int height) {
		ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView),
				cachedOptions().build(), new ImageSize(width, height), null, null);
	}

	/** Shows loadingRes while loading, emptyRes for an empty url and failRes when loading fails. */
	public static void showHttpImage(String url, ImageView imageView, int loadingRes,
			int emptyRes, int failRes) {
		DisplayImageOptions options = cachedOptions().showImageOnLoading(loadingRes)
				.showImageForEmptyUri(emptyRes).showImageOnFail(failRes).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
