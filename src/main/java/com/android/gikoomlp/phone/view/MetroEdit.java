/*
 * Text field with a clear icon on its left that shows only while the field holds text. A text
 * watcher toggles the icon and reports emptiness to an optional listener, and a touch listener
 * clears the text when the icon area is tapped.
 */
package com.android.gikoomlp.phone.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galnotec.phone.huawei.R;

public class MetroEdit extends EditText{

	private Drawable searchClearIcon;
	private OnRemoveListener listener;

	public void setOnRemoveListener(OnRemoveListener listener){
		this.listener = listener;
	}
	
	public MetroEdit(Context context) {
		super(context);
		setEventListener();
	}

	public MetroEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEventListener();
	}
	
	public MetroEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setEventListener();
	}

	/**
	 * Shared by all three constructors. Loads the icon and sets the gap between icon and text.
	 */
	private void setEventListener(){
		this.searchClearIcon = getResources().getDrawable(R.drawable.metro_edit_remove);
		int paddingTextAndIcon = (int)getResources().getDimension(R.dimen.metro_edit_padding_text_and_icon);
		setCompoundDrawablePadding(paddingTextAndIcon);
		this.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including the clear done by the touch handler, so the
				// listener receives true once the field empties.
				if (!TextUtils.isEmpty(s)) {
					setCompoundDrawablesWithIntrinsicBounds(
							searchClearIcon, null, null, null);
					if(listener!=null)
						listener.onRemove(false);
				} else {
					setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);
					if(listener!=null)
						listener.onRemove(true);
				}
			}
		});
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					int curX = (int) event.getX();
					Log.v("tbp", "curX:" + curX + ",width:" + v.getWidth());
					// 点击左侧清除图标时清空文本，且不弹出输入法
					if (curX < getPaddingLeft() + searchClearIcon.getIntrinsicWidth()
							&& !TextUtils.isEmpty(getText())) {
						setText("");
						// The input type is TYPE_NULL while the event is passed on, so the field
						// handles the tap without opening the soft keyboard. The original type is
						// restored afterward.
						int cacheInputType = getInputType();
						setInputType(InputType.TYPE_NULL);
						onTouchEvent(event);
						setInputType(cacheInputType);
						// Taps outside the icon return false and reach the EditText's normal
						// handling.
						result = true;
					}
					break;
				}
				return result;
			}
		});
	}

	public interface OnRemoveListener{
		void onRemove(boolean isEmpty);
	}
}
