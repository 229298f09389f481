/*
 * Uploads one local file on a background thread and reports the resulting URL to the host screen
 * on the main thread. upload reads the file and calls post, which writes a two-part multipart body
 * and reads the "url" field of the JSON answer. Any failure along the way yields null. callBack
 * then finds the host's uploadCallback by reflection, using the three-argument form for caller 3
 * and the two-argument form for any other caller.
 */
package com.android.galnotec.phone.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.galnotec.cache.ConvertTools;
import com.ralrano.oem.AppConfig;

/**
 * 上传一个文件（图片、视频或录音）到 HOST + "util/upload/"（multipart，字段 type 与 file，
 * 带登录 token），服务器回 {"url": ...}。结束后在主线程回调宿主的 uploadCallback：
 * caller 3（TestDetailOfflineActivity）为 uploadCallback(boolean, int type, String url)，
 * caller 1、2（VideoCaptureActivity2、VideoListActivity）为 uploadCallback(boolean, String url)。
 */
public class FileUploadUtils {

	private static final String TAG = "FileUploadUtils";

	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_VIDEO = 2;
	public static final int TYPE_RECORD = 3;

	private static final int CALLER_TEST_DETAIL = 3;

	private final Context host;
	private final String filePath;

	public FileUploadUtils(Context host, String filePath) {
		this.host = host;
		this.filePath = filePath;
	}

	/**
	 * A path that is missing or is not a plain file skips the network and reports failure with a
	 * null URL.
	 */
	public void upload(final int fileType, final int caller) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String url = null;
				File file = new File(filePath);
				if (file.isFile()) {
					InputStream in = null;
					try {
						in = new FileInputStream(file);
						url = post(in, file.getName(), fileType);
					} catch (IOException e) {
						Log.e(TAG, "upload failed: " + e);
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
							}
						}
					}
				}
				final String result = url;
				main.post(new Runnable() {
					@Override
					public void run() {
						// Success means a non-empty URL. The callback runs on the main looper, so
						// the host may touch its views.
						callBack(!TextUtils.isEmpty(result), fileType, caller, result);
					}
				});
			}
		}.start();
	}

	// The hosts are screens that do not share a type; their callback is found by its signature.
	private void callBack(boolean ok, int fileType, int caller, String url) {
		try {
			if (caller == CALLER_TEST_DETAIL) {
				// getMethod finds only public methods, inherited ones included. A missing method
				// or a callback that throws is only logged, and the host hears nothing.
				Method m = host.getClass().getMethod("uploadCallback", boolean.class, int.class, String.class);
				m.invoke(host, ok, fileType, url);
			} else {
				Method m = host.getClass().getMethod("uploadCallback", boolean.class, String.class);
				m.invoke(host, ok, url);
			}
		} catch (Exception e) {
			Log.e(TAG, "no uploadCallback on " + host.getClass().getName() + ": " + e);
		}
	}

	/**
	 * Sends one file as multipart/form-data and returns the URL the server gives, or null.
	 */
	static String post(InputStream data, String fileName, int fileType) throws IOException {
		// The time-based boundary only has to differ from the file bytes. The same string opens
		// each part, and with a trailing "--" it ends the body.
		String boundary = "----upload" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.getHost() + "util/upload/").openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(180000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			String token = AppConfig.getToken();
			if (!TextUtils.isEmpty(token)) {
				conn.setRequestProperty("Authorization", "Token " + token);
			}
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes("--" + boundary + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"type\"\r\n\r\n" + fileType + "\r\n");
			out.writeBytes("--" + boundary + "\r\n");
			// writeBytes keeps only the low byte of each char, so this header is encoded as UTF-8
			// to keep non-ASCII file names intact.
			out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n")
					.getBytes("UTF-8"));
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			byte[] buffer = new byte[8192];
			int n;
			while ((n = data.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.writeBytes("\r\n--" + boundary + "--\r\n");
			out.flush();
			out.close();

			// A non-2xx status returns null without reading the body. IOExceptions go up to
			// upload, which logs them and reports failure.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				Log.e(TAG, "upload answered " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			String body = ConvertTools.inputStream2String(in);
			in.close();
			// optString with a null fallback gives null when "url" is absent. A body that is not
			// JSON ends in the catch below.
			String url = body == null ? null : new JSONObject(body).optString("url", null);
			return TextUtils.isEmpty(url) ? null : url;
		} catch (org.json.JSONException e) {
			Log.e(TAG, "bad upload answer: " + e);
			return null;
		} finally {
			conn.disconnect();
		}
	}
}
