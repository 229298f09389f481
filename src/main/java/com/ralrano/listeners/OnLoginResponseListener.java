package com.ralrano.listeners;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Callback for the answer of a login request.
 */
public interface OnLoginResponseListener {

	void onLoginSuccess(JSONObject response);

	void onLoginError(VolleyError error);

}
