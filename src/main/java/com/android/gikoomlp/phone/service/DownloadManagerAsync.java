/*
 * Runs HTTP downloads on background threads and reports their results back through a Handler to
 * optional listener interfaces. bpDownload resumes a video file with a Range request and appends
 * to the save file. Before each buffer it checks the download_table row's status, so other code
 * can stop it by changing that status; it retries failures after a delay and encrypts the file
 * when finished. addDownload writes a whole file into a pre-sized RandomAccessFile and stops on
 * the pause or cancel flags, and download fetches a URL's body as a String. Each worker thread
 * posts its outcome via sendMessage, so listeners run on the thread whose Looper the handler is
 * bound to.
 */
package com.android.gikoomlp.phone.service;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.gikoomlp.phone.data.DataHandler;
import com.android.gikoomlp.phone.entity.DownloadItem;
import com.android.gikoomlp.phone.util.Tools;

import ralrano.core.utils.EncryptUtil;
import ralrano.core.utils.Trace;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

@SuppressLint("HandlerLeak")
public class DownloadManagerAsync {
	/**
	 * Message what codes dispatched by EventHandler; FILE_DOWNLOAD_RETRY is handled internally and
	 * never reaches a listener.
	 */
	private static final int FILE_DOWNLOAD_CONNECT  = 0;		// 下载连接
	private static final int FILE_DOWNLOAD_UPDATE   = 1;		// 更新进度
	private static final int FILE_DOWNLOAD_COMPLETE = 2;		// 下载完成
	private static final int FILE_DOWNLOAD_PAUSE    = 3;
	private static final int FILE_DOWNLOAD_REMOVE   = 4;
	private static final int FILE_DOWNLOAD_RETRY    = 5;
	private static final int FILE_DOWNLOAD_ERROR    = -1;		// 下载出错	

	/**
	 * Set by cancel and pause on the caller's thread and read by worker threads, hence volatile.
	 * Nothing here clears them, so after cancel() the loops of later bpDownload and addDownload
	 * calls on this instance exit at their first check, and after pause() those of addDownload do.
	 */
	private volatile boolean mCancel;
	private volatile boolean _pause;
	private Context _context;
	private OnDownloadConnectListener mOnDownloadConnectListener; 
	private OnDownloadUpdateListener  mOnDownloadUpdateListener;
	private OnDownloadCompleteListener mOnDownloadCompleteListener;
	private OnDownloadErrorListener mOnDownloadErrorListener;
	private OnDownloadPauseListener mOnDownloadPauseListener;
	private OnDownloadRemoveListener mOnDownloadRemoveListener;
	/**
	 * Created with the instance, so it is bound to the Looper of the thread that constructs the
	 * manager; that thread must have a Looper, and every listener callback runs on it.
	 */
	private EventHandler mHandler = new EventHandler(this);
	
	/**
	 * 下载连接回调
	 *
	 */
	public interface OnDownloadConnectListener {
		public void onDownloadConnect(DownloadManagerAsync downloadManager);
	}
	
	/**
	 * 下载进度更新回调
	 *
	 */
	public interface OnDownloadUpdateListener {
		public void onDownloadUpdate(DownloadManagerAsync downloadManager, int percent, int fvid);
	}
	
	/**
	 *  下载完成回调
	 * 
	 */
	public interface OnDownloadCompleteListener {
		public void onDownloadComplete(DownloadManagerAsync downloadManager, Object data);
	}
	
	/**
	 *  下载出错回调
	 * 
	 */
	public interface OnDownloadErrorListener {
		public void onDownloadError(DownloadManagerAsync downloadManager, String msg);
	}
	
	public interface OnDownloadPauseListener {
		public void onDownloadPause(DownloadManagerAsync downloadManager, String msg);
	}
	
	public interface OnDownloadRemoveListener {
		public void onDownloadRemove(DownloadManagerAsync downloadManager, String msg);
	}
	
	/**
	 * Hands each worker-thread result to the matching listener and skips any that is null. The
	 * retry case instead starts a fresh bpDownload from this thread once the delay it was posted
	 * with has passed.
	 */
	private class EventHandler extends Handler {
		private DownloadManagerAsync mManager;

