/*
 * Full-screen zoomable image viewer whose image path and source type come from the intent. Type 1
 * loads the path through MPSImageLoader; type 0 decodes a local thumbnail with ThumbnailTools.
 * Both are bounded to 640 by 960, and any other type shows nothing.
 */
package com.ralrano.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;
import com.ralrano.common.ThumbnailTools;

import ralrano.core.component.gestureimage.GestureImageView;

/**
 * 可缩放图片界面
 * 
 */
public class MPSGestureImagePager extends Activity {
	private GestureImageView mGestureImage;
	private String mImagePath;
	private int mImageType;
	private ImageView mBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_image_pager);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The language configuration is reapplied on every resume, not only on create.
		GeneralTools.updateLanguageConfiguration(this);
	}

	protected void init() {
		mImagePath = getIntent().getStringExtra("image_path");
		// A missing image_type defaults to 0, so the path is treated as a local file.
		mImageType = getIntent().getIntExtra("image_type", 0);
		mBack = (ImageView) findViewById(R.id.title_back_btn);
		mGestureImage = (GestureImageView) findViewById(R.id.gesture_image);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		if (1 == mImageType) {
			MPSImageLoader.showHttpImage(mImagePath, mGestureImage, 640, 960);
		} else if (mImageType == 0) {
			Bitmap bitmap = ThumbnailTools.getInstance().getImageThumbnail(
					mImagePath, 640, 960);
			// If decoding gives no bitmap, the view is left empty and no error is shown.
			if (bitmap != null) {
				mGestureImage.setImageBitmap(bitmap);
			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
