/*
 * Runs a download queue for offline videos and PDFs, with the queue kept as rows of
 * "download_table" whose status string decides each row's place. Start commands add an item or
 * remove one. Adding checks storage and duplicates, then inserts a row either in progress
 * ("缓存中...") or waiting ("等待缓存"). A new transfer starts only when no row is in progress, and the
 * running transfer is held in _mp4FileDownloadManager. Completion, error and removal all call
 * downloadNextItem, which restarts or promotes the next row. Network changes pause rows with "暂停 "
 * or put them back in the queue, and each step is broadcast so screens can follow.
 */
package com.android.gikoomlp.phone.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.android.gikoomlp.phone.ActivityOffline;
import com.android.gikoomlp.phone.data.DataHandler;
import com.android.gikoomlp.phone.entity.DownloadItem;
import com.android.gikoomlp.phone.util.Tools;
import com.ralrano.part.ebook.PDFOpenHelper;

import ralrano.core.R;
import ralrano.core.utils.Trace;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.melrodex.ui.viewer.PDFConfig;

public class ServiceOffline extends Service{
	private SharedPreferences mSharedPreferences;
	
	public static final int ready = 0;   //准备缓存
	public static final int downloading = 1;  //正在缓存
	public static final int failed = 2;
	public static final int completed = 3;
	private DownloadManagerAsync _dmAsync;
	
	private int status;
	/**
	 * Time of the last progress broadcast in milliseconds. onCreate seeds it, so update sends
	 * nothing during the first second after the service is created.
	 */
	private long date;
	private boolean isDownloadPdf = false;
	/**
	 * The removal thread sets this flag and downloadNextItem clears it when it finds the queue
	 * empty. It holds until the queue next runs dry, and then suppresses exactly one "all done"
	 * notification.
	 */
	private boolean isDeleteOrCancelDown = false;   //表示当前是否是删除或者暂停了任务
	
private static String ecypt_begin_pdf_fileName ;
private static String ecypt_end_pdf_fileName ;
	
