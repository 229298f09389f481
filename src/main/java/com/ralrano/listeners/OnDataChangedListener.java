/*
 * Callback contract that receives a string name paired with an integer value.
 */
package com.ralrano.listeners;

public interface OnDataChangedListener {

	void onDataChanged(String name, int value);

}
