/*
 * Shows a full-width dialog with the keyboard up, then routes the two buttons. Cancel goes to the
 * OnCloseListener. Send goes to the OnDoneListener, but only when the trimmed text is non-empty.
 * When the matching listener is null, the button just dismisses the dialog. When a listener is
 * set, the dialog stays open until that listener dismisses it.
 */
package com.ralrano.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotec.phone.huawei.R;

/**
 * Comment box: a title, a text field, a cancel and a send button. Send with text hands the
 * trimmed text to the OnDoneListener; cancel calls the OnCloseListener.
 */
public class ActNoticeWriteDialog extends Dialog implements View.OnClickListener {

	public interface OnCloseListener {
		void close(Dialog dialog);
	}

	public interface OnDoneListener {
		void done(Dialog dialog, String inputText);
	}

	private final OnCloseListener mCloseListener;
	private final OnDoneListener mDoneListener;
	private EditText mInput;

	public ActNoticeWriteDialog(Context context, OnCloseListener closeListener,
			OnDoneListener doneListener) {
		// The theme and strings come from the core library's R, while the layout and view ids come
		// from the app's R.
		super(context, ralrano.core.R.style.MPS_AlertDialogTheme);
		mCloseListener = closeListener;
		mDoneListener = doneListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notice_write_dialog);
		// The window spans the screen width, and its height follows the content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		((TextView) findViewById(R.id.write_dialog_title))
				.setText(ralrano.core.R.string.act_notice_dialog_title);
		mInput = (EditText) findViewById(R.id.write_dialog_input);
		mInput.setHint(ralrano.core.R.string.act_notice_dialog_hint);
		Button close = (Button) findViewById(R.id.write_dialog_close);
		close.setText(ralrano.core.R.string.dialog_btn_cancel);
		close.setOnClickListener(this);
		Button done = (Button) findViewById(R.id.write_dialog_done);
		done.setText(ralrano.core.R.string.dialog_btn_confirm);
		done.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.write_dialog_close) {
			if (mCloseListener != null) {
				mCloseListener.close(this);
			} else {
				dismiss();
			}
		} else if (v.getId() == R.id.write_dialog_done) {
			// Trimming makes blank input count as empty. For example, "  hi " is sent as "hi",
			// while "   " shows the toast and leaves the dialog open.
			String text = mInput.getText().toString().trim();
			if (text.length() == 0) {
				Toast.makeText(getContext(), ralrano.core.R.string.input_cannot_empty,
						Toast.LENGTH_SHORT).show();
			} else if (mDoneListener != null) {
				// The dialog is passed along so the listener decides when to dismiss it, for
				// example after its own send succeeds.
				mDoneListener.done(this, text);
			} else {
				dismiss();
			}
		}
	}
}
