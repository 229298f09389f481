package com.ralrano.listeners;

/**
 * Callback when the user's avatar changes; gets the new avatar URL.
 */
public interface OnChangeHeadListener {

	void changerHead(String iconUrl);

}
