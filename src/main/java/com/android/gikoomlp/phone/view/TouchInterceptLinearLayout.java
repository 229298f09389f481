/*
 * Passes each event that reaches onInterceptTouchEvent to the registered listeners in the order
 * they were added, then leaves the decision to LinearLayout's default behavior.
 */
package com.android.gikoomlp.phone.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.ralrano.listeners.OnInterceptTouchListener;

/**
 * LinearLayout 在子 View 之前把每个触摸事件交给已注册的监听者（不拦截事件）。
 */
public class TouchInterceptLinearLayout extends LinearLayout {

	private final List<OnInterceptTouchListener> listeners = new ArrayList<OnInterceptTouchListener>();

	public TouchInterceptLinearLayout(Context context) {
		super(context);
	}

	public TouchInterceptLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addInterceptTouchListener(OnInterceptTouchListener listener) {
		// null and already-added listeners are ignored, so each listener is called once per event.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		for (OnInterceptTouchListener listener : listeners) {
			listener.onTouch(ev);
		}
		// The listeners' results are not used; returning super's result means they only observe,
		// and children still receive the events.
		return super.onInterceptTouchEvent(ev);
	}
}
