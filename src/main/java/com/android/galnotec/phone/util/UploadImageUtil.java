/*
 * Uploads an image stream on a new thread through FileUploadUtils.post under a current-millisecond
 * .jpg name, then reports to the Handler: MSG_IMAGE_URL with the URL under KEY_IMAGE_URL, or
 * MSG_IMAGE_FAILED when post returns null or throws IOException.
 */
package com.android.galnotec.phone.util;

import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 上传一张图片（如裁剪后的照片），成功后向 handler 发送 what=5 的消息，Bundle 中 "image_url" 为图片地址。
 * Both messages carry the given stream as obj, so a caller can tell its uploads apart.
 */
public class UploadImageUtil {

	public static final int MSG_IMAGE_URL = 5;
	public static final int MSG_IMAGE_FAILED = 6;
	public static final String KEY_IMAGE_URL = "image_url";

	private final Handler handler;

	public UploadImageUtil(Context context, Handler handler) {
		this.handler = handler;
	}

	public void change2Local(final InputStream image) {
		new Thread() {
			@Override
			public void run() {
				try {
					String url = FileUploadUtils.post(image, System.currentTimeMillis() + ".jpg",
							FileUploadUtils.TYPE_IMAGE);
					if (url != null) {
						Message msg = handler.obtainMessage(MSG_IMAGE_URL, image);
						Bundle data = new Bundle();
						data.putString(KEY_IMAGE_URL, url);
						msg.setData(data);
						handler.sendMessage(msg);
					} else {
						handler.obtainMessage(MSG_IMAGE_FAILED, image).sendToTarget();
					}
				} catch (IOException e) {
					Log.e("UploadImageUtil", "image upload failed: " + e);
					handler.obtainMessage(MSG_IMAGE_FAILED, image).sendToTarget();
				} finally {
					try {
						// The stream is closed here on every outcome, so the caller hands it over
						// and should not read it after calling change2Local; a failure to close is
						// ignored.
						image.close();
					} catch (IOException e) {
					}
				}
			}
		}.start();
	}
}
