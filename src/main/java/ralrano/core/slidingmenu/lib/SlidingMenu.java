package ralrano.core.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side-menu container: the content lies above the menus and slides sideways to uncover one.
 * Mode LEFT has the menu on the left; RIGHT has it on the right (the secondary menu, when set,
 * takes that place); LEFT_RIGHT has the menu on the left and the secondary menu on the right.
 * The content can also be dragged open and shut while sliding is enabled: from anywhere on it
 * with touch mode 1 (full screen), from near its edge with touch mode 0 (margin). While a menu
 * is open, a tap on the uncovered part of the content closes it.
 */
public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	private static final int TOUCHMODE_FULLSCREEN = 1;

	private static final int CLOSED = 0;
	private static final int LEFT_OPEN = 1;
	private static final int RIGHT_OPEN = 2;

	private static final int BEHIND_OFFSET_DP = 60;
	private static final int MARGIN_DP = 24;
	private static final int ANIMATION_MS = 250;

	/** Told when a menu has closed. */
	public interface OnCloseListener {
		void onClose();
	}

	/** Told when a menu has opened. */
	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout mMenuFrame;
	private final FrameLayout mSecondaryFrame;
	private final FrameLayout mContentFrame;
	private boolean mHasSecondary;
	private int mMode = LEFT;
	private int mState = CLOSED;
	private boolean mSlidingEnabled = true;
	private int mTouchModeAbove;
	private OnCloseListener mCloseListener;
	private OnOpenListener mSecondaryOpenListener;

	private final int mTouchSlop;
	private final int mBehindOffset;
	private final int mMargin;
	private float mDownX;
	private float mDownY;
	private float mStartOffset;
	private boolean mDragging;
	private boolean mTapToClose;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mBehindOffset = (int) (BEHIND_OFFSET_DP * density);
		mMargin = (int) (MARGIN_DP * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMenuFrame = new FrameLayout(context);
		mSecondaryFrame = new FrameLayout(context);
		mContentFrame = new FrameLayout(context);
		addView(mMenuFrame);
		addView(mSecondaryFrame);
		addView(mContentFrame);
		updateVisibility(0);
	}

	public void setMenu(int layoutRes) {
		mMenuFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, mMenuFrame, true);
	}

	public void setMenu(View view) {
		mMenuFrame.removeAllViews();
		mMenuFrame.addView(view);
	}

	public void setSecondaryMenu(int layoutRes) {
		mSecondaryFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, mSecondaryFrame, true);
		mHasSecondary = true;
		requestLayout();
	}

	public void setContent(int layoutRes) {
		mContentFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, mContentFrame, true);
	}

	public void setContent(View view) {
		mContentFrame.removeAllViews();
		mContentFrame.addView(view);
	}

	/** LEFT (0), RIGHT (1) or LEFT_RIGHT (2). An open menu that the new mode lacks is closed. */
	public void setMode(int mode) {
		mMode = mode;
		if ((mState == LEFT_OPEN && leftMenu() == null) || (mState == RIGHT_OPEN && rightMenu() == null)) {
			moveTo(CLOSED, false);
		}
		requestLayout();
	}

	/** 1: the content can be dragged from anywhere; 0: only from near its edge. */
	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	/** Turns dragging on or off; the show and toggle methods work either way. */
	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public void setSecondaryOnOpenListner(OnOpenListener listener) {
		mSecondaryOpenListener = listener;
	}

	public boolean isMenuShowing() {
		return mState != CLOSED;
	}

	public boolean isSecondaryMenuShowing() {
		return mState == RIGHT_OPEN;
	}

	/** Opens the menu: on the left, or on the right in RIGHT mode. */
	public void showMenu() {
		moveTo(mMode == RIGHT ? RIGHT_OPEN : LEFT_OPEN, true);
	}

	/** Opens the right-hand menu, if the mode has one. */
	public void showSecondaryMenu() {
		moveTo(RIGHT_OPEN, true);
	}

	public void showContent() {
		moveTo(CLOSED, true);
	}

	/** Closes the open menu, or opens the menu when none is open. */
	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	private View leftMenu() {
		return mMode == RIGHT ? null : mMenuFrame;
	}

	private View rightMenu() {
		if (mMode == LEFT) {
			return null;
		}
		if (mHasSecondary) {
			return mSecondaryFrame;
		}
		return mMode == RIGHT ? mMenuFrame : null;
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private float offsetFor(int state) {
		if (state == LEFT_OPEN) {
			return menuWidth();
		} else if (state == RIGHT_OPEN) {
			return -menuWidth();
		}
		return 0;
	}

	private void moveTo(int state, boolean animate) {
		if ((state == LEFT_OPEN && leftMenu() == null) || (state == RIGHT_OPEN && rightMenu() == null)) {
			return;
		}
		int oldState = mState;
		mState = state;
		float target = offsetFor(state);
		mContentFrame.animate().cancel();
		if (state != CLOSED) {
			updateVisibility(target);
		}
		if (animate && getWidth() > 0) {
			mContentFrame.animate().translationX(target).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
				@Override
				public void run() {
					updateVisibility(mContentFrame.getTranslationX());
				}
			});
		} else {
			mContentFrame.setTranslationX(target);
			updateVisibility(target);
		}
		if (oldState == state) {
			return;
		}
		if (state == CLOSED && mCloseListener != null) {
			mCloseListener.onClose();
		} else if (state == RIGHT_OPEN && mSecondaryOpenListener != null) {
			mSecondaryOpenListener.onOpen();
		}
	}

	/** Shows only the menu that the content's offset uncovers. */
	private void updateVisibility(float offset) {
		View left = leftMenu();
		View right = rightMenu();
		mMenuFrame.setVisibility((offset > 0 && left == mMenuFrame) || (offset < 0 && right == mMenuFrame)
				? View.VISIBLE : View.INVISIBLE);
		mSecondaryFrame.setVisibility(offset < 0 && right == mSecondaryFrame ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int contentWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			mContentFrame.measure(contentWidthSpec, heightMeasureSpec);
			height = mContentFrame.getMeasuredHeight();
		} else {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int menuSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY);
		mContentFrame.measure(contentWidthSpec, heightSpec);
		mMenuFrame.measure(menuSpec, heightSpec);
		mSecondaryFrame.measure(menuSpec, heightSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menuWidth = mMenuFrame.getMeasuredWidth();
		mContentFrame.layout(0, 0, width, height);
		if (mMode == RIGHT) {
			mMenuFrame.layout(width - menuWidth, 0, width, height);
		} else {
			mMenuFrame.layout(0, 0, menuWidth, height);
		}
		mSecondaryFrame.layout(width - menuWidth, 0, width, height);
		if (!mDragging) {
			mContentFrame.animate().cancel();
			mContentFrame.setTranslationX(offsetFor(mState));
			updateVisibility(offsetFor(mState));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mContentFrame.animate().cancel();
			mStartOffset = mContentFrame.getTranslationX();
			// A touch on the uncovered content of an open menu belongs to this view.
			mTapToClose = mState != CLOSED && onContent(mDownX);
			return mTapToClose;
		case MotionEvent.ACTION_MOVE:
			if (canStartDrag(ev)) {
				mDragging = true;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return mTapToClose || mSlidingEnabled;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && canStartDrag(ev)) {
				mDragging = true;
			}
			if (mDragging) {
				float offset = mStartOffset + ev.getX() - mDownX;
				float max = leftMenu() != null ? menuWidth() : 0;
				float min = rightMenu() != null ? -menuWidth() : 0;
				offset = Math.max(min, Math.min(max, offset));
				mContentFrame.setTranslationX(offset);
				updateVisibility(offset);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				float offset = mContentFrame.getTranslationX();
				float half = menuWidth() / 2f;
				moveTo(offset > half ? LEFT_OPEN : offset < -half ? RIGHT_OPEN : CLOSED, true);
			} else if (mTapToClose && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showContent();
			}
			mTapToClose = false;
			return true;
		default:
			return true;
		}
	}

	/** True when x lies on the part of the content that an open menu leaves uncovered. */
	private boolean onContent(float x) {
		float offset = mContentFrame.getTranslationX();
		return offset > 0 ? x >= offset : x <= getWidth() + offset;
	}

	private boolean canStartDrag(MotionEvent ev) {
		if (!mSlidingEnabled) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) < mTouchSlop || Math.abs(dx) < Math.abs(dy)) {
			return false;
		}
		if (mState != CLOSED) {
			return onContent(mDownX);
		}
		if (dx > 0 && leftMenu() == null || dx < 0 && rightMenu() == null) {
			return false;
		}
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		return dx > 0 ? mDownX <= mMargin : mDownX >= getWidth() - mMargin;
	}
}
