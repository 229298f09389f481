/*
 * Callback contract that passes one keyword string to its single method.
 */
package com.ralrano.listeners;

public interface OnSearchListener {

	void onSearch(String keyword);

}
