package ralrano.core.component.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that moves to the next page every interval while auto scroll is on, going back to
 * the first page after the last. A touch pauses it until the finger is lifted.
 * The slide border mode says what a drag past the first or last page does: 0 nothing, 1 wraps to
 * the other end, 2 hands the drag to the parent view.
 */
public class AutoScrollViewPager extends ViewPager {

	private static final int SLIDE_BORDER_MODE_CYCLE = 1;
	private static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

	private long mInterval = 3000;
	private int mSlideBorderMode;
	private boolean mAutoScroll;
	private boolean mPausedByTouch;
	private float mDownX;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			if (count > 1) {
				int next = getCurrentItem() + 1;
				if (next >= count) {
					setCurrentItem(0, false);
				} else {
					setCurrentItem(next, true);
				}
			}
			if (mAutoScroll) {
				mHandler.postDelayed(this, mInterval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		mSlideBorderMode = slideBorderMode;
	}

	public void startAutoScroll() {
		mAutoScroll = true;
		mHandler.removeCallbacks(mScrollTask);
		mHandler.postDelayed(mScrollTask, mInterval);
	}

	public void stopAutoScroll() {
		mAutoScroll = false;
		mPausedByTouch = false;
		mHandler.removeCallbacks(mScrollTask);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			if (mAutoScroll) {
				mPausedByTouch = true;
				mHandler.removeCallbacks(mScrollTask);
			}
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (mSlideBorderMode == SLIDE_BORDER_MODE_TO_PARENT && isPastBorder(ev.getX())
					&& getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
		}
		boolean handled = super.dispatchTouchEvent(ev);
		if (action == MotionEvent.ACTION_UP) {
			if (mSlideBorderMode == SLIDE_BORDER_MODE_CYCLE && isPastBorder(ev.getX())) {
				int count = getAdapter().getCount();
				setCurrentItem(getCurrentItem() == 0 ? count - 1 : 0, false);
			}
			resumeAfterTouch();
		} else if (action == MotionEvent.ACTION_CANCEL) {
			resumeAfterTouch();
		}
		return handled;
	}

	/** True when the drag goes right from the first page or left from the last one. */
	private boolean isPastBorder(float x) {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count < 2) {
			return false;
		}
		int current = getCurrentItem();
		float dx = x - mDownX;
		int slop = getWidth() / 6;
		return (current == 0 && dx > slop) || (current == count - 1 && dx < -slop);
	}

	private void resumeAfterTouch() {
		if (mPausedByTouch) {
			mPausedByTouch = false;
			startAutoScroll();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoScroll) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mScrollTask);
		super.onDetachedFromWindow();
	}
}
