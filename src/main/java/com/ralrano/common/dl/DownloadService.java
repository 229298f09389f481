/*
 * Creates one DownloadManager on the first call and returns that same instance afterwards;
 * synchronized so concurrent first calls cannot create two.
 */
package com.ralrano.common.dl;

import android.content.Context;

/**
 * Gives the app-wide DownloadManager.
 */
public class DownloadService {

	private static DownloadManager downloadManager;

	public static synchronized DownloadManager getDownloadManager(Context context) {
		if (downloadManager == null) {
			downloadManager = new DownloadManager();
		}
		return downloadManager;
	}
}
