/*
 * Callback contract with one toggle method that takes no arguments and returns nothing.
 */
package com.ralrano.listeners;

public interface OnMenuToggleListener {

	void toggle();

}
