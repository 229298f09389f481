package galnotec.core.pdf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of PDF page images. A page zoomed with two fingers can leave the pager a pointer index
 * that is gone when a finger lifts; such an event is not taken as the start of a page turn.
 */
public class PDFViewPager extends ViewPager {

	public PDFViewPager(Context context) {
		super(context);
	}

	public PDFViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
