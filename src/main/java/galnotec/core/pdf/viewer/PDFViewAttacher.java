package galnotec.core.pdf.viewer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom for an ImageView: the image is fitted to the view, two fingers zoom between 1x and 3x, a
 * double tap goes to 2x and back, and a zoomed image can be dragged. While the image can still
 * move sideways the parent (the page pager) is kept from taking the drag; at its edge the drag is
 * left to the parent. A single tap is reported to the {@link OnViewTapListener}.
 */
public class PDFViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;

	public static interface OnViewTapListener {
		/**
		 * A single tap on the view, at view coordinates x and y.
		 */
		public void onViewTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	/** Fits the drawable into the view. */
	private final Matrix mBaseMatrix = new Matrix();
	/** The user's zoom and drag on top of the fit. */
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mMatrixValues = new float[9];

	private boolean mAtLeftEdge = true;
	private boolean mAtRightEdge = true;

	private OnViewTapListener mViewTapListener;

	public PDFViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		mImageView.setOnTouchListener(this);
		mImageView.addOnLayoutChangeListener(this);
		Context context = imageView.getContext();

		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float target = Math.max(MIN_SCALE, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
						zoom(target / scale, detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});

		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mViewTapListener != null) {
					mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				float target = scale < MID_SCALE ? MID_SCALE : MIN_SCALE;
				zoom(target / scale, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScaleDetector.isInProgress() || e2.getPointerCount() > 1) {
					return false;
				}
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndDisplayMatrix();
				// A finger moving right (negative distance) at the left edge, or left at the
				// right edge, turns the page instead.
				if ((mAtLeftEdge && distanceX <= -1f) || (mAtRightEdge && distanceX >= 1f)) {
					ViewParent parent = mImageView.getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(false);
					}
				}
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/**
	 * Fits the current drawable into the view again and drops any zoom; called when the drawable
	 * or the view's size changes.
	 */
	public void update() {
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		Drawable d = mImageView.getDrawable();
		int viewWidth = getImageViewWidth();
		int viewHeight = getImageViewHeight();
		if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0
				&& d.getIntrinsicHeight() > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		checkAndDisplayMatrix();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (mImageView.getDrawable() == null) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			ViewParent parent = v.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
			int oldTop, int oldRight, int oldBottom) {
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	private float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float focusX, float focusY) {
		mSuppMatrix.postScale(factor, factor, focusX, focusY);
		checkAndDisplayMatrix();
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private void checkAndDisplayMatrix() {
		checkMatrixBounds();
		mImageView.setImageMatrix(getDrawMatrix());
	}

	/**
	 * Keeps the image on screen: centred along an axis where it is smaller than the view,
	 * otherwise with no gap at either edge. Records whether it touches the left or right edge.
	 */
	private void checkMatrixBounds() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = mDisplayRect;
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(rect);
		int viewWidth = getImageViewWidth();
		int viewHeight = getImageViewHeight();
		float deltaX = 0, deltaY = 0;

		if (rect.height() <= viewHeight) {
			deltaY = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}

		if (rect.width() <= viewWidth) {
			deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			mAtLeftEdge = mAtRightEdge = true;
		} else if (rect.left >= -0.5f) {
			deltaX = -rect.left;
			mAtLeftEdge = true;
			mAtRightEdge = false;
		} else if (rect.right <= viewWidth + 0.5f) {
			deltaX = viewWidth - rect.right;
			mAtLeftEdge = false;
			mAtRightEdge = true;
		} else {
			mAtLeftEdge = mAtRightEdge = false;
		}
		mSuppMatrix.postTranslate(deltaX, deltaY);
	}

	private int getImageViewWidth() {
		return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
	}

	private int getImageViewHeight() {
		return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
	}
}