		public EventHandler(DownloadManagerAsync manager) {
			mManager = manager;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FILE_DOWNLOAD_RETRY:
				// The bundle carries the DownloadItem and save path; the new attempt takes its
				// Range start from the item's completeSize and counts against the same retryCount.
				Bundle bundle = (Bundle) msg.obj;
                if (bundle.containsKey("downloadItem")
                        && bundle.containsKey("savePath")) {
                    DownloadItem item = (DownloadItem) bundle
                            .getSerializable("downloadItem");
                    String savePath = bundle.getString("savePath");
                    bpDownload(item, savePath);
                }
				break;
			case FILE_DOWNLOAD_CONNECT:
				if (mOnDownloadConnectListener != null) {
					mOnDownloadConnectListener.onDownloadConnect(mManager);
				}
				break;
			case FILE_DOWNLOAD_UPDATE:
				if (mOnDownloadUpdateListener != null) {
					// arg1 is the percent and arg2 the numeric fvid, as packed by the
					// three-argument sendMessage.
					mOnDownloadUpdateListener.onDownloadUpdate(mManager, msg.arg1, msg.arg2);
				}
				break;
			case FILE_DOWNLOAD_COMPLETE:
				Trace.i("DownloadManager receive msg:FILE_DOWNLOAD_COMPLETE");
				if (mOnDownloadCompleteListener != null) {
					// obj is the fvid for file downloads and the fetched body text for download().
					mOnDownloadCompleteListener.onDownloadComplete(mManager, msg.obj);
				}
				break;
			case FILE_DOWNLOAD_ERROR:
				if (mOnDownloadErrorListener != null) {
					// For download() obj is the exception itself, so the listener receives its
					// toString() rather than an fvid.
					mOnDownloadErrorListener.onDownloadError(mManager, msg.obj.toString());
				}
				break;
			case FILE_DOWNLOAD_PAUSE:
				if (mOnDownloadPauseListener != null) {
					mOnDownloadPauseListener.onDownloadPause(mManager, msg.obj.toString());
				}
				break;
			case FILE_DOWNLOAD_REMOVE:
				if (mOnDownloadRemoveListener != null) {
					mOnDownloadRemoveListener.onDownloadRemove(mManager, msg.obj.toString());
				}
			}
		}
	}
	
	public DownloadManagerAsync(Context context) {
		_context = context;
		mCancel = false;
		_pause = false;
	}
	
	public void cancel() {
		mCancel = true;
	}
	
	public void pause() {
		_pause = true;
	}
	
	
	/**
	 * 断点续传
	 * @param downloadItem
	 * @param savePath
	 */
	public void bpDownload(final DownloadItem downloadItem, final String savePath) {
		Trace.d("bpDownload:"+downloadItem);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					URL url = new URL(downloadItem.videoUrl);
					connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(5000);
					connection.setRequestMethod("GET");
					// 这里设置从服务器获取内容的位置
                    connection.setRequestProperty("Range", "bytes="
                            + downloadItem.completeSize + "-");
                    // 对于返回的response，使用getContentLength可以获取返回的内容的总长度
                    int totalLength = connection.getContentLength();
                    // Only on a fresh start (completeSize 0) does the content length cover the
                    // whole file, so filesize is refreshed only then. With a 5,000-byte offset on
                    // a 20,000-byte file the server reports 15,000, which must not overwrite it.
                    // An unknown length of -1 is stored as well, and it leaves percent uncomputed
                    // below. The change is written to the table and announced with an item_update
                    // broadcast.
                    if (downloadItem.completeSize == 0 && downloadItem.filesize != totalLength) {
                        downloadItem.filesize = totalLength; // 从服务器重新获取文件实际大小
                        String where = "fvid = ?";
                        String[] whereValue = { downloadItem.fvid };
                        ContentValues cv = new ContentValues();
                        cv.put("filesize", downloadItem.filesize);
                        DataHandler.update(_context, "download_table", cv, where, whereValue);
                        
                        Intent intent = new Intent("item_update");
                        Bundle bundle = new Bundle();
                        bundle.putString("fvid", downloadItem.fvid);
                        bundle.putLong("filesize", downloadItem.filesize);
                        intent.putExtras(bundle);
                        _context.sendBroadcast(intent);
                    }
                    // Append mode matches the Range request: received bytes continue after the
                    // completeSize bytes already on disk.
                    fos = new FileOutputStream(savePath, true);
                    is = connection.getInputStream();
                    byte[] buffer = new byte[4096];
                    int length = 0;
                    // Starts empty, so if the status query yields null on the first buffer, the
                    // check below fails and the loop exits without writing anything.
                    String status = "";
                    // The row's status is re-read before each buffer is written. Changing it away
                    // from "缓存中..." elsewhere is how this loop is stopped, alongside cancel().
                    while ((length = is.read(buffer)) != -1) {
                    	
                    	//status
            			Cursor c = DataHandler.select(_context, "download_table", 
            					new String[]{"status"},
            					"fvid = ?", new String[]{ downloadItem.fvid }, null, null, null, null);
            			if(c!=null){
            				try {
            					status = c.getString(c.getColumnIndexOrThrow("status"));
            				} finally {
            					c.close();
            				}
            			}
            			
                        if (mCancel || !status.equals("缓存中...")) {
                        	Trace.e("download is cancel, mCancel:"+mCancel+" status:"+status);
                        	break;
                        }
                        fos.write(buffer, 0, length);
                        downloadItem.completeSize += length;
                        if (downloadItem.filesize > 0) {
                            // For example, 1,024,000 of 4,096,000 bytes gives 25; a filesize of
                            // zero or less keeps the previous percent.
                            downloadItem.percent = (int) (downloadItem.completeSize * 100 / downloadItem.filesize);
                        }
                        // Progress is persisted after every buffer, so the stored completeSize
                        // tracks the bytes already appended to the file.
                        String where = "fvid = ?";
                        String[] whereValue = { downloadItem.fvid };
                        ContentValues cv = new ContentValues();
                        cv.put("percent", downloadItem.percent);
                        cv.put("completeSize", downloadItem.completeSize);
                        DataHandler.update(_context, "download_table", cv, where, whereValue);
                        // Integer.valueOf needs a numeric fvid; a non-numeric one throws, and the
                        // catch below treats it like a network failure.
                        sendMessage(FILE_DOWNLOAD_UPDATE, downloadItem.percent,
								Integer.valueOf(downloadItem.fvid));
                    }
                    // Reached at end of stream or after a break. The flag and status are tested
                    // again so that only a stream read to its end, with cancel still clear, leads
                    // to encryption and the complete message; an empty body leaves status empty
                    // and completes nothing.
                    if(!mCancel  && status.equals("缓存中...")) {
                        // Only the whole file is encrypted, so a paused and resumed one is not
                        // encrypted twice.
                        Log.v("sstemp", "begin to encrypt download file");
                        EncryptUtil.encryptVideo(savePath);
                    	Trace.i("DownloadManager, download complete");
                        sendMessage(FILE_DOWNLOAD_COMPLETE, downloadItem.fvid);
        			}
				} catch (Exception e) {
					e.printStackTrace();
					// Less than 100 KB free is taken as the cause. The row is set to a
					// paused-for-space status through a changestatus broadcast, and an error is
					// reported without a retry.
					if (Tools.readSDCard("KB") < 100) {
                    	Trace.e("exception caused by no sufficient space");
						Intent intent = new Intent("changestatus");
        				Bundle bundle = new Bundle();
        			    bundle.putCharSequence("fvid",downloadItem.fvid);
        			    bundle.putCharSequence("status", "暂停(空间不足)");
        			    intent.putExtras(bundle);
        		        _context.sendBroadcast(intent); 
                		sendMessage(FILE_DOWNLOAD_ERROR, downloadItem.fvid);
                    } else if (downloadItem.retryCount++ < 3) {
                    	Trace.i("exception, retry it, count:"+downloadItem.retryCount);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("downloadItem", downloadItem);
                        bundle.putString("savePath", savePath);
                        Message msg = mHandler.obtainMessage(FILE_DOWNLOAD_RETRY,
                                bundle);
                        mHandler.sendMessageDelayed(msg, 3000);
                    } else {
                    	Trace.i("exception, reach max retry count ,send error message");
                    	sendMessage(FILE_DOWNLOAD_ERROR, downloadItem.fvid);
                    }
				} finally {
					// Cleanup runs on every outcome, including the retry path, so each attempt
					// opens its own connection and stream.
					try {
						if (is != null) {
							is.close();
						}
						if (fos != null) {
							fos.close();
						}
						connection.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		}).start();
	}
	
	/**
	 * 增加下载项
	 * @param info
	 */
	public void addDownload(final DownloadItem info,final String saveFile) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				InputStream is = null;
				RandomAccessFile rfd = null;
				try {
					URL url = new URL(info.videoUrl);
					connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(3 * 1000);
					connection.setRequestMethod("GET");
					// "rwd" mode writes each change to the file's content synchronously to the
					// storage device.
					rfd = new RandomAccessFile(saveFile, "rwd");
					is = connection.getInputStream();
					
					// The content length is -1 when the server reports none; the file is then not
					// pre-sized and percent keeps its previous value.
					info.filesize = connection.getContentLength();
					// The file is pre-sized to the reported content length, when one is reported.
					if (info.filesize > 0) {
						rfd.setLength(info.filesize);
					}
					
					byte[] buffer = new byte[4096];
					int length = 0;
					// Writes go sequentially from offset 0. Each buffer also stores filesize and
					// the in-progress status in the row, besides percent and completeSize.
					while ((length = is.read(buffer)) != -1 && !_pause && !mCancel) {
						rfd.write(buffer, 0, length);
						info.completeSize += length;
						if (info.filesize > 0) {
							info.percent = (int) (info.completeSize * 100 / info.filesize);
						}
						info.status = "缓存中...";
						
						String where = "fvid = ?";
                        String[] whereValue = { info.fvid };
                        ContentValues cv = new ContentValues();
                        cv.put("percent", info.percent);
                        cv.put("completeSize", info.completeSize);
                        cv.put("filesize", info.filesize);
                        cv.put("status","缓存中...");
                        DataHandler.update(_context, "download_table", cv, where, whereValue);
                        sendMessage(FILE_DOWNLOAD_UPDATE, info.percent, Integer.valueOf(info.fvid));
					}
					// Pause is tested first, so if both flags are set the listener receives a
					// pause, not a remove.
					if (_pause) {
						sendMessage(FILE_DOWNLOAD_PAUSE, info.fvid);
					} else if (mCancel) {
						sendMessage(FILE_DOWNLOAD_REMOVE, info.fvid);
					} else {
						sendMessage(FILE_DOWNLOAD_COMPLETE, info.fvid);
					}
				} catch (Exception e) {
					// Any failure is reported once; unlike bpDownload, there is no free-space
					// check and no retry.
					sendMessage(FILE_DOWNLOAD_ERROR, info.fvid);
				} finally {
					try {
						if (is != null) {
							is.close();
						}
						rfd.close();
						connection.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		}).start();
	}
	
	/**
	 * 初始下载
	 * @param url
	 */
	public void download(final String url) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Posted before the connection is opened, so the connect listener fires even
					// when the URL turns out to be invalid.
					sendMessage(FILE_DOWNLOAD_CONNECT);
					URL sourceUrl = new URL(url);
					URLConnection conn = sourceUrl.openConnection();
					conn.setConnectTimeout(10000);
					InputStream inputStream = conn.getInputStream();
					String s;
					try {
						s = convertStreamToString(inputStream);
					} finally {
						try {
							inputStream.close();
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
					}
					sendMessage(FILE_DOWNLOAD_COMPLETE, s);
				} catch (Exception e) {
					// The exception object becomes obj; EventHandler converts it with toString().
					sendMessage(FILE_DOWNLOAD_ERROR, e);
				}
			  }
		}).start();
	}
	
	/**
	 * ByteArrayOutputStream.toString() decodes the bytes with the platform default charset.
	 */
	private String convertStreamToString(InputStream is) {
		ByteArrayOutputStream oas = new ByteArrayOutputStream();
		copyStream(is, oas);
		String t = oas.toString();
		try {
			oas.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return t;
	}
	
	/**
	 * A read error ends the copy without being reported, so the caller receives whatever bytes
	 * were copied up to that point.
	 */
	private void copyStream(InputStream is, OutputStream os) {
		try {
			byte[] bytes = new byte[1024];
			int count = 0;
			while ((count = is.read(bytes, 0, 1024)) != -1) {
				os.write(bytes, 0, count);  
			}
		} catch (Exception ex) {
		}
	}
	
	
	/**
	 * All three overloads only enqueue a pooled Message; the listener runs later on the handler's
	 * thread, not on the worker thread.
	 */
	private void sendMessage(int what, Object obj) {
		Message msg = mHandler.obtainMessage(what, obj);
		mHandler.sendMessage(msg);
	}
	
	private void sendMessage(int what) {
		Message msg = mHandler.obtainMessage(what);
		mHandler.sendMessage(msg);
	}
	
	private void sendMessage(int what, int arg1, int arg2) {
		Message msg = mHandler.obtainMessage(what, arg1, arg2);
		mHandler.sendMessage(msg);
	}
	
	
	/**
	 * The handler reads the listener field when each message is handled, so a listener set after a
	 * download has started misses messages already dispatched.
	 */
	public void setOnDownloadConnectListener(OnDownloadConnectListener listener) {
		this.mOnDownloadConnectListener = listener;
	}
	
	public void setOnDownloadUpdateListener(OnDownloadUpdateListener listener) {
		this.mOnDownloadUpdateListener = listener;
	}
	
	public void setOnDownloadCompleteListener(OnDownloadCompleteListener listener) {
		this.mOnDownloadCompleteListener = listener;
	}
	
	public void setOnDownloadErrorListener(OnDownloadErrorListener listener) {
		mOnDownloadErrorListener = listener;
	}
	
	public void setOnDownloadPauseListener(OnDownloadPauseListener listener) {
		mOnDownloadPauseListener = listener;
	}
	
	public void setOnDownloadRemoveListener(OnDownloadRemoveListener listener) {
		mOnDownloadRemoveListener = listener;
	}
}
