/*
 * Rows come from two sources: QueryTask reloads all of download_table into mItems on each
 * onResume, and DownloadReceiver, registered only between onResume and onPause, edits the matching
 * DownloadItem in place. Both then call notifyDataSetChanged, and OfflineAdapter reads mItems
 * directly, so mItems is only changed on the main thread. A row tap goes to play(), and the delete
 * icon opens a confirmation whose positive button sends service_type 2 with the fvid to
 * ServiceOffline.
 */
package com.android.gikoomlp.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.galnotec.phone.ActivityVideoPlayer;
import com.android.gikoomlp.phone.data.DataHandler;
import com.android.gikoomlp.phone.entity.DownloadItem;
import com.android.gikoomlp.phone.service.ServiceOffline;
import com.android.gikoomlp.phone.util.Tools;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline downloads: every row of download_table with its state and progress, kept current
 * from ServiceOffline's broadcasts. A finished video plays from the local file; the delete icon
 * asks ServiceOffline to remove the item and its file. While this screen is shown, the "ALIVE"
 * setting keeps the service from posting download notifications.
 */
public class ActivityOffline extends Activity {

	/**
	 * The columns created for download_table; QueryTask looks each one up by name, so the order
	 * here does not matter.
	 */
	private static final String[] COLUMNS = { "id", "fvid", "title", "percent", "readcount",
			"filesize", "status", "videoUrl", "completeSize", "pic" };

