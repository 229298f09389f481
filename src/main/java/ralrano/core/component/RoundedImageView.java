/*
 * Clips each drawing of the picture to a shape rebuilt in onDraw from the current size minus
 * padding. The constructor reads the two styled attributes once, and onDraw saves the canvas,
 * clips it, lets ImageView draw, then restores it.
 */
package ralrano.core.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import ralrano.core.R;

/**
 * ImageView that clips its picture to a rounded rectangle, or to an oval with is_oval. The corner
 * radius is corner_radius (default 6dp).
 */
public class RoundedImageView extends ImageView {

	private float mCornerRadius;
	private boolean mOval;
	private final Path mClip = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 6dp turned into pixels by screen density; at density 2 this gives 12px, used only when
		// corner_radius is not set.
		float defaultRadius = 6 * context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		mCornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, defaultRadius);
		mOval = a.getBoolean(R.styleable.RoundedImageView_is_oval, false);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		mClip.reset();
		if (mOval) {
			mClip.addOval(mRect, Path.Direction.CW);
		} else {
			mClip.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
		// Save and restore keep the clip from reaching later drawing on the same canvas.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
