package com.ralrano.common;

import android.os.Environment;

/**
 * External storage checks.
 */
public class SDCardTools {

	/** True when the external storage is mounted and writable. */
	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
