package com.ralrano.listeners;

/**
 * Callback with the new number of open tasks.
 */
public interface OnTaskCountChangeListener {

	void onTaskCountChanged(int count);

}
