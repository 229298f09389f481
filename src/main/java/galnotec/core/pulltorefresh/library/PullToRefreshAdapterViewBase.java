package galnotec.core.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Pull-to-refresh around a list or grid: ready to pull when the first item is at the top or the
 * last item at the bottom, and reports when the last item comes into view.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
		implements AbsListView.OnScrollListener {

	private boolean mLastItemVisible;
	private AbsListView.OnScrollListener mOnScrollListener;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;

	public PullToRefreshAdapterViewBase(Context context) {
		this(context, null);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshableView.setOnScrollListener(this);
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& mOnLastItemVisibleListener != null && mLastItemVisible) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	/**
	 * Moves the view into this one, over the list, and lets the list show it while its adapter is
	 * empty.
	 */
	public final void setEmptyView(View newEmptyView) {
		if (newEmptyView != null) {
			newEmptyView.setClickable(true);
			ViewParent parent = newEmptyView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(newEmptyView);
			}
			ViewGroup.LayoutParams lp = newEmptyView.getLayoutParams();
			FrameLayout.LayoutParams frameParams = lp != null
					? new FrameLayout.LayoutParams(lp.width, lp.height, Gravity.CENTER)
					: new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
			getRefreshableViewWrapper().addView(newEmptyView, frameParams);
		}
		mRefreshableView.setEmptyView(newEmptyView);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (mRefreshableView.getFirstVisiblePosition() == 0) {
			View first = mRefreshableView.getChildAt(0);
			return first != null && first.getTop() >= mRefreshableView.getPaddingTop();
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastPosition = mRefreshableView.getCount() - 1;
		int lastVisible = mRefreshableView.getLastVisiblePosition();
		if (lastVisible >= lastPosition) {
			View last = mRefreshableView.getChildAt(lastVisible - mRefreshableView.getFirstVisiblePosition());
			return last != null && last.getBottom()
					<= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
		}
		return false;
	}
}
