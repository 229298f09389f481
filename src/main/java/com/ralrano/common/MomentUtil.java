package com.ralrano.common;

/**
 * Google+ moment (app activity) types the app asks to write when signing in with Google.
 */
public class MomentUtil {

	public static final String[] ACTIONS = {
			"http://schemas.google.com/AddActivity",
			"http://schemas.google.com/CommentActivity",
			"http://schemas.google.com/CreateActivity",
			"http://schemas.google.com/ReviewActivity"
	};
}
