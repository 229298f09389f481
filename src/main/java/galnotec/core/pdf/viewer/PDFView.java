package galnotec.core.pdf.viewer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows one PDF page image, fitted to the view; it can be zoomed with two fingers or a double
 * tap and moved while zoomed (see {@link PDFViewAttacher}).
 */
public class PDFView extends ImageView {

	private final PDFViewAttacher mAttacher;

	public PDFView(Context context) {
		super(context);
		mAttacher = new PDFViewAttacher(this);
	}

	public void setOnViewTapListener(PDFViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Called by the ImageView constructor too, before the attacher exists.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}
}
