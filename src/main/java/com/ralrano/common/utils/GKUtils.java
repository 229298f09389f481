package com.ralrano.common.utils;

/**
 * Small helpers for click debouncing and server strings.
 */
public class GKUtils {

	private static long lastClickTime;

	/** True when called again within 500 ms of the last accepted click. */
	public static synchronized boolean isFastClick() {
		long time = System.currentTimeMillis();
		long delta = time - lastClickTime;
		if (0 < delta && delta < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** Null, blank or the text "null" (a JSON null read with optString) count as empty. */
	public static boolean isStringEmpty(String s) {
		return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
	}
}
