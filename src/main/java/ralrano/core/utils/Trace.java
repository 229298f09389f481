package ralrano.core.utils;

import android.util.Log;

/**
 * Debug log: every call goes to android.util.Log. The one-argument forms use the tag "Trace".
 */
public class Trace {

	private static final String TAG = "Trace";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
