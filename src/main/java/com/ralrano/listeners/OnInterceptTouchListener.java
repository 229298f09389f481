package com.ralrano.listeners;

import android.view.MotionEvent;

/**
 * Callback that sees a touch event before the view's children do.
 */
public interface OnInterceptTouchListener {

	void onTouch(MotionEvent ev);

}
