package ralrano.core.appmsg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A short message shown as a coloured bar at the top of an activity's content for a few seconds.
 * Showing a message replaces the one still on screen. Outside an activity it falls back to a
 * Toast.
 */
public class AppMsg {

	private static final int LENGTH_SHORT = 3000;
	private static final int LENGTH_LONG = 5000;

	/** Information: blue bar. */
	public static final Style STYLE_INFO = new Style(LENGTH_SHORT, Color.parseColor("#CC2D8FD5"));
	/** Alert: red bar, shown longer. */
	public static final Style STYLE_ALERT = new Style(LENGTH_LONG, Color.parseColor("#CCE04343"));

	private static AppMsg sShowing;

	private final Context mContext;
	private final CharSequence mText;
	private final Style mStyle;
	int mDuration;
	int mGravity = Gravity.TOP;
	private TextView mView;
	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	AppMsg(Context context, CharSequence text, Style style) {
		mContext = context;
		mText = text;
		mStyle = style;
		mDuration = style.duration;
	}

	public static AppMsg makeText(Context context, CharSequence text, Style style) {
		return new AppMsg(context, text, style);
	}

	public void show() {
		if (!(mContext instanceof Activity)) {
			Toast.makeText(mContext, mText, mDuration > LENGTH_SHORT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			return;
		}
		Activity activity = (Activity) mContext;
		View content = activity.findViewById(android.R.id.content);
		if (!(content instanceof ViewGroup) || activity.isFinishing()) {
			return;
		}
		if (sShowing != null) {
			sShowing.hide();
		}
		float density = activity.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		mView = new TextView(activity);
		mView.setText(mText);
		mView.setTextColor(Color.WHITE);
		mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mView.setGravity(Gravity.CENTER);
		mView.setPadding(pad, pad, pad, pad);
		mView.setBackgroundColor(mStyle.background);
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, mGravity);
		((ViewGroup) content).addView(mView, lp);
		sShowing = this;
		mView.postDelayed(mHide, mDuration);
	}

	private void hide() {
		if (mView != null) {
			mView.removeCallbacks(mHide);
			if (mView.getParent() instanceof ViewGroup) {
				((ViewGroup) mView.getParent()).removeView(mView);
			}
			mView = null;
		}
		if (sShowing == this) {
			sShowing = null;
		}
	}

	/** How long a message stays and the colour of its bar. */
	public static class Style {
		final int duration;
		final int background;

		private Style(int duration, int background) {
			this.duration = duration;
			this.background = background;
		}
	}
}
