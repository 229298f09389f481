package galnotec.core.pulltorefresh.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galnotec.core.pulltorefresh.library.ILoadingLayout;
import galnotec.core.pulltorefresh.library.PullToRefreshBase;

import ralrano.core.R;

/**
 * Header or footer of a pull-to-refresh view: an image with a state label and an optional
 * "last updated" line beside it. Subclasses animate the image for each state.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private static final String PULL_LABEL = "Pull to refresh";
	private static final String RELEASE_LABEL = "Release to refresh";
	private static final String REFRESHING_LABEL = "Loading...";

	protected final ImageView mHeaderImage;
	protected final PullToRefreshBase.Mode mMode;
	protected final PullToRefreshBase.Orientation mScrollDirection;

	private final LinearLayout mInnerLayout;
	private final TextView mHeaderText;
	private final TextView mSubHeaderText;

	public LoadingLayout(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context);
		mMode = mode;
		mScrollDirection = scrollDirection;
		float density = getResources().getDisplayMetrics().density;
		int padding = (int) (10 * density);

		mInnerLayout = new LinearLayout(context);
		mInnerLayout.setOrientation(LinearLayout.HORIZONTAL);
		mInnerLayout.setGravity(Gravity.CENTER_VERTICAL);
		mInnerLayout.setPadding(padding, padding, padding, padding);
		addView(mInnerLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		int imageSize = (int) (32 * density);
		mHeaderImage = new ImageView(context);
		mHeaderImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mInnerLayout.addView(mHeaderImage, new LinearLayout.LayoutParams(imageSize, imageSize));

		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = padding;
		mInnerLayout.addView(textLayout, textParams);

		mHeaderText = new TextView(context);
		mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textLayout.addView(mHeaderText);
		mSubHeaderText = new TextView(context);
		mSubHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mSubHeaderText.setVisibility(View.GONE);
		textLayout.addView(mSubHeaderText);

		if (attrs != null) {
			Drawable background = attrs.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground);
			if (background != null) {
				setBackgroundDrawable(background);
			}
			ColorStateList textColor = attrs.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor);
			if (textColor != null) {
				mHeaderText.setTextColor(textColor);
				mSubHeaderText.setTextColor(textColor);
			}
		}

		Drawable imageDrawable = null;
		if (attrs != null) {
			imageDrawable = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
		}
		if (imageDrawable == null) {
			imageDrawable = getResources().getDrawable(getDefaultDrawableResId());
		}
		mHeaderImage.setImageDrawable(imageDrawable);
		onLoadingDrawableSet(imageDrawable);

		reset();
	}

	public final void onPull(float scaleOfLayout) {
		onPullImpl(scaleOfLayout);
	}

	public final void pullToRefresh() {
		mHeaderText.setText(PULL_LABEL);
		pullToRefreshImpl();
	}

	public final void releaseToRefresh() {
		mHeaderText.setText(RELEASE_LABEL);
		releaseToRefreshImpl();
	}

	public final void refreshing() {
		mHeaderText.setText(REFRESHING_LABEL);
		refreshingImpl();
	}

	public final void reset() {
		mHeaderText.setText(PULL_LABEL);
		resetImpl();
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubHeaderText.setText(label);
		mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	protected abstract int getDefaultDrawableResId();

	protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract void pullToRefreshImpl();

	protected abstract void refreshingImpl();

	protected abstract void releaseToRefreshImpl();

	protected abstract void resetImpl();
}
