/*
 * Assembles dialog content in call order. The constructor makes the root panel and adds the title.
 * addMessage and addCustomView append body rows, and addButton appends buttons. The caller then
 * passes root to setContentView. The button row is created on the first addButton call, so any
 * body row added after a button appears below the buttons. positive() and negative() wrap the
 * public listener interfaces into OnButton actions.
 */
package ralrano.core.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the body shared by the MPS dialogs: a white rounded panel with an optional title, the
 * content and a row of buttons.
 */
class MPSDialogViews {

	private final Context mContext;
	/**
	 * Pixels per dp, read once and used by dp().
	 */
	private final float mDensity;
	final LinearLayout root;
	/**
	 * Null until the first addButton call; after that, every button goes into this row.
	 */
	private LinearLayout mButtons;

	MPSDialogViews(Context context, CharSequence title) {
		mContext = context;
		mDensity = context.getResources().getDisplayMetrics().density;
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(8));
		root.setBackground(bg);
		// The minimum width is 80% of the screen width in pixels; for example, 1080 px gives 864.
		root.setMinimumWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f));
		// A null or empty title adds no title row, so the body sits at the top.
		if (!TextUtils.isEmpty(title)) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextColor(Color.parseColor("#222222"));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			titleView.setGravity(Gravity.CENTER);
			titleView.setPadding(dp(16), dp(16), dp(16), dp(4));
			root.addView(titleView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	void addMessage(CharSequence message) {
		TextView messageView = new TextView(mContext);
		messageView.setText(message);
		messageView.setTextColor(Color.parseColor("#555555"));
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		messageView.setGravity(Gravity.CENTER);
		messageView.setPadding(dp(16), dp(12), dp(16), dp(16));
		root.addView(messageView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	void addCustomView(View view) {
		// A view can have only one parent, and addView throws if it already has one. Detaching it
		// first lets the same view be reused.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(dp(16), dp(8), dp(16), dp(12));
		root.addView(view, lp);
	}

	/** Adds a button to the bottom row; it runs onClick with the dialog. */
	void addButton(CharSequence text, final Dialog dialog, final OnButton onClick) {
		// The first button adds a 1 px horizontal rule across the panel, then the row. Each later
		// button gets a 1 px vertical divider before it, so n buttons have n−1 dividers.
		if (mButtons == null) {
			View line = new View(mContext);
			line.setBackgroundColor(Color.parseColor("#DDDDDD"));
			root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			mButtons = new LinearLayout(mContext);
			mButtons.setOrientation(LinearLayout.HORIZONTAL);
			root.addView(mButtons, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			View line = new View(mContext);
			line.setBackgroundColor(Color.parseColor("#DDDDDD"));
			mButtons.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		Button button = new Button(mContext);
		button.setText(text);
		button.setTextColor(Color.parseColor("#2D8FD5"));
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action receives the dialog given here, so listeners can dismiss it.
				onClick.onClick(dialog);
			}
		});
		// Zero width with weight 1 splits the row equally among the buttons, each 48dp tall.
		mButtons.addView(button, new LinearLayout.LayoutParams(0, dp(48), 1f));
	}

	interface OnButton {
		void onClick(Dialog dialog);
	}

	/** Positive button action: the listener, or dismiss when there is none. */
	static OnButton positive(final MPSAlertInterface.PositiveClickListener listener) {
		return new OnButton() {
			@Override
			public void onClick(Dialog dialog) {
				// With a listener, the dialog stays open unless the listener dismisses it.
				if (listener != null) {
					listener.onPositiveClick(dialog);
				} else {
					dialog.dismiss();
				}
			}
		};
	}

	/** Negative button action: the listener, or dismiss when there is none. */
	static OnButton negative(final MPSAlertInterface.NegativeClickListener listener) {
		return new OnButton() {
			@Override
			public void onClick(Dialog dialog) {
				if (listener != null) {
					listener.onNegativeClick(dialog);
				} else {
					dialog.dismiss();
				}
			}
		};
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before truncating. For
	 * example, at density 2.625, dp(12) gives 31.5 + 0.5 = 32.
	 */
	private int dp(int value) {
		return (int) (value * mDensity + 0.5f);
	}
}
