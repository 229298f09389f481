/*
 * Pull-to-refresh header that plays a frame animation. While the user pulls, it shows single
 * frames of that animation chosen by the pull amount. When refreshing starts, it runs the whole
 * animation. The constructor loads the animation resource into the header image to learn its frame
 * count. Each pull then replaces the image with one frame, so the header no longer holds the
 * animation object. refreshingImpl therefore reloads the resource before starting it, and
 * resetImpl stops whatever animation is running.
 */
package galnotec.core.pulltorefresh.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;

import ralrano.core.R;

public class HuaweiLoadingLayout extends LoadingLayout {

	private AnimationDrawable mFrameDrawable;
	private int mFrameCount;
	
	public HuaweiLoadingLayout(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
		mHeaderImage.setImageResource(R.anim.wait_dialog_animator);
		mFrameDrawable = (AnimationDrawable) mHeaderImage.getDrawable();
		// The count is cached here, and onPullImpl uses it for every pull position.
		mFrameCount = mFrameDrawable.getNumberOfFrames();
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.wait_dialog_circle_01;
	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
		// Maps pull fraction to a frame and wraps past a full pull. With 12 frames, 0.5 gives
		// frame 6, 1.0 gives 12 % 12 = 0, and 1.25 gives 15 % 12 = 3.
		int index = (int)(mFrameCount * scaleOfLayout) % mFrameCount;
		mHeaderImage.setImageDrawable(mFrameDrawable.getFrame(index));
	}

	@Override
	protected void pullToRefreshImpl() {
	}

	@Override
	protected void refreshingImpl() {
		// Reloading is required because onPullImpl put a single frame in the image; the animation
		// drawable is fetched again before start.
		mHeaderImage.setImageResource(R.anim.wait_dialog_animator);
		mFrameDrawable = (AnimationDrawable) mHeaderImage.getDrawable();
		mFrameDrawable.start();
	}

	@Override
	protected void releaseToRefreshImpl() {
	}

	@Override
	protected void resetImpl() {
		// The null check and the running check let reset be called in any state, including before
		// any refresh.
		if(null != mFrameDrawable && mFrameDrawable.isRunning()) {
			mFrameDrawable.stop();
		}
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderImage.clearAnimation();
	}

}
