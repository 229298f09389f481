package com.ralrano.common.dl;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's file downloader. Each download runs over HTTP on its own thread and writes to the
 * given target file; with autoResume a partly written file is continued with a Range request.
 * The callbacks (onStart, onLoading at most once per callback rate, onSuccess, onFailure) run
 * on the main thread. Downloads stay in the list, with their progress, until removed.
 */
public class DownloadManager {

	private static final String TAG = "DownloadManager";
	private static final int CONNECT_TIMEOUT = 30 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;

	private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
	private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	DownloadManager() {
	}

	public synchronized List<DownloadInfo> getDownloadInfoList() {
		return new ArrayList<DownloadInfo>(downloadInfoList);
	}

	/**
	 * Starts downloading url to target. A download of the same url already held is stopped and
	 * replaced. The file is always saved at target (autoRename is not used). The records are kept
	 * in memory, so DbException is never thrown here.
	 */
	public synchronized void addNewDownload(String url, String fileName, String target,
			boolean autoResume, boolean autoRename, RequestCallBack<File> callback) throws DbException {
		DownloadInfo old = find(url);
		if (old != null) {
			stop(old);
			downloadInfoList.remove(old);
		}
		DownloadInfo info = new DownloadInfo(url, target, autoResume);
		downloadInfoList.add(info);
		DownloadTask task = new DownloadTask(info, callback);
		tasks.add(task);
		new Thread(task, "download-" + fileName).start();
	}

	/** Stops the download of url, forgets it and deletes its file. */
	public synchronized void removeByUrl(String url) {
		DownloadInfo info = find(url);
		if (info != null) {
			stop(info);
			downloadInfoList.remove(info);
			new File(info.getFileSavePath()).delete();
		}
	}

	/** Stops every download and forgets them all; the files stay. */
	public synchronized void clear() {
		for (DownloadTask task : tasks) {
			task.cancelled = true;
		}
		tasks.clear();
		downloadInfoList.clear();
	}

	private DownloadInfo find(String url) {
		for (DownloadInfo info : downloadInfoList) {
			if (info.getDownloadUrl().equals(url)) {
				return info;
			}
		}
		return null;
	}

	private void stop(DownloadInfo info) {
		for (int i = tasks.size() - 1; i >= 0; i--) {
			if (tasks.get(i).info == info) {
				tasks.get(i).cancelled = true;
				tasks.remove(i);
			}
		}
	}

	private synchronized void finished(DownloadTask task) {
		tasks.remove(task);
	}

	private class DownloadTask implements Runnable {

		final DownloadInfo info;
		final RequestCallBack<File> callback;
		volatile boolean cancelled;
		private long lastReport;

		DownloadTask(DownloadInfo info, RequestCallBack<File> callback) {
			this.info = info;
			this.callback = callback;
		}

		@Override
		public void run() {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onStart();
				}
			});
			final File file = new File(info.getFileSavePath());
			HttpURLConnection connection = null;
			try {
				File parent = file.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				long start = info.isAutoResume() && file.isFile() ? file.length() : 0;
				connection = (HttpURLConnection) new URL(info.getDownloadUrl()).openConnection();
				connection.setConnectTimeout(CONNECT_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);
				if (start > 0) {
					connection.setRequestProperty("Range", "bytes=" + start + "-");
				}
				int code = connection.getResponseCode();
				if (code == 416 && start > 0) {
					// The file on disk is already whole.
					info.setFileLength(start);
					info.setProgress(start);
					success(file);
					return;
				}
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					failure(new HttpException("HTTP " + code), connection.getResponseMessage());
					return;
				}
				boolean append = code == HttpURLConnection.HTTP_PARTIAL;
				long current = append ? start : 0;
				long length = connection.getContentLength();
				info.setFileLength(length < 0 ? 0 : current + length);
				info.setProgress(current);

				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file, append);
				try {
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1) {
						if (cancelled) {
							return;
						}
						out.write(buffer, 0, read);
						current += read;
						info.setProgress(current);
						loading(false);
					}
				} finally {
					out.close();
					in.close();
				}
				if (info.getFileLength() == 0) {
					info.setFileLength(current);
				}
				loading(true);
				success(file);
			} catch (IOException e) {
				Log.e(TAG, "download failed: " + info.getDownloadUrl(), e);
				failure(new HttpException(e.getMessage(), e), e.getMessage());
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
				finished(this);
			}
		}

		private void loading(boolean force) {
			final long total = info.getFileLength();
			final long current = info.getProgress();
			long now = System.currentTimeMillis();
			if (total <= 0 || (!force && now - lastReport < callback.getRate())) {
				return;
			}
			lastReport = now;
			post(new Runnable() {
				@Override
				public void run() {
					callback.onLoading(total, current, false);
				}
			});
		}

		private void success(final File file) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(new ResponseInfo<File>(file));
				}
			});
		}

		private void failure(final HttpException error, final String msg) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onFailure(error, msg);
				}
			});
		}

		/** Runs r on the main thread unless the download was stopped meanwhile. */
		private void post(final Runnable r) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!cancelled) {
						r.run();
					}
				}
			});
		}
	}
}
