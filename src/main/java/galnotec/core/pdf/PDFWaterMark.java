/*
 * Draws a watermark string twice across a text view, along two parallel diagonal lines through the
 * view's corner regions. setMarkText stores the text and builds the paint and both paths. onDraw
 * only reads them, and only while the text is non-empty. So nothing extra is drawn until
 * setMarkText has been called with non-empty text.
 */
package galnotec.core.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("DrawAllocation")
public class PDFWaterMark extends TextView {

	private Paint mPaint;
	private String markText = "";
	private int mWidth, mHeight;
	/**
	 * Both paths are null until setMarkText creates them; onDraw's empty-text check keeps it from
	 * touching them before then.
	 */
	Path[] mPaths = new Path[2];

	public PDFWaterMark(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PDFWaterMark(Context context) {
		this(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Paths are rebuilt from the current size on every draw, so a resize moves the text. For a
		// 400x200 view, the first runs from (0,100) to (200,0) and the second from (200,200) to
		// (400,100).
		if (!TextUtils.isEmpty(markText)) {
			mWidth = getWidth();
			mHeight = getHeight();
			mPaths[0].reset();
			mPaths[1].reset();
			mPaths[0].moveTo(0, mHeight / 2);
			mPaths[0].lineTo(mWidth / 2, 0);
			mPaths[1].moveTo(mWidth / 2, mHeight);
			mPaths[1].lineTo(mWidth, mHeight / 2);
			// With center alignment and zero offsets, each copy is centered on its path's
			// midpoint, sitting on the line.
			canvas.drawTextOnPath(markText, mPaths[0], 0, 0, mPaint);
			canvas.drawTextOnPath(markText, mPaths[1], 0, 0, mPaint);
		}
	}

	public void setMarkText(String text) {
		markText = text;
		mPaint = new Paint();
		mPaint.setColor(Color.parseColor("#6E898B90"));
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Copies the view's text size as it is at this call; a later size change does not reach
		// the watermark paint.
		mPaint.setTextSize(getTextSize());
		mPaths[0] = new Path();
		mPaths[1] = new Path();
	}
}