	/**
	 * 设置非pdf文档动画
	 * @param direct
	 * @param activity
	 */
	private static void closeBaseActivity(PDFConfig.Direct direct,Activity activity) {
		
		try {
			if(direct==PDFConfig.Direct.ToPrevious){
				activity.overridePendingTransition(com.galnotec.phone.huawei.R.anim.pdf_slide_left_in, com.galnotec.phone.huawei.R.anim.pdf_slide_right_out);
			} else if (direct == PDFConfig.Direct.ToNext) {
				activity.overridePendingTransition(com.galnotec.phone.huawei.R.anim.pdf_slide_right_in, com.galnotec.phone.huawei.R.anim.pdf_slide_left_out);
			}
			activity.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override 
	public void onCreate() {
		Calendar cal = Calendar.getInstance();
		date = cal.getTimeInMillis();

		// Mode 0 is Context.MODE_PRIVATE. This store supplies the "net2G3G", "wifi" and "ALIVE"
		// flags read below, so it must be set before registBroadcast lets the receiver run.
		mSharedPreferences = getSharedPreferences("setting", 0);
		
		super.onCreate();
		
		registBroadcast();
	}
	
	private void registBroadcast()
	{
		// The receiver is kept in a field so that the same instance can be unregistered later.
		_networkChangeReceiver = new NetworkChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("android.net.wifi.STATE_CHANGE");
		registerReceiver(_networkChangeReceiver, filter);
	}

	
	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
			super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null && intent.getExtras() != null) {
        	Bundle bundle = intent.getExtras();
        	// A service_type of 0 queues a PDF and 1 queues a video; both carry a serialized
        	// DownloadItem. A service_type of 2 carries only the fvid string of an item to delete.
        	// Any other value, or a missing extra (which getInt reads as 0), falls to the PDF
        	// branch only when it equals 0.
        	if(bundle.getInt("service_type") == 0) {
        		DownloadItem downloadItem = (DownloadItem) bundle.getSerializable("service_item");
        		addDownloadingPDF(downloadItem);
        	}else if(bundle.getInt("service_type") == 1) {
        		DownloadItem downloadItem = (DownloadItem) bundle.getSerializable("service_item");
        		addDownloading(downloadItem);
        	}else if(bundle.getInt("service_type") == 2) {
        		String fvid = bundle.getString("service_item");
        		Trace.e("mzw", "the video id == " + fvid);
        		removeDownloading_3gapi(fvid);
        	}
        }
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Cancels whatever transfer is running, whichever item it belongs to, then deletes the fvid's
	 * file and row on a worker thread. After that it broadcasts "remove" and moves the queue on.
	 */
	private void removeDownloading_3gapi(final String fvid) {
		
		if(_mp4FileDownloadManager != null) {
			_mp4FileDownloadManager.cancel();
			 // Clearing the field matters: downloadNextItem treats a non-null manager as a live
			 // transfer and would otherwise leave an in-progress row alone.
			 _mp4FileDownloadManager = null;
		}
		new Thread(new Runnable() {

			public void run() {
				// 删除视频文件
				Tools.delete(Tools.getVideoFile(fvid));
				// 删除数据库中相关条目
				String where = "fvid = ?";
				String[] whereValue = { fvid };
				DataHandler.delete(ServiceOffline.this, "download_table", where, whereValue);
				// 界面删除操作
				Intent intent = new Intent("remove");
				Bundle bundle = new Bundle();
				bundle.putCharSequence("fvid", fvid);
				intent.putExtras(bundle);
				sendBroadcast(intent);
				// downloadNextItem may call Toast.makeText on this worker thread, and Toast needs
				// a Looper on its calling thread.
				Looper.prepare();
				// Set before downloadNextItem so that removing the last queued item does not show
				// the "caching complete" notification.
				isDeleteOrCancelDown = true;
				downloadNextItem(false);
			}
		} ).start();
	}

	/**
	 * The one transfer this service drives; null means nothing is running. Complete, error, cancel
	 * and removal paths reset it to null before moving the queue on.
	 */
	DownloadManagerAsync _mp4FileDownloadManager;
	
	/**
	 * 添加pdf下载条目
	 * @param downloadItem
	 */
	private void addDownloadingPDF(DownloadItem downloadItem) {
		// The row is inserted in both branches. Only the status differs, so a waiting row is
		// picked up later by downloadNextItem through the "等待缓存" status.
		if(judgmentElement(downloadItem)) {
				if(!isHaveDownloading()) { //如果当前没有正在下载的条目，直接插入数据库，设置状态为缓存中，启动下载
					downloadItem.status = "缓存中...";
					DataHandler.insert(ServiceOffline.this, "download_table", Tools.getSqlString(downloadItem));
					startDownloadingpdf(downloadItem);
				} else {	//如果存在正在下载的条目，直接插入数据库，设置状态为等待缓存
					downloadItem.status = "等待缓存";
					DataHandler.insert(ServiceOffline.this, "download_table", Tools.getSqlString(downloadItem));
				}
		}
	}

	private void startDownloadingpdf(DownloadItem downloadItem) {
		isDownloadPdf = true;
		Trace.i("mzw", "startDownloading == " + downloadItem.videoUrl);
		if (downloadItem.videoUrl != null && !"".equals(downloadItem.videoUrl)) {
			// Creates the PDF folder under external storage first, so the target file path below
			// has an existing parent directory.
			File f = new File(Environment.getExternalStorageDirectory(),PDFOpenHelper.PDF_SAVE_PATH);
			if (!f.exists()) {
				f.mkdirs();
			}
			// Target path is external storage plus PDF_SAVE_PATH plus fvid plus ".pdf". For
			// example, fvid "42" is saved as PDF_SAVE_PATH + "42.pdf".
			File file = new File(Environment.getExternalStorageDirectory(), PDFOpenHelper.PDF_SAVE_PATH+downloadItem.fvid + ".pdf");
			_mp4FileDownloadManager = new DownloadManagerAsync(this);
			_mp4FileDownloadManager.bpDownload(downloadItem, file.getAbsolutePath());
			
			_mp4FileDownloadManager
					.setOnDownloadCompleteListener(new DownloadManagerAsync.OnDownloadCompleteListener() {

						public void onDownloadComplete(DownloadManagerAsync view,
								Object o) {
							complete(o.toString());
							Trace.i("mzw", "download pdf success == ");
							}
					});
			
			_mp4FileDownloadManager.setOnDownloadUpdateListener(new DownloadManagerAsync.OnDownloadUpdateListener() {
				
				public void onDownloadUpdate(DownloadManagerAsync viewupdate,int percent,int agument2) {
					Trace.i("mzw", "视频下载进度：：：[" + agument2 + "]" + percent + "%");
					// The listener's third argument is passed as the fvid parameter of update, and
					// percent goes on unchanged.
					update(agument2, percent);
				}
			});
			
			_mp4FileDownloadManager.setOnDownloadErrorListener(new DownloadManagerAsync.OnDownloadErrorListener() {
				
				public void onDownloadError(DownloadManagerAsync viewOnError,String msg) {
					// The error message string is what errorPause receives and uses as the fvid of
					// the row to drop.
					errorPause(msg);
				}
			});
			
			// Broadcasts the item's current status, "缓存中..." when started from addDownloadingPDF,
			// so list screens show it as running.
			changeStatus(downloadItem.fvid, downloadItem.status);
		} else {
			Toast.makeText(ServiceOffline.this,
					R.string.no_video_url, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same flow as addDownloadingPDF, but an immediately started item goes to the video downloader
	 * instead of the PDF one.
	 */
	private void addDownloading(DownloadItem downloadItem) {
			if(judgmentElement(downloadItem)) {
				if(!isHaveDownloading()) { //如果当前没有正在下载的条目，直接插入数据库，设置状态为缓存中，启动下载
					downloadItem.status = "缓存中...";
					DataHandler.insert(ServiceOffline.this, "download_table", Tools.getSqlString(downloadItem));
					startDownloading(downloadItem);
				} else {	//如果存在正在下载的条目，直接插入数据库，设置状态为等待缓存
					downloadItem.status = "等待缓存";
					DataHandler.insert(ServiceOffline.this, "download_table", Tools.getSqlString(downloadItem));
				}
			}
	}
	
	/**
	 * Returns false, after a toast, when there is no SD card, when filesize exceeds the free bytes
	 * reported by readSDCard, or when the fvid already has a file or an active, waiting or paused
	 * row. Success also shows a toast.
	 */
	private boolean judgmentElement(DownloadItem downloadItem)
	{
		boolean isok = true;
		
		if (!Tools.isSDCardExists()) {
			Toast.makeText(ServiceOffline.this, getResources().getString(R.string.serviceoffline_insertsdcard), Toast.LENGTH_SHORT).show();
			isok = false;
		} else {
			Trace.i("filsesize:" + downloadItem.filesize);
			Trace.i("readSdcard:" + Tools.readSDCard("Byte"));
			if (downloadItem.filesize > Tools.readSDCard("Byte")) {
				Toast.makeText(ServiceOffline.this, getResources().getString(R.string.serviceoffline_memoryfailed), Toast.LENGTH_SHORT).show();
				isok = false;
			} else {
				// sqlEscapeString wraps the id in single quotes and doubles any quote inside it,
				// because the selections below are built as literal SQL strings rather than with
				// bound arguments.
				String fvidLiteral = DatabaseUtils.sqlEscapeString(String.valueOf(downloadItem.fvid));
				if (DataHandler.isValueExits(ServiceOffline.this, "fvid"
						+ " = " + fvidLiteral, "download_table")) {
					// The status list covers waiting, three paused forms and in progress,
					// including "暂停 " with its trailing space. A row in any other status without a
					// video file, such as a finished row whose file is gone, is deleted below so
					// the caller's insert does not duplicate it.
					if (Tools.isVideoExist(downloadItem.fvid)
							|| DataHandler.isValueExits(
									ServiceOffline.this,
									"fvid = " + fvidLiteral
											+ " AND status = '等待缓存'",
									"download_table")
							|| DataHandler.isValueExits(
									ServiceOffline.this,
									"fvid = "
											+ fvidLiteral
											+ " AND status = '暂停'",
									"download_table")
							|| DataHandler.isValueExits(
									ServiceOffline.this,
									"fvid = "
											+ fvidLiteral
											+ " AND status = '暂停(空间不足)'",
									"download_table")
							|| DataHandler.isValueExits(
									ServiceOffline.this,
									"fvid = "
											+ fvidLiteral
											+ " AND status = '暂停 '",
									"download_table")
							|| DataHandler.isValueExits(
									ServiceOffline.this,
									"fvid = " + fvidLiteral
											+ " AND status = '缓存中...'",
									"download_table")) {
						Toast.makeText(
								ServiceOffline.this,
								downloadItem.title + getResources().getString(R.string.serviceoffline_exist),
								Toast.LENGTH_SHORT).show();
						isok = false;
					} else {
						String where = "fvid = ?";
						String[] whereValue = { downloadItem.fvid };
						DataHandler.delete(ServiceOffline.this,
								"download_table", where, whereValue);
					}
				}
				if (isok) {
					Toast.makeText(
							ServiceOffline.this,
							downloadItem.title + getResources().getString(R.string.serviceoffline_success),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		return isok;
	}
		
	
	/**
	 * 网络切换后，把因网络暂停的条目恢复为等待缓存并继续下载
	 */
	private void reOpen_forwifiAuto() {
		// Selects only rows paused by the network, which carry the trailing space in "暂停 ". Rows
		// in "暂停" or "暂停(空间不足)" are left alone.
		Cursor cursor = DataHandler.select(ServiceOffline.this,"download_table", new String[] { "id", "fvid", "title", "percent", "readcount", "filesize", "status", "videoUrl", "completeSize", "pic" }, "status='暂停 '", null, null, null, null, null);
		if(cursor != null) {
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				String fvid = cursor.getString(cursor.getColumnIndexOrThrow("fvid"));
				String where = "fvid = ?";
				String[] whereValue = { fvid };
				ContentValues cv = new ContentValues();
				// Rows only move back to waiting here; downloadNextItem then decides whether the
				// network allows a start.
				cv.put("status", "等待缓存");
				DataHandler.update(ServiceOffline.this,
						"download_table", cv,where, whereValue);
				//通知OfflineList页面改变状态
				changeStatus(fvid, "等待缓存");
				cursor.moveToNext();
			}
			cursor.close();
			// This runs only when the select gave a cursor, which the code treats as at least one
			// paused row. When there are none, the queue is not touched.
			downloadNextItem(false);
		}
	}
	
	
	/**
	 * 1.检查status为缓存中的是否存在
	 * 2.若不存在，则检查状态为等待缓存的是否存在
	 * 3.若存在，启动这一条目的下载，同时更改数据库内容以及通知页面进行相应更改
	 * 4.若不存在，则说明缓存完成，执行相应操作
	 * 
	 * 参数为true时不检查网络环境
	 * @param background
	 */
	private void downloadNextItem(boolean background) {
		Trace.i("downloadNextItem");
		//先判断是否处于wifi环境或者允许2g3g环境下
		if (Tools.getAPNType(ServiceOffline.this) != 1
				&& !(Tools.getAPNType(ServiceOffline.this) == 2
						&& !mSharedPreferences.getBoolean("net2G3G", true)) && !background) {
			Trace.i("is in 3g, can't download");
			removeAllDownloading_3gapi();
			return;
		}
		
		// The code treats a null cursor as no matching rows. An in-progress row is checked first,
		// so a waiting row is promoted only when nothing is marked running.
		Cursor cursor = DataHandler.select(ServiceOffline.this, "download_table", new String[] { "id", "fvid", "title", "percent", "readcount", "filesize", "status", "videoUrl", "completeSize", "pic" }, "status='缓存中...'", null, null, null, null, null);
		if(cursor == null) {
			cursor = DataHandler.select(ServiceOffline.this, "download_table", new String[] { "id", "fvid", "title", "percent", "readcount", "filesize", "status", "videoUrl", "completeSize", "pic" }, "status='等待缓存'", null, null, null, null, null);
			if(cursor == null) {
				Trace.i("no waiting item");
				//删除或暂停任务后不提示缓存完成
				if(isDeleteOrCancelDown) {
					isDeleteOrCancelDown = false;
					return;
				}
				notifyCacheComplete();
				return;
			} else {
				Trace.i("has waiting item");
				// Only the first row the cursor is positioned on is promoted. The rest stay
				// waiting until complete or errorPause calls this method again.
				DownloadItem downloadItem = new DownloadItem();
				downloadItem.fvid = cursor.getString(cursor.getColumnIndexOrThrow("fvid"));
				//更改数据库内容
				String where = "fvid = ?";
				String[] whereValue = { downloadItem.fvid };
				ContentValues cv = new ContentValues();
				cv.put("status", "缓存中...");
				// The row is switched to "缓存中..." in the database before the transfer starts, so
				// isHaveDownloading and further add requests already see it as running.
				DataHandler.update(ServiceOffline.this, "download_table", cv, where, whereValue);
				
				downloadItem.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
				downloadItem.percent = cursor.getInt(cursor.getColumnIndexOrThrow("percent"));
				downloadItem.readcount = cursor.getInt(cursor.getColumnIndexOrThrow("readcount"));
				downloadItem.filesize = cursor.getInt(cursor.getColumnIndexOrThrow("filesize"));
				downloadItem.status = "缓存中...";
				downloadItem.videoUrl = cursor.getString(cursor.getColumnIndexOrThrow("videoUrl"));
				downloadItem.completeSize = cursor.getInt(cursor.getColumnIndexOrThrow("completeSize"));
				cursor.close();
				// The pic column is selected but not copied into the item.
				startNext(downloadItem);
			}
		} else {
			Trace.i("an item is downloading");
			// A transfer this service runs is left to go on; only a row left in progress with no
			// transfer, as after a restart or a cancel, is started again.
			if (_mp4FileDownloadManager != null) {
				cursor.close();
				return;
			}
			
			// The status is kept from the row here, which is "缓存中..." given the select above, and
			// it is passed on to changeStatus by the start methods.
			DownloadItem downloadItem = new DownloadItem();
			downloadItem.fvid = cursor.getString(cursor.getColumnIndexOrThrow("fvid"));
			downloadItem.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
			downloadItem.percent = cursor.getInt(cursor.getColumnIndexOrThrow("percent"));
			downloadItem.readcount = cursor.getInt(cursor.getColumnIndexOrThrow("readcount"));
			downloadItem.filesize = cursor.getInt(cursor.getColumnIndexOrThrow("filesize"));
			downloadItem.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			downloadItem.videoUrl = cursor.getString(cursor.getColumnIndexOrThrow("videoUrl"));
			downloadItem.completeSize = cursor.getInt(cursor.getColumnIndexOrThrow("completeSize"));
			cursor.close();
			startNext(downloadItem);
		}
	}
	
	/** A queued row carries no type: video addresses end in "mp4" (getVideo adds ".gkpmp4"), others are PDFs. */
	private void startNext(DownloadItem downloadItem) {
		// A null URL goes to startDownloading, which shows the no-URL toast. A URL such as
		// ".../a.pdf" goes to the PDF path, and ".../a.mp4" goes to the video path.
		if (downloadItem.videoUrl != null && !downloadItem.videoUrl.endsWith("mp4")) {
			startDownloadingpdf(downloadItem);
		} else {
			startDownloading(downloadItem);
		}
	}

	/**
	 * 把正在下载的暂停，等待缓存的设置成暂停
	 * 用于在不是WiFi或者默认不允许3g和2g的情况下缓存
	 */
	public void removeAllDownloading_3gapi()
	{
		// At most the row the cursor is positioned on is handled as the running one. Its transfer
		// is cancelled and the field cleared before the row is marked paused.
		Cursor cursor1 = DataHandler.select(ServiceOffline.this, "download_table", new String[] { "id", "fvid", "title", "percent", "readcount", "filesize", "status", "videoUrl", "completeSize", "pic" }, "status='缓存中...'", null, null, null, null, null);
		if(cursor1 != null) {
			//取消当前的下载
			if(_mp4FileDownloadManager != null) {
				_mp4FileDownloadManager.cancel();
				 _mp4FileDownloadManager = null;
			}
			//取出当前正在下载的视频id
			String flvid = cursor1.getString(cursor1.getColumnIndexOrThrow("fvid"));
			//修改数据库里状态
			String where = "fvid = ?";
			String[] whereValue = { flvid };
			ContentValues cv = new ContentValues();
			// The trailing space marks a pause caused by the network; reOpen_forwifiAuto selects
			// exactly this value when the network comes back.
			cv.put("status", "暂停 ");
			DataHandler.update(ServiceOffline.this, "download_table", cv, where, whereValue);
			//通知OfflineList界面更改状态
			cursor1.close();
			changeStatus(flvid, "暂停 ");
		}
		
		// Every waiting row is paused too, so downloadNextItem cannot start one until
		// reOpen_forwifiAuto turns them back into waiting rows.
		Cursor cursor = DataHandler.select(ServiceOffline.this, "download_table", new String[] { "id", "fvid", "title", "percent", "readcount", "filesize", "status", "videoUrl", "completeSize", "pic" }, "status='等待缓存'", null, null, null, null, null);
		if(cursor != null) {
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				String flvid = cursor.getString(cursor.getColumnIndexOrThrow("fvid"));
				String where = "fvid = ?";
				String[] whereValue = { flvid };
				ContentValues cv = new ContentValues();
				cv.put("status", "暂停 ");
				DataHandler.update(ServiceOffline.this, "download_table", cv, where, whereValue);
				changeStatus(flvid, "暂停 ");
				cursor.moveToNext();
			}
			cursor.close();
		}
	}
	
	/**
	 * 缓存全部完成时发出通知
	 */
	private void notifyCacheComplete() {
		Trace.i("notifyCacheComplete");
		// "ALIVE" defaults to false, so without that preference the notification is always posted.
		// Since caching is fixed to "true", that flag decides alone.
		boolean alive = mSharedPreferences.getBoolean("ALIVE", false);
		Trace.d("alive:" + alive);
		String caching = "true";
		Trace.d("caching:" + caching);
		if (!alive && caching.equals("true")) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(
					android.R.drawable.stat_sys_download_done,
					getString(R.string.activityoffline_notification_complete),
					System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			Intent notificationIntent = new Intent(ServiceOffline.this,
					ActivityOffline.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The app_name resource id serves as both the request code and the notification id.
			// This notification therefore replaces the progress one from updateNotification
			// instead of stacking.
			PendingIntent contentItent = PendingIntent.getActivity(
					ServiceOffline.this, com.galnotec.phone.huawei.R.string.app_name,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(
					ServiceOffline.this,
					getString(com.galnotec.phone.huawei.R.string.activityoffline_notification_title),
					getString(R.string.activityoffline_notification_complete_content),
					contentItent);
			notificationManager.notify(com.galnotec.phone.huawei.R.string.app_name, notification);
		}
	}
	
	/**
	 * 在这个函数中负责开启下载，并且实现更新广播接收和异常通告
	 * @param downloadItem 下载条目
	 */
	private void startDownloading(DownloadItem downloadItem) {
		isDownloadPdf = false;
		Trace.i("startDownloading");
		if (downloadItem.videoUrl != null && !"".equals(downloadItem.videoUrl)) {
			_mp4FileDownloadManager = new DownloadManagerAsync(this);
			// The target path is Tools.getSavePath(fvid) followed by fvid and ".mp4". Unlike the
			// PDF path, no folder is created here.
			_mp4FileDownloadManager.bpDownload(downloadItem, Tools.getSavePath(downloadItem.fvid)+downloadItem.fvid+".mp4");
			
			_mp4FileDownloadManager.setOnDownloadCompleteListener(new DownloadManagerAsync.OnDownloadCompleteListener() {
				
				public void onDownloadComplete(DownloadManagerAsync viewupdate,Object o) {
					
					complete(o.toString());
				}
			});
			_mp4FileDownloadManager.setOnDownloadUpdateListener(new DownloadManagerAsync.OnDownloadUpdateListener() {
				
				public void onDownloadUpdate(DownloadManagerAsync viewupdate,int percent,int agument2) {
					Trace.i("mzw", "视频下载进度：：：["+agument2+"]"+percent+"%");
					update(agument2, percent);
				}
			});
			_mp4FileDownloadManager.setOnDownloadErrorListener(new DownloadManagerAsync.OnDownloadErrorListener() {
				
				public void onDownloadError(DownloadManagerAsync viewOnError,String msg) {
					errorPause(msg);
				}
			});
			// Sends the item's status to the UI: "缓存中..." for a new or promoted item, or the
			// stored status for a restarted in-progress row.
			changeStatus(downloadItem.fvid, downloadItem.status);
		} else {
			Toast.makeText(ServiceOffline.this,
					R.string.no_video_url, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void update(int fvid, int percent) {
		//一秒钟只发一次广播，保持界面更新频率
		Date d1 = new Date();
		long now = d1.getTime();
		// Throttles broadcasts to one per second. If the last send was at 5000 ms, a call at 5600
		// is dropped and a call at 6000 is sent and becomes the new mark. Dropped calls do not
		// queue, so the final percent may never be broadcast.
		if (now - date >= 1000) {
			Calendar cal = Calendar.getInstance();
			date = cal.getTimeInMillis();
			
			Intent intent = new Intent("com.gikoo.update");
			Bundle bundle = new Bundle();
			bundle.putInt("percent", percent);
			bundle.putInt("fvid", fvid);
			intent.putExtras(bundle);
			sendBroadcast(intent);
		}
	}
	
	/**
	 * The string given here is the one the error listener passed on. It is used as the fvid for
	 * the file, the row and the "remove" broadcast.
	 */
	private void errorPause(String fvid) {
		try {
			// The failed item is dropped, so downloadNextItem does not restart it at once.
			_mp4FileDownloadManager = null;
			Tools.delete(Tools.getVideoFile(fvid));
			DataHandler.delete(ServiceOffline.this, "download_table", "fvid = ?", new String[] { fvid });
			Intent intent = new Intent("remove");
			Bundle bundle = new Bundle();
			bundle.putCharSequence("fvid", fvid);
			intent.putExtras(bundle);
			sendBroadcast(intent);
			downloadNextItem(false);
		}catch(Exception e) {
			return;
		}
	}
	
	/**
	 * Listeners of the "changestatus" action receive the fvid and the new status text as
	 * CharSequence extras.
	 */
	private void changeStatus(String fvid, String status) {
		Trace.d("ServiceOffline, change status");
		Intent intent = new Intent("changestatus");
		Bundle bundle = new Bundle();
		bundle.putCharSequence("fvid", fvid);
		bundle.putCharSequence("status", status);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}
	
	private void complete(String fvid) {
		if(isDownloadPdf) {
		}
		Trace.i("ServiceOffline, download complete");
		// The count shown by updateNotification is read on its own thread, so it may include or
		// exclude this item depending on whether the status update below has run yet.
		updateNotification();
		String where = "fvid = ?";
		String[] whereValue = { fvid };
		ContentValues cv = new ContentValues();
		cv.put("status", "缓存完成");
		DataHandler.update(ServiceOffline.this, "download_table", cv, where, whereValue);
		// Cleared before downloadNextItem so that call does not mistake the finished transfer for
		// a live one.
		_mp4FileDownloadManager = null;
		Intent intent = new Intent("complete");
		Bundle bundle = new Bundle();
		bundle.putCharSequence("fvid", fvid);
		intent.putExtras(bundle);
		sendBroadcast(intent);
		// With false, the network check runs again; on a disallowed network the remaining queue is
		// paused instead of continued.
		downloadNextItem(false);
	}
	
	/**
	 * 提示用户此时有一个或者多个视频正在下载
	 * 只有用户没有在使用程序的情况下提醒
	 */
	private void updateNotification() {
		Trace.i("updateNotification");
		boolean alive = mSharedPreferences.getBoolean("ALIVE", false);
		Trace.d("alive:" + alive);
		String caching = "true";
		Trace.d("caching:" + caching);
		// Posting happens on a new thread because getDownloadItemCount runs database queries. Any
		// exception there is swallowed, so a failed post is silent.
		if (!alive && caching.equals("true")) {
			new Thread() {
				public void run() {
					super.run();
		        	try {
		        		int count = getDownloadItemCount();
		        		
		        		// With nothing running or waiting, no notification is posted and an
		        		// earlier one stays as it was.
		        		if(count == 0) {
		        			return;
		        		}
		        		
		        		NotificationManager notificationManager = (NotificationManager) getSystemService(
		        				Context.NOTIFICATION_SERVICE);
		        		// The count is prefixed to the content text. For example, one in-progress
		        		// row and three waiting rows give 4.
		        		String msg = count
								+ getString(R.string.activityoffline_notification_content);
		        		Notification notification = new Notification(
								android.R.drawable.stat_sys_download,
								getString(R.string.activityoffline_notification),
								System.currentTimeMillis());
		        		notification.flags = Notification.FLAG_AUTO_CANCEL;
		        		Intent notificationIntent = new Intent(
								ServiceOffline.this, ActivityOffline.class);
		        		notificationIntent
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        		PendingIntent contentItent = PendingIntent
								.getActivity(ServiceOffline.this, com.galnotec.phone.huawei.R.string.app_name,
										notificationIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
		        		notification
								.setLatestEventInfo(
										ServiceOffline.this,
										getString(com.galnotec.phone.huawei.R.string.activityoffline_notification_title), msg,
										contentItent);
		        		notificationManager.notify(com.galnotec.phone.huawei.R.string.app_name, notification);
		        	} catch (Exception e) { }
		        }
			}.start();
		}
	}
	
	/**
	 * 返回正在下载和列表中等待下载的视频个数
	 * @return
	 */
	private int getDownloadItemCount() {
		// An in-progress row counts as at most one, because isHaveDownloading returns a boolean.
		// Every waiting row is counted separately through getCount.
		int count = 0;
		//首先判断当前有没有正在下载的视频
		if(isHaveDownloading()) {
			count ++;
		} 
		//再加上等待缓存的条目数
		Cursor cursor = DataHandler.select(ServiceOffline.this,
				"download_table", new String[] { "id", "fvid", "title", "percent", "readcount", "filesize", "status", "videoUrl", "completeSize", "pic" }, "status="
						+ "'等待缓存'", null, null, null, null, null);
		if(cursor != null) {
			count += cursor.getCount();
			cursor.close();
		}
		
		Trace.i("download count:" + count);
		
		return count;
	}
	
	/**
	 * 判断当前是否已经有缓存中
	 * @return
	 */
	private boolean isHaveDownloading() {
		// Returns true when the select gives any cursor, which the code treats as at least one
		// in-progress row. The cursor is closed before returning.
		Cursor cursor = DataHandler.select(ServiceOffline.this,
				"download_table", new String[] { "id", "fvid", "title", "percent", "readcount", "filesize", "status", "videoUrl", "completeSize", "pic" }, "status="
						+ "'缓存中...'", null, null, null, null, null);
		if(cursor == null) {
			return false;
		} else {
			cursor.close();
			return true;
		}
	}
	
	
	NetworkChangeReceiver _networkChangeReceiver;
	String address;
	
	/**
	 * Reacts only to connectivity changes: it resumes network-paused rows on type 1 when the
	 * "wifi" preference is on, and pauses all rows on type 2 when "net2G3G" is on.
	 */
	public class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			//网络连接状态改变的时候
			if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
			{
				Trace.i("android.net.conn.CONNECTIVITY_CHANGE");
				//先判断是否要自启动,如果设置不自启动则直接不处理
				if (mSharedPreferences.getBoolean("wifi", true)) {
					if (Tools.getAPNType(ServiceOffline.this) == 1 ) {
						Trace.i("reopen");
						reOpen_forwifiAuto();
					}
				}
				// This test is separate from the one above, so a single broadcast can both resume
				// and pause rows only if getAPNType changes between the calls.
				if (Tools.getAPNType(ServiceOffline.this) == 2
						&& mSharedPreferences.getBoolean("net2G3G", true)) {
					Trace.i("remove");
					removeAllDownloading_3gapi();
				}
			}else if(intent.getAction().equals("android.net.wifi.STATE_CHANGE"))
			{
				//wifi开启和关闭时执行的函数
				Trace.d("android.net.wifi.STATE_CHANGE");
			}
		}
	}


}
