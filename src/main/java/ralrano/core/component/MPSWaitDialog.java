/*
 * Builds its whole content in the constructor: a centred panel with a dark translucent rounded
 * background, an indeterminate spinner, and the message below it. It then sets how the dialog can
 * be cancelled. The listener is attached to cancel, not dismiss, so calling dismiss() never
 * reaches onCancel.
 */
package ralrano.core.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ralrano.core.R;

/**
 * Modal "please wait" dialog: a spinner and a message. When cancelable, back cancels it and the
 * listener (if any) hears onCancel; touching outside never closes it.
 */
public class MPSWaitDialog extends Dialog {

	public interface OnDialogCancelListener {
		void onCancel();
	}

	public MPSWaitDialog(Context context, int msgRes, boolean cancelable,
			final OnDialogCancelListener listener) {
		super(context, R.style.MPS_AlertDialogTheme);
		float density = context.getResources().getDisplayMetrics().density;
		// The padding truncates rather than rounds. At density 2.625, 20dp gives 52 px, and the
		// message gets half of that, 26 px, above it.
		int pad = (int) (20 * density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#CC000000"));
		bg.setCornerRadius(8 * density);
		root.setBackground(bg);

		ProgressBar progress = new ProgressBar(context);
		progress.setIndeterminate(true);
		root.addView(progress, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView text = new TextView(context);
		// This is a string resource id; an id with no resource throws.
		text.setText(msgRes);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, pad / 2, 0, 0);
		root.addView(text, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
		setCancelable(cancelable);
		// Outside touches are ignored even when cancelable, so back is the only way the user can
		// cancel.
		setCanceledOnTouchOutside(false);
		// Without a listener, cancelling still closes the dialog, but nothing is notified.
		if (listener != null) {
			setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.onCancel();
				}
			});
		}
	}
}
