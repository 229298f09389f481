/*
 * Keeps a static list of live activities so they can all be finished at once. add and remove keep
 * the list current, and clear calls finish on each entry from last to first.
 */
package com.ralrano.engine;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序Activity管理类：用于 Activity 管理和应用程序退出
 * 
 */
public class AppManager {
	
	private static final String TAG = AppManager.class.getSimpleName();
	
	/**
	 * 用于存放活动的Activity,并在关闭应用程序时finish()所有Activity
	 */
	public static List<Activity> APP_CACHES = new ArrayList<Activity>();

	public static void add(Activity act) {
		APP_CACHES.add(act);
	}

	public static void remove(Activity act) {
		APP_CACHES.remove(act);
	}

	public static void clear() {
		// Entries are not removed here; clear only calls finish on each one, and the list keeps
		// them.
		for (int i = APP_CACHES.size() - 1; i >= 0; i--) {
			APP_CACHES.get(i).finish();
		}
		
	}
	
}
