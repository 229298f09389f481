/*
 * Callback contract that passes one integer index to its single method.
 */
package com.ralrano.listeners;

public interface OnTabPageChangedListener {

	void onTabPageChanged(int index);

}
