package com.ralrano.listeners;

import org.json.JSONArray;

/**
 * Callback with the new list of plan tasks.
 */
public interface PlanTaskDataChangeListener {

	void onPlanTaskDataChanged(JSONArray jsonArr);

}
