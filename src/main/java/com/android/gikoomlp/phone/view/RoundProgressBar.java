/*
 * Draws a light ring with an arc over it that starts at the top and runs clockwise in proportion
 * to the progress, and the percent as centered text. setProgress may be called from any thread: it
 * clamps the value under the object lock, and onDraw reads it through the same lock.
 */
package com.android.gikoomlp.phone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：灰色圆环上按进度（0–100）画出一段弧，中间显示百分比。
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke widths and text size are given in dp and scaled to pixels, e.g. 3 dp at density 2
		// gives a 6 px stroke.
		float density = getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(3 * density);
		ringPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(3 * density);
		progressPaint.setColor(Color.rgb(0x2b, 0x8c, 0xe0));
		textPaint.setColor(Color.rgb(0x2b, 0x8c, 0xe0));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(11 * density);
	}

	private synchronized int getProgress() {
		return progress;
	}

	/** Sets the progress in percent; values are kept within 0 and 100. */
	public synchronized void setProgress(int progress) {
		// Clamps out-of-range input, e.g. 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(MAX, progress));
		// postInvalidate, unlike invalidate, may be called off the UI thread, so background
		// download code can update the bar directly.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = ringPaint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight());
		// The stroke is centered on the circle's path, so the radius is reduced by the stroke
		// width to keep the ring inside the smaller side, e.g. 100x80 px with a 6 px stroke gives
		// 80/2-6 = 34.
		float radius = size / 2 - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		canvas.drawCircle(cx, cy, radius, ringPaint);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The arc starts at -90 degrees (12 o'clock) and sweeps 360*progress/100, e.g. 25 gives 90
		// degrees; 0 draws no arc.
		canvas.drawArc(oval, -90, 360f * getProgress() / MAX, false, progressPaint);
		// ascent is negative, so this moves the baseline down by half the text height and centers
		// the text on cy.
		float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(getProgress() + "%", cx, textY, textPaint);
	}
}