	private ListView mListView;
	private TextView mEmptyView;
	/**
	 * Shared by the adapter, the row click listener and the receiver; it is cleared and refilled,
	 * never replaced.
	 */
	private List<DownloadItem> mItems = new ArrayList<DownloadItem>();
	private OfflineAdapter mAdapter;
	private DownloadReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);
		findViewById(R.id.offline_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.offline_list);
		mEmptyView = (TextView) findViewById(R.id.offline_empty);
		mListView.setEmptyView(mEmptyView);
		mAdapter = new OfflineAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter shows mItems in order, so the clicked position indexes it directly.
				play(mItems.get(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// commit() writes the flag before the receiver is registered; onPause sets it back to
		// false.
		getSharedPreferences("setting", 0).edit().putBoolean("ALIVE", true).commit();
		mReceiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gikoo.update");
		filter.addAction("complete");
		filter.addAction("remove");
		filter.addAction("changestatus");
		registerReceiver(mReceiver, filter);
		// Reloading on each resume picks up changes made while paused, when no broadcasts were
		// received.
		new QueryTask().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		getSharedPreferences("setting", 0).edit().putBoolean("ALIVE", false).commit();
		// Pairs with the registration in onResume, which builds a new receiver every time.
		unregisterReceiver(mReceiver);
	}

	/**
	 * Plays a finished video from its local file; other rows only say that nothing is cached yet.
	 */
	private void play(DownloadItem item) {
		String path = Tools.getSavePath(item.fvid) + item.fvid + ".mp4";
		// Only a status equal to the one the "complete" broadcast sets is playable; any other
		// status gets the pleasecache toast, and a finished row whose file is gone gets
		// filenoexist.
		if (!"缓存完成".equals(item.status)) {
			Toast.makeText(this, ralrano.core.R.string.pleasecache, Toast.LENGTH_SHORT).show();
		} else if (!Tools.isFileExist(path)) {
			Toast.makeText(this, ralrano.core.R.string.filenoexist, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, ActivityVideoPlayer.class);
			Bundle bundle = new Bundle();
			bundle.putString("video_url", path);
			bundle.putString("play_type", "1");
			bundle.putString("urlID", item.fvid);
			bundle.putString("big_cover", item.pic);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	private void showDeleteDialog(final String fvid) {
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.alert_title);
		builder.setMessage(getResources().getString(ralrano.core.R.string.activityoffline_delete));
		builder.setOnPositiveClickListener(ralrano.core.R.string.confirm, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				Intent intent = new Intent(ActivityOffline.this, ServiceOffline.class);
				Bundle bundle = new Bundle();
				// Type 2 with the fvid asks the service to remove the item; the row only leaves
				// the list when the service broadcasts "remove".
				bundle.putInt("service_type", 2);
				bundle.putString("service_item", fvid);
				intent.putExtras(bundle);
				startService(intent);
			}
		});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Linear search by fvid; a null fvid or no match gives null, so broadcasts for rows not loaded
	 * are ignored.
	 */
	private DownloadItem find(String fvid) {
		if (fvid != null) {
			for (DownloadItem item : mItems) {
				if (fvid.equals(item.fvid)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Reads every row of download_table off the main thread.
	 */
	class QueryTask extends AsyncTask<Void, Void, List<DownloadItem>> {
		@Override
		protected List<DownloadItem> doInBackground(Void... params) {
			List<DownloadItem> items = new ArrayList<DownloadItem>();
			// Ordered by the AUTOINCREMENT id, so items are listed in the order they were added.
			Cursor cursor = DataHandler.select(ActivityOffline.this, "download_table", COLUMNS,
					null, null, null, null, "id", null);
			if (cursor != null) {
				// The do-while reads the current row before moving, so it relies on the cursor
				// being on its first row when returned.
				do {
					DownloadItem item = new DownloadItem();
					item.fvid = cursor.getString(cursor.getColumnIndex("fvid"));
					item.title = cursor.getString(cursor.getColumnIndex("title"));
					item.percent = cursor.getInt(cursor.getColumnIndex("percent"));
					item.readcount = cursor.getInt(cursor.getColumnIndex("readcount"));
					item.filesize = cursor.getLong(cursor.getColumnIndex("filesize"));
					item.status = cursor.getString(cursor.getColumnIndex("status"));
					item.videoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
					item.completeSize = cursor.getLong(cursor.getColumnIndex("completeSize"));
					item.pic = cursor.getString(cursor.getColumnIndex("pic"));
					items.add(item);
				} while (cursor.moveToNext());
				cursor.close();
			}
			return items;
		}

		@Override
		protected void onPostExecute(List<DownloadItem> result) {
			// onPostExecute runs on the main thread, where the list is swapped in and the adapter
			// told in the same step.
			mItems.clear();
			mItems.addAll(result);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Follows ServiceOffline: progress ("com.gikoo.update", int fvid and percent), a finished
	 * item ("complete"), a removed one ("remove") and a new state ("changestatus").
	 */
	class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			String action = intent.getAction();
			if ("com.gikoo.update".equals(action)) {
				// Progress broadcasts carry fvid as an int, so it is turned into text to match;
				// the row is also set to the in-progress status.
				DownloadItem item = find(String.valueOf(bundle.getInt("fvid")));
				if (item != null) {
					item.percent = bundle.getInt("percent");
					item.status = "缓存中...";
				}
			} else if ("complete".equals(action)) {
				DownloadItem item = find(String.valueOf(bundle.getCharSequence("fvid")));
				if (item != null) {
					item.percent = 100;
					item.status = "缓存完成";
				}
			} else if ("remove".equals(action)) {
				// A failed download is announced under "service_item" instead of "fvid".
				CharSequence fvid = bundle.getCharSequence("fvid");
				if (fvid == null) {
					fvid = bundle.getCharSequence("service_item");
				}
				DownloadItem item = find(fvid == null ? null : fvid.toString());
				if (item != null) {
					mItems.remove(item);
				}
			} else if ("changestatus".equals(action)) {
				DownloadItem item = find(String.valueOf(bundle.getCharSequence("fvid")));
				CharSequence status = bundle.getCharSequence("status");
				if (item != null && status != null) {
					item.status = status.toString();
				}
			}
			// Called after every broadcast, even when no row matched.
			mAdapter.notifyDataSetChanged();
		}
	}

	class OfflineAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityOffline.this).inflate(R.layout.activity_offline_item, null);
				holder = new ViewHolder();
				holder.pic = (ImageView) convertView.findViewById(R.id.offline_item_pic);
				holder.title = (TextView) convertView.findViewById(R.id.offline_item_title);
				holder.status = (TextView) convertView.findViewById(R.id.offline_item_status);
				holder.size = (TextView) convertView.findViewById(R.id.offline_item_size);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.offline_item_progress);
				holder.delete = (ImageView) convertView.findViewById(R.id.offline_item_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DownloadItem item = mItems.get(position);
			holder.title.setText(item.title);
			holder.status.setText(item.status);
			// A size of 0 shows nothing instead of a formatted zero.
			holder.size.setText(item.filesize > 0 ? GeneralTools.getFormatFileSize(item.filesize) : "");
			holder.progress.setProgress(item.percent);
			if (!GeneralTools.isEmpty(item.pic)) {
				MPSImageLoader.showHttpImage(item.pic, holder.pic);
			} else {
				holder.pic.setImageResource(R.drawable.course_detail_defaut);
			}
			// Set on every bind because a recycled row view would otherwise keep a listener
			// holding another item's fvid.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteDialog(item.fvid);
				}
			});
			return convertView;
		}
	}

	/**
	 * Child views cached in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView pic;
		TextView title;
		TextView status;
		TextView size;
		ProgressBar progress;
		ImageView delete;
	}
}
