package com.ralrano.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrano.engine.MPSApplication;

/**
 * The app's own SharedPreferences (token, account, settings), reached through MPSApplication.instance();
 * a file of their own, so clearing the default SharedPreferences keeps the user signed in.
 */
public class Preferences {

	private static SharedPreferences getPreferences() {
		return MPSApplication.instance().getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getEditor() {
		return getPreferences().edit();
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		getEditor().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		getEditor().putBoolean(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public static void putInt(String key, int value) {
		getEditor().putInt(key, value).commit();
	}
}
