package com.ralrano.listeners;

/**
 * Callback asking the plan task screen to reload its lists.
 */
public interface PlanTaskRefreshListener {

	void onRefresh(boolean showDialog);

}
