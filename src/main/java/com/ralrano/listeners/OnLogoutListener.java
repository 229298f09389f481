package com.ralrano.listeners;

/**
 * Callback when the user logs out.
 */
public interface OnLogoutListener {

	void onLogout();

}
