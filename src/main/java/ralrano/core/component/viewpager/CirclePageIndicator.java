/*
 * Draws one dot per page of the bound pager and fills the current page's dot. setViewPager
 * registers the indicator as the pager's page change listener, and onPageSelected then updates
 * mCurrentPage and redraws. All three page callbacks are forwarded to the listener set with
 * setOnPageChangeListener. onMeasure and onDraw both read the page count through getCount, so the
 * count is zero until a pager with an adapter is bound.
 */
package ralrano.core.component.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, centred; the current page's dot is filled white.
 * It takes the pager's page change listener slot and passes the events on to the listener set
 * with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	/**
	 * Dot radius in pixels, 3.5dp scaled by screen density, which also sets the gap between dots.
	 */
	private final float mRadius;
	private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 3.5f * context.getResources().getDisplayMetrics().density;
		mPagePaint.setStyle(Paint.Style.FILL);
		// Translucent white for the dots of pages that are not current.
		mPagePaint.setColor(Color.parseColor("#88FFFFFF"));
		mFillPaint.setStyle(Paint.Style.FILL);
		mFillPaint.setColor(Color.WHITE);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Binding the same pager again does nothing, so the listener is not set twice.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// Unhooks the old pager so it no longer drives this indicator.
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		// The view must not be null, since it is used right away.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/** Redraws after the pager's adapter has changed its pages. */
	public void notifyDataSetChanged() {
		if (mViewPager != null) {
			mCurrentPage = mViewPager.getCurrentItem();
		}
		// The page count sets the measured width, so a new layout pass is needed as well as a
		// redraw.
		requestLayout();
		invalidate();
	}

	private int getCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Dots of diameter 2r with 2r gaps; with 3 pages and r = 7 this is 42 + 28 = 70, plus 1 so
		// the cast to int does not cut the last pixel.
		int wantedWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ Math.max(0, count - 1) * 2 * mRadius + 1);
		int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
				resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Centre to centre is one diameter plus one gap, matching the width from onMeasure.
		float step = 4 * mRadius;
		float rowWidth = (count - 1) * step;
		// left is the first dot's centre; with 3 pages, r = 7, width 100 and no padding, rowWidth
		// is 56 and the centres fall at 22, 50 and 78.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			// If mCurrentPage is outside 0 to count - 1, no dot is filled.
			canvas.drawCircle(left + i * step, cy, mRadius, i == mCurrentPage ? mFillPaint : mPagePaint);
		}
	}
}
