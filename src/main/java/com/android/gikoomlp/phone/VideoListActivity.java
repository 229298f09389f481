/*
 * Lists every .mp4 file found under the Gikoo_Upload folder on external storage and lets the user
 * preview or upload one. onCreate binds an empty list to the adapter and calls refreshList, which
 * scans the folder tree in an AsyncTask and moves the results into the list on the UI thread. A
 * long press opens a dialog that either starts the video player with the file's path or passes the
 * path to FileUploadUtils. uploadCallback turns an upload outcome into a handler message, and the
 * handler shows the matching toast.
 */
package com.android.gikoomlp.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.gikoomlp.phone.adapter.VideoListAdapter;
import com.android.galnotec.phone.util.FileUploadUtils;
import com.android.galnotec.phone.ActivityVideoPlayer;
import com.ralrano.common.GeneralTools;

import ralrano.core.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends Activity {
	/**
	 * Root of the recursive scan, built once when the class loads; the trailing slash is harmless
	 * because File normalises it.
	 */
	private static final String filePath = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/Gikoo_Upload/";
	/**
	 * Static reference to the live instance, set in onCreate and cleared in onDestroy only while
	 * it still points at that same instance.
	 */
	public static Context context = null;
	private ListView listView = null;
	private List<File> listData = null;
	private VideoListAdapter adapter = null;

	/**
	 * Sends the result to the handler instead of showing a toast here, so the toast is raised from
	 * the handler's thread. what is 0 on success and 1 on failure; the URL rides along in obj, but
	 * handleMessage ignores it.
	 */
	public void uploadCallback(boolean isSuccess, String qiniuUrl) {
		if(isSuccess){
			Message msg = new Message();
			msg.what = 0;
			msg.obj = qiniuUrl;
			handler.sendMessage(msg);
		}else{
			Message msg = new Message();
			msg.what = 1;
			msg.obj = qiniuUrl;
			handler.sendMessage(msg);
		}
	}
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the activity.
	 */
	private Handler handler = new Handler() {

				@Override
				public void handleMessage(
						Message msg) {

					switch(msg.what){
					case 0:
						showToast(R.string.upload_success);
						break;
					case 1:
						showToast(R.string.upload_fail);
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
			};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.galnotec.phone.huawei.R.layout.video_list);
		context = this;
		listView = (ListView) findViewById(com.galnotec.phone.huawei.R.id.videoList);
		listData = new ArrayList<File>();
		adapter = new VideoListAdapter(this, listData);
		listView.setAdapter(adapter);
		// Long press is the only way to act on a file. The item is read back through the adapter
		// at the pressed position and captured as final for the dialog's button listeners.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final File videoFile = (File) parent.getItemAtPosition(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						VideoListActivity.this);
				builder.setTitle(R.string.alert_title1);
				builder.setMessage(R.string.video_action_select);
				// Preview puts the absolute path, the fixed play_type "1" and the file name as
				// urlID into the extras, then opens ActivityVideoPlayer.
				builder.setPositiveButton(R.string.preview,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("video_url",
										videoFile.getAbsolutePath());
								bundle.putString("play_type", "1");
								bundle.putString("urlID", videoFile.getName());
								intent.putExtras(bundle);
								intent.setClass(VideoListActivity.this,
										ActivityVideoPlayer.class);
								startActivity(intent);
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(R.string.upload,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The dialog is dismissed before the upload object is created, so
								// it is already closing when the upload begins.
								dialog.dismiss();
								FileUploadUtils uploadUtil = new FileUploadUtils(VideoListActivity.this, videoFile.getAbsolutePath());
								uploadUtil.upload(2, 2);
							}
						});
				// The neutral button only closes the dialog and does nothing else.
				builder.setNeutralButton(
						R.string.alert_no1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				// Returning true consumes the long press, so no ordinary item click is delivered
				// after it.
				return true;
			}
		});
		refreshList();
	}
	@Override
	protected void onResume() {
		super.onResume();
		GeneralTools.updateLanguageConfiguration(this);
	}
	/**
	 * Starts a new task on each call, because an AsyncTask instance can execute only once.
	 */
	public void refreshList() {
		File fileDir = new File(filePath);
		FileSyncThread thread = new FileSyncThread(fileDir);
		thread.execute();
	}

	class FileSyncThread extends AsyncTask<Void, List<File>, List<File>> {
		private File fileDir;

		public FileSyncThread(File fileDir) {
			super();
			this.fileDir = fileDir;
		}

		@Override
		protected List<File> doInBackground(Void... params) {
			List<File> files = getFileList(fileDir);
			return files;
		}

		@Override
		protected void onPostExecute(List<File> result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.v("tbp", "video size:" + result.size());
				if (listData != null) {
					listData.clear();
				}
				listData.addAll(result);
				adapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Depth-first walk: matching files in a folder are added in listFiles order, and each
	 * subfolder's matches are inserted at the point where that subfolder appears.
	 */
	private List<File> getFileList(File file) {
		List<File> files = new ArrayList<File>();
		File[] fs = null;
		try {
			// For a folder that is missing or unreadable, listFiles returns null. The outer catch
			// absorbs the exception from fs.length and returns whatever was gathered.
			fs = file.listFiles();
			for (int i = 0; i < fs.length; i++) {
				Log.v("tbp", "file-" + i + ":" + fs[i].getAbsolutePath());
				Log.v("tbp", "file-" + i + ":" + fs[i].getName());

				// The check is case-sensitive and needs the dot, so "clip.MP4" and "xmp4" are
				// skipped. Only regular files are added; directories are descended into.
				if (fs[i].isFile() && fs[i].getName().endsWith(".mp4")) {
					files.add(fs[i]);
				}
				if (fs[i].isDirectory()) {
					// Keeps the scan going through the remaining siblings if one subfolder throws.
					try {
						files.addAll(getFileList(fs[i]));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return files;
	}

	/**
	 * Takes either a literal String or a string resource id boxed as Integer; any other type shows
	 * nothing.
	 */
	private void showToast(Object msg) {

		if (msg instanceof String) {
			Toast.makeText(this, (String) msg, Toast.LENGTH_SHORT).show();
		}
		if (msg instanceof Integer) {
			Toast.makeText(this, (Integer) msg, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onDestroy() {
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
