package ralrano.core.component.viewpager;

import android.support.v4.view.ViewPager;

/**
 * A view that shows which page of a ViewPager is current.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/** Follows this pager from now on. */
	void setViewPager(ViewPager view);

	/** Moves the pager and the indicator to the item. */
	void setCurrentItem(int item);
}
