/*
 * Full-screen image viewer. It loads the image named by the "image_url" extra, fits it to the
 * screen, and lets the user drag with one finger and pinch-zoom with two by editing a Matrix that
 * is applied to the ImageView. matrix holds the transform on screen and savedMatrix holds it as it
 * was when the gesture began; each move rebuilds matrix from savedMatrix plus the new offset or
 * scale. A quick tap closes the screen, and so does a "close_other_activity" broadcast, whose
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.android.galnotec.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

@SuppressLint("FloatMath")
public class AirplaneImageShower extends Activity {
	private ImageView showImg;
	private int width = 0;
	private int height = 0;
	/**
	 * One of NONE, DRAG or ZOOM; it selects what ACTION_MOVE does.
	 */
	private int mode = NONE;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Times in ms of the last down, up and move, used to tell a tap from a gesture.
	 */
	private long mLastTime = 0;
	private long mCurTime = 0;
	private long mMoveTime = 0;
	/**
	 * Stays true while the touch can still count as a tap. A second finger clears it, and so does
	 * a move more than 200 ms after the down.
	 */
	private boolean flag = true;
	private String imageUrl;
	private DisplayImageOptions mImageOptions;
	private CloseActivityReceiver closeReceiver;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airplane_imageshower);
		registerCloseReceiver();
		imageUrl = getIntent().getStringExtra("image_url");
		showImg = (ImageView) findViewById(R.id.airplane_image_show);
		showImg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView view = (ImageView) v;
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					Log.v("tbp", "on down");
					mLastTime = System.currentTimeMillis();
					flag = true;
					// Snapshot of the transform, so each move applies the total offset from the
					// press point to it rather than adding up per-event steps.
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					mode = DRAG;
					break;
				case MotionEvent.ACTION_UP:
					mCurTime = System.currentTimeMillis();
					// A move from an earlier gesture is older than mLastTime, so the difference is
					// negative and does not clear flag. Down at 0, move at 300 and up at 400 is
					// not a tap; down at 0 and up at 150 with no move closes the screen.
					if (mMoveTime - mLastTime > 200) {
						flag = false;
					}
					if (mCurTime - mLastTime < 1000 && flag) {
						finish();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					mMoveTime = System.currentTimeMillis();

					if (mode == DRAG) {
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
					} else if (mode == ZOOM) {
						float newDist = spacing(event);
						// Scale is relative to the pinch start: fingers that go from 150 px to 300
						// px apart double the size at the moment of the pinch.
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							float scale = newDist / oldDist;
							Log.v("tbp", "scale=" + scale);
							matrix.postScale(scale, scale, mid.x, mid.y);
						}
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting any finger ends both drag and zoom until the next first-finger down,
					// so the remaining finger does not pan.
					mode = NONE;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					flag = false;
					oldDist = spacing(event);
					// ZOOM is entered only when the fingers are over 10 px apart, so oldDist is
					// never a tiny divisor.
					if (oldDist > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;
				default:
					break;
				}
				// Applied after every event, including unhandled ones, so the view always shows
				// matrix.
				view.setImageMatrix(matrix);
				return true;
			}

			private float spacing(MotionEvent event) {
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				// Euclidean distance between the first two pointers.
				return FloatMath.sqrt(x * x + y * y);
			}

			private void midPoint(PointF point, MotionEvent event) {
				float x = event.getX(0) + event.getX(1);
				float y = event.getY(0) + event.getY(1);
				point.set(x / 2, y / 2);
			}
		});
		mImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.course_detail_defaut)
				.showImageForEmptyUri(R.drawable.course_detail_defaut).showImageOnFail(R.drawable.course_detail_defaut)
				.cacheInMemory(false).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// 加载图片
		mImageLoader.displayImage(imageUrl, showImg, mImageOptions, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String paramString, View paramView) {
			}

			@Override
			public void onLoadingFailed(String paramString, View paramView, FailReason paramFailReason) {
			}

			@Override
			public void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap) {
				// Replaces any drag or zoom made while loading with the fitted transform.
				matrix.set(fitXScreen(paramBitmap));
				showImg.setImageBitmap(paramBitmap);
				showImg.setImageMatrix(matrix);
			}

			@Override
			public void onLoadingCancelled(String paramString, View paramView) {
			}
		});
		

	}

	private void registerCloseReceiver() {
		closeReceiver = new CloseActivityReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("close_other_activity");
		registerReceiver(closeReceiver, filter);
	}

	private class CloseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes only on the one action the filter registers.
			if (intent.getAction().equals("close_other_activity")) {
				finish();
			}
		}
	}

	/**
	 * Scales by the smaller ratio, so the whole bitmap fits and keeps its shape. On a 720x1280
	 * screen, a 1440x960 bitmap gets scale min(0.5, 1.33) = 0.5. Offsets use the scaled size and
	 * are clamped at 0, so dx = 0 and dy = 400.
	 */
	public Matrix fitXScreen(Bitmap bm) {
		Matrix matrix = new Matrix();
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		int bmW=bm.getWidth();
		int bmH=bm.getHeight();
	    float xscale=(float)width/(float)bmW;
	    float yscale=(float)height/(float)bmH;
		float scale=Math.min(xscale, yscale);
		float dx = (width - bmW * scale) / 2;
		float dy = (height - bmH * scale) / 2;
		// With the smaller scale both scaled sides fit the screen, so a negative value can only
		// come from float rounding.
		if(dx<0){
			dx=0;
		}
		if(dy<0){
			dy=0;
		}
		// Scales about the bitmap origin, then centres the scaled bitmap.
		matrix.postScale(scale, scale);
		matrix.postTranslate(dx, dy);
		return matrix;
	}

	@Override
	protected void onResume() {
		super.onResume();
		GeneralTools.updateLanguageConfiguration(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(closeReceiver);
	}
}
