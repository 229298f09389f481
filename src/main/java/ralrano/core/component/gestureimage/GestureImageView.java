package ralrano.core.component.gestureimage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that shows its picture fitted to the view, zooms with a pinch (up to 4x), pans with a
 * drag while zoomed, and goes back to the fitted size on a double tap.
 */
public class GestureImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private final Matrix mMatrix = new Matrix();
	private float mZoom = 1f;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float target = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
						factor = target / mZoom;
						mZoom = target;
						mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (mZoom > 1f) {
					mMatrix.postTranslate(-dx, -dy);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				fitImage();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	/** Centres the picture at the largest size that fits the view. */
	private void fitImage() {
		// Called from the super constructor through setImageDrawable, before the fields exist.
		if (mMatrix == null) {
			return;
		}
		Drawable d = getDrawable();
		mZoom = 1f;
		mMatrix.reset();
		if (d != null && getWidth() > 0 && getHeight() > 0
				&& d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, getWidth(), getHeight());
			mMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(mMatrix);
	}

	/** Applies the matrix, keeping the picture over the view (centred when smaller than it). */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mMatrix.mapRect(rect);
			float dx = 0, dy = 0;
			if (rect.width() <= getWidth()) {
				dx = (getWidth() - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < getWidth()) {
				dx = getWidth() - rect.right;
			}
			if (rect.height() <= getHeight()) {
				dy = (getHeight() - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < getHeight()) {
				dy = getHeight() - rect.bottom;
			}
			mMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(mMatrix);
	}
}
