package com.ralrano.listeners;

/**
 * Callback asking the news list to reload.
 */
public interface OnNewsRefreshListener {

	void onNewsRefresh();

}
