/*
 * Callback contract with one no-argument method that signals an update without carrying data.
 */
package com.ralrano.listeners;

public interface OnUpdateListener {

	void onUpdate();
	
}
