package com.ralrano.listeners;

/**
 * Callback asking the menu to switch to the tab with the given tag.
 */
public interface OnMenuTabChangedListener {

	void changeMenuTab(String tag);

}
