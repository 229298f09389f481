/*
 * Shows a question's images full-screen, one at a time, so the user can page through them and
 * delete some. The QuestionEntity extra supplies the URLs. Each URL becomes an ImageView child of
 * a ViewFlipper, loaded by Universal Image Loader. Horizontal flings longer than 120 px move to
 * the next or previous image. Delete removes the shown child and the URL at the same index,
 * returns the remaining list with result code 5, and finishes when none are left. A
 * "close_other_activity" broadcast also finishes the screen.
 */
package com.android.galnotec.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.android.galnotec.phone.util.QuestionEntity;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ralrano.core.utils.Trace;

import java.util.List;

public class ImagesShowerActivity extends Activity implements GestureDetector.OnGestureListener {
	/**
	 * Extra key under which the result intent carries the remaining images.
	 */
	public static final String IMAGE_REFRESH_DATA = "image_refresh_data";

	private GestureDetector detector;
	private ViewFlipper imageShower;
	private ImageButton deleteBtn;// 删除图片按钮
	private QuestionEntity entity;
	private CloseActivityReceiver closeReceiver;
	private List<QuestionEntity.imageUrl> imageUrls;
	private ImageListener imageListener;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_shower);
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GeneralTools.updateLanguageConfiguration(this);
	}

	private void initUI() {
		registerCloseReceiver();
		// Loading, empty and failed images all show exam_pic; caching is on disk only, and RGB_565
		// uses two bytes per pixel.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.exam_pic)
				.showImageForEmptyUri(R.drawable.exam_pic).showImageOnFail(R.drawable.exam_pic)
				.cacheInMemory(false).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		entity = (QuestionEntity) getIntent().getSerializableExtra("question_entity");
		// Reading index 0 here expects the entity to hold at least one image.
		Trace.e("mzw", "url == " + ((QuestionEntity.imageUrl) entity.getImageUrls().get(0)).getImageUrl());
		imageUrls = entity.getImageUrls();
		detector = new GestureDetector(this);
		imageShower = (ViewFlipper) findViewById(R.id.images_show);
		// Child i of the flipper shows imageUrls element i; delete relies on this alignment.
		for (int i = 0; i < imageUrls.size(); i++) {
			imageShower.addView(AddImageView(imageUrls.get(i)));
		}
		deleteBtn = (ImageButton) findViewById(R.id.delete_btn);
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 删除视图
				int currentChild = imageShower.getDisplayedChild();
				// The displayed child index is also used to remove the matching URL, keeping the
				// view and the list in step.
				imageShower.removeViewAt(currentChild);

				imageUrls.remove(currentChild);
				if (imageListener != null) {
					// Notified with the shortened list; the listener is set only through
					// setOnImageListener.
					imageListener.freshImage(imageUrls);
				}

				// 把剩余图片作为结果返回给提交问题界面
				QuestionEntity data = new QuestionEntity();
				data.setImageUrls(imageUrls);
				Intent intent = new Intent();
				intent.putExtra(IMAGE_REFRESH_DATA, data);
				// The result is replaced after every deletion, so the caller receives the list
				// left after the last delete.
				setResult(5, intent);

				// 如果图片移除完了就退出
				if (imageUrls.size() == 0) {
					finish();
				}

			}
		});
	}

	/**
	 * 创建显示单张图片的视图
	 * 
	 * @param imageUrl
	 * @return
	 */
	private View AddImageView(QuestionEntity.imageUrl imageUrl) {
		ImageView view = new ImageView(ImagesShowerActivity.this);
		imageLoader.displayImage(imageUrl.getImageUrl(), view, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		return view;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the detector, which calls back onDown and onFling on this activity.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		Log.v("mzw", "on touch");
		// Returning true from onDown lets the detector keep tracking the gesture and report a
		// fling.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean isSetting = false;
		// Example: a swipe from x 400 to x 250 gives 150 > 120 and shows the next image; 250 to
		// 400 gives -150 and shows the previous one; moves of 120 px or less return false.
		if (e1.getX() - e2.getX() > 120) {
			imageShower.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			imageShower.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
			imageShower.showNext();
			isSetting = true;
		} else if (e1.getX() - e2.getX() < -120) {
			imageShower.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
			imageShower.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
			imageShower.showPrevious();
			isSetting = true;
		}
		return isSetting;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg1, MotionEvent arg2, float arg3, float arg4) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	/**
	 * Callback for observers that want the remaining URLs after each deletion.
	 */
	public interface ImageListener {
		public void freshImage(List<QuestionEntity.imageUrl> imageUrls);
	}

	private void registerCloseReceiver() {
		closeReceiver = new CloseActivityReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("close_other_activity");
		// Registered on every initUI call and unregistered in onDestroy.
		registerReceiver(closeReceiver, filter);
	}

	private class CloseActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Only this action finishes the activity; other intents are ignored.
			if (intent.getAction().equals("close_other_activity")) {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}

	public void setOnImageListener(ImageListener imageListener) {
		this.imageListener = imageListener;
	}

}
