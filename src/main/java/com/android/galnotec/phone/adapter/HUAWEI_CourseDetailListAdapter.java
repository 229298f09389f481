/*
 * Adapter that lists a course's sections from a JSONArray, showing each row's play state from its
 * "ratio" value and its download state from a private SharedPreferences file that maps a download
 * URL to a percent (no entry means not downloaded, 100 means finished, anything else is in
 * progress). Tapping the download icon opens a confirm dialog, then goes through startDownload, an
 * optional mobile-network prompt and checkDownload, which first fetches and caches a manlist for
 * PDFs, and ends in downloadFile. downloadFile hands the file to the shared DownloadManager. Its
 * callback writes progress back into the preferences and asks the fragment's registered
 * OnUpdateListener to refresh.
 */
package com.android.galnotec.phone.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikoomlp.phone.util.Tools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.SDCardTools;
import com.ralrano.common.dl.DownloadInfo;
import com.ralrano.common.dl.DownloadManager;
import com.ralrano.common.dl.DownloadService;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnUpdateListener;
import com.ralrano.oem.ui.HUAWEI_CourseListFragment;
import com.ralrano.part.ebook.PDFOpenHelper;
import com.ralrano.part.ebook.PDFParams;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import ralrano.core.R;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.conceal.ConcealListener;
import ralrano.core.conceal.ConcealUtil;

import java.io.File;
import java.util.List;

import org.melrodex.ui.viewer.PDFConfig;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({"UseSparseArrays","UseValueOf"})
public class HUAWEI_CourseDetailListAdapter extends BaseAdapter {
	private static final String TAG = HUAWEI_CourseDetailListAdapter.class.getSimpleName();
	private LayoutInflater inflater;
	private Context mContext;
	private JSONArray mDataArray;
	// Row index drawn in the "playing" style; -1 means no row is highlighted.
	private int mCurPosition = -1;
	private DownloadManager mDownloadManager;
	// Wait dialog shown while a PDF manlist request runs; cancelling it cancels the pending
	// request in mRequestHelper.
	private MPSWaitDialog mDialog;
	// Download progress by download URL, 0 to 100, read by getView and both click handlers and
	// written by the download callbacks and dialogs.
	private SharedPreferences mDownloadPrefs;
	private VolleyRequestHelper mRequestHelper;

	public HUAWEI_CourseDetailListAdapter(Context ctx){
		mContext = ctx;
		inflater = LayoutInflater.from(mContext);

		mDownloadManager=DownloadService.getDownloadManager(mContext);
		mRequestHelper = new VolleyRequestHelper(mContext, TAG);
		mDialog = new MPSWaitDialog(mContext, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				// 取消请求操作
				mRequestHelper.cancelRequest();
			}
		});

		mDownloadPrefs = mContext.getSharedPreferences("download_list",
				Context.MODE_PRIVATE);
		// Rebuilds the preferences from the download manager before any row is drawn, so the rows
		// match the downloads the manager knows about.
		loadOldDownloadInfo();
	}

	private void loadOldDownloadInfo() {
		List<DownloadInfo> allDownList = mDownloadManager.getDownloadInfoList();
		if(allDownList!=null && allDownList.size() > 0) {
			SharedPreferences.Editor editor = mDownloadPrefs.edit();
			// Clearing first drops entries for downloads the manager no longer holds. When the
			// manager's list is null or empty, this branch is skipped and older entries stay.
			editor.clear();
			int percent;
			for (DownloadInfo download : allDownList) {
				if (download.getFileLength() != 0) {
					// The percent is the downloaded amount over the file length, e.g. 512 of 2048
					// gives 25. A zero length stores 0, so the row shows "0%" rather than the
					// download icon.
					percent = (int) (download.getProgress() * 100 / download.getFileLength());
				} else {
					percent = 0;
				}
				editor.putInt(download.getDownloadUrl(), percent);
			}
			editor.commit();
		}
	}

	public void setDataArray(JSONArray array){
		mDataArray = array;
	}
	// Only stores the index; the caller has to refresh the list for the highlight to move.
	public void setPlay(int pos){
		mCurPosition = pos;
	}

	@Override
	public int getCount() {
		// With no array set the list is empty, so getView is only called once setDataArray has
		// supplied data.
		return mDataArray != null ? mDataArray.length() : 0;
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject yields null for an index out of range or an element that is not an object.
		return mDataArray == null ? null : mDataArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CourseViewHolder viewHolder ;
		JSONObject data = mDataArray.optJSONObject(position);
		JSONObject resource = data.optJSONObject("section");
		// Rows are recycled, so every branch below sets the icon, colours, texts, visibilities and
		// listeners again rather than relying on the recycled view's state.
		if(convertView == null){
			viewHolder = new CourseViewHolder();
			convertView = inflater.inflate(com.galnotec.phone.huawei.R.layout.huawei_course_detail_frame_list_item, null);
			viewHolder.chapterIndex = (TextView) convertView.findViewById(com.galnotec.phone.huawei.R.id.course_head);
			viewHolder.courseName = (TextView) convertView.findViewById(com.galnotec.phone.huawei.R.id.course_title);
			viewHolder.playImg = (ImageView) convertView.findViewById(com.galnotec.phone.huawei.R.id.if_played);
			viewHolder.downloadBtn = (ImageView) convertView.findViewById(com.galnotec.phone.huawei.R.id.download_btn);
			viewHolder.downloadTxt = (TextView) convertView.findViewById(com.galnotec.phone.huawei.R.id.download_text);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (CourseViewHolder) convertView.getTag();
		}

		//设置播放模式
		if(mCurPosition == position && mCurPosition>-1){
			viewHolder.playImg.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.ic_v4_huawei_course_progress_playing);
			viewHolder.chapterIndex.setTextColor(mContext.getResources().getColor(com.galnotec.phone.huawei.R.color.huawei_course_text_color_selected));
			viewHolder.courseName.setTextColor(mContext.getResources().getColor(com.galnotec.phone.huawei.R.color.huawei_course_text_color_selected));
		}else if(data.optInt("ratio") > 0 && data.optInt("ratio") < 95){
			viewHolder.playImg.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.ic_v4_huawei_course_progress_played);
			viewHolder.chapterIndex.setTextColor(mContext.getResources().getColor(com.galnotec.phone.huawei.R.color.huawei_course_text_color_normal));
			viewHolder.courseName.setTextColor(mContext.getResources().getColor(com.galnotec.phone.huawei.R.color.huawei_course_text_color_normal));
		}else if(data.optInt("ratio") >= 95){
			viewHolder.playImg.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.ic_v4_huawei_course_progress_complete);
			viewHolder.chapterIndex.setTextColor(mContext.getResources().getColor(com.galnotec.phone.huawei.R.color.huawei_course_text_color_passed));
			viewHolder.courseName.setTextColor(mContext.getResources().getColor(com.galnotec.phone.huawei.R.color.huawei_course_text_color_passed));
		}else{
			viewHolder.playImg.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.ic_v4_huawei_course_progress_unplay);
			viewHolder.chapterIndex.setTextColor(mContext.getResources().getColor(com.galnotec.phone.huawei.R.color.huawei_course_text_color_normal));
			viewHolder.courseName.setTextColor(mContext.getResources().getColor(com.galnotec.phone.huawei.R.color.huawei_course_text_color_normal));
		}

		// media_type 5 on the item itself marks a work row. It gets fixed labels and no download
		// controls, and the "section" object is not read for it.
		if(data.optInt("media_type")==5){
			viewHolder.chapterIndex.setText(R.string.course_detail_work);
			viewHolder.courseName.setText(R.string.course_detail_class_work);
			viewHolder.downloadBtn.setVisibility(View.INVISIBLE);
			viewHolder.downloadTxt.setVisibility(View.GONE);
		}else {
			// Type, URL and title come from the nested section and the id from the item. The click
			// listeners below capture them as finals.
			final int type = resource.optInt("media_type");
			final String url = resource.optString("url");
			final String fvid = data.optString("id");
			final String ratioId = data.optString("id");
			final String title = resource.optString("title");
			String chapterIndex = mContext.getResources().getString(R.string.course_detail_chapter);
			// Positions are zero-based, so row 0 is labelled as chapter 1.
			viewHolder.chapterIndex.setText(String.format(chapterIndex, (position + 1)));
			viewHolder.courseName.setText(title);

			// Type 7 never shows download controls. Other types not accepted by isMediaType or
			// isPDF also hide them, in the else branch below.
			if(type == 7){
				viewHolder.downloadBtn.setVisibility(View.GONE);
				viewHolder.downloadTxt.setVisibility(View.GONE);
			}else if(GeneralTools.isMediaType(type) || GeneralTools.isPDF(type)){
				String downloadUrl;
				if (GeneralTools.isNeedConvert(type)) {
					// This preference key is built the same way in both click handlers. All three
					// must agree, or the lookups miss the entry written by downloadFile.
					downloadUrl = url + ".gkpmp4";
				} else {
					downloadUrl = url;
				}
				//有下载进度
				int percent = mDownloadPrefs.getInt(downloadUrl, -1);
				if(percent == -1){
					viewHolder.downloadBtn.setVisibility(View.VISIBLE);
					viewHolder.downloadTxt.setVisibility(View.GONE);
					viewHolder.downloadBtn.setImageResource(com.galnotec.phone.huawei.R.drawable.icon_download);
				} else if(percent == 100){
					viewHolder.downloadBtn.setVisibility(View.VISIBLE);
					viewHolder.downloadTxt.setVisibility(View.GONE);
					viewHolder.downloadBtn.setImageResource(com.galnotec.phone.huawei.R.drawable.course_detail_delete);
				} else {
					viewHolder.downloadBtn.setVisibility(View.GONE);
					viewHolder.downloadTxt.setVisibility(View.VISIBLE);
					viewHolder.downloadTxt.setText(percent + "%");
				}
			}else{
				viewHolder.downloadBtn.setVisibility(View.GONE);
				viewHolder.downloadTxt.setVisibility(View.GONE);
			}
			// The listener is attached even when the button is hidden, and is replaced on every
			// bind so a recycled view acts on its current row.
			viewHolder.downloadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!SDCardTools.isSDCardAvailable()){
						GeneralTools.showToast(mContext, R.string.sdcard_disable);
					} else {
						String savedUrl;
						if(GeneralTools.isNeedConvert(type)){
							savedUrl = url + ".gkpmp4";
						}else{
							savedUrl=url;
						}
						// The percent is read again at click time because progress may have
						// changed since the row was drawn. 100 offers deletion, 0–99 offers
						// cancelling, and no entry starts the confirm-then-download flow.
						int percent = mDownloadPrefs.getInt(savedUrl, -1);
						if (percent != -1) {
							if(percent == 100){
								showDeleteDialog(savedUrl);
							} else {
								showWornDialog(savedUrl);
							}
						} else {
							try {
								MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
								builder.setMessage(R.string.download_tips);
								// Final copy so the anonymous dialog listener can capture the key.
								final String savedUrl2 = savedUrl;
								builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
									@Override
									public void onPositiveClick(Dialog dialog) {
										dialog.dismiss();
										startDownload(type, fvid, savedUrl2, title, ratioId);
									}
								});
								builder.setOnNegativeClickListener(R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
									@Override
									public void onNegativeClick(Dialog dialog) {
										dialog.dismiss();
									}
								});
								builder.create().show();
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}
				}
			});

			// The percent text is only visible during a download. With no entry the tap does
			// nothing.
			viewHolder.downloadTxt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String savedUrl;
					if (GeneralTools.isNeedConvert(type)) {
						savedUrl = url + ".gkpmp4";
					} else {
						savedUrl = url;
					}
					int percent = mDownloadPrefs.getInt(savedUrl, -1);
					if (percent != -1) {
						if (percent == 100) {
							showDeleteDialog(savedUrl);
						} else {
							showWornDialog(savedUrl);
						}
					}
				}
			});
		}
		return convertView;
	}

	private void startDownload(int type, String fvid, String url, String title, String uuid) {
		// When Tools.getAPNType returns 2 the user must confirm the netStatus prompt before
		// checkDownload runs. Any other value skips the prompt.
		if(Tools.getAPNType(mContext) == 2){
			showMobileDialog(type, title, fvid, url);
		}else{
			checkDownload(type, title, fvid, url);
		}
	}

	// Returns true only when the SD card is available, the network is connected and the URL has no
	// preferences entry. Each failing case shows its own message and returns false, so an already
	// queued or finished URL is never added twice.
	private boolean judgmentElement(String title ,String url){
		boolean isTrue = false;
		if (!SDCardTools.isSDCardAvailable()){
			Toast.makeText(mContext, mContext.getResources().getString(R.string
					.serviceoffline_memoryfailed), Toast.LENGTH_SHORT).show();
		} else if(!GeneralTools.isNetworkConnected()){
			PDFOpenHelper.showDialog(mContext, R.string.common_network_disable);
		} else {
			int percent = mDownloadPrefs.getInt(url, -1);
			if (percent != -1) {
				Toast.makeText(mContext, title + mContext.getResources().getString(R.string
						.serviceoffline_exist), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, title + mContext.getResources().getString(R.string
						.serviceoffline_success), Toast.LENGTH_SHORT).show();
				isTrue = true;
			}
		}
		return isTrue;
	}


	// Positive button cancels an unfinished download by removing it from the manager and its
	// progress entry, then redraws this adapter. The negative button leaves it running.
	protected void showWornDialog(final String url) {
		final MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
		builder.setTitle(R.string.alert_title);
		builder.setMessage(mContext.getResources().getString(R.string.delete_worn));
		builder.setOnPositiveClickListener(R.string.video_delete, new MPSAlertInterface.PositiveClickListener() {

			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				Log.w("cancel download : ", url);
				mDownloadManager.removeByUrl(url);
				mDownloadPrefs.edit().remove(url).commit();
				notifyDataSetChanged();
			}
		});
		builder.setOnNegativeClickListener(R.string.video_continu, new MPSAlertInterface.NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// Removes a finished download and its entry. Unlike showWornDialog, the refresh goes through
	// the fragment's listener instead of notifyDataSetChanged.
	protected void showDeleteDialog(final String url) {
		final MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
		builder.setTitle(R.string.alert_title);
		builder.setMessage(mContext.getResources().getString(R.string.activityoffline_delete));
		builder.setOnPositiveClickListener(R.string.confirm, new MPSAlertInterface.PositiveClickListener() {

			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				Log.v("Delete", url);
				mDownloadManager.removeByUrl(url);
				mDownloadPrefs.edit().remove(url).commit();
				// The listener comes from a static holder on the fragment and may be unset, hence
				// the null check.
				OnUpdateListener listener = (OnUpdateListener) HUAWEI_CourseListFragment.listeners.getListener();
				if (listener != null) {
					listener.onUpdate();
				}
			}
		});
		builder.setOnNegativeClickListener(R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showMobileDialog(final int type, final String title, final String fvid, final String url){
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
		builder.setTitle(R.string.updateTip);
		builder.setMessage(mContext.getResources().getString(R.string.netStatus));
		builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				checkDownload(type, title, fvid, url);
			}
		});
		builder.setOnNegativeClickListener(R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void checkDownload(final int type, final String title, final String fvid, final String url){
		// A PDF download needs the manlist content stored for its id. A cached copy lets the
		// download start at once; otherwise it is fetched first.
		if(GeneralTools.isPDF(type)){//PDF需要专门处理
			String content = PDFOpenHelper.getManlistContent(mContext, fvid);
			if(!GeneralTools.isEmpty(content)){//之前已经下载有了，可以直接下载
				downloadFile(type, title, fvid, url);
			} else {//文件不存在，需要先检查是否存在
				mDialog.show();
				Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mDialog.dismiss();
						if (response != null) {//下载成功
							PDFOpenHelper.saveManlistContent(mContext, fvid, response.toString());
							downloadFile(type, title, fvid, url);
							Log.i(TAG, fvid + " PDF ManList加载成功 " + response.toString());
						}else{
							Toast.makeText(mContext, R.string.invalid_url, Toast.LENGTH_SHORT).show();
						}
					}
				};
				Response.ErrorListener errorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mDialog.dismiss();
						if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
							GeneralTools.loginWhenTokenExpired(mContext);
						}else {
							Toast.makeText(mContext, R.string.invalid_url, Toast.LENGTH_SHORT).show();
						}
					}
				};
				// GET with a 180 * 1000 = 180000 ms timeout. A non-null response is cached under
				// fvid before the file download starts, and a 401 error sends the user to log in
				// again.
				mRequestHelper.getJSONObject4Get(url + ".manlist?v=2014", 180 * 1000, false, listener, errorListener);
			}
		} else {
			downloadFile(type, title, fvid, url);//可以直接进行下载
		}
	}

	private void downloadFile(final int type, final String title, final String fvid, final String downloadUrl) {
		Log.v("Download ", downloadUrl);
		// judgmentElement also shows the "download started" message, so reaching the body below
		// means the user has been told the download began.
		if(judgmentElement(title ,downloadUrl)){
			try {
				final File downFile;
				if (GeneralTools.isPDF(type)) {
					// The local path comes from the encoded URL: PDFs get a ".pdf" name in the PDF
					// directory and media go to Tools.getFilePath. Any other type returns without
					// downloading.
					downFile = new File(GeneralTools.getPdfFilePath(GeneralTools.encodeUrlName(downloadUrl) + ".pdf"));
				} else if(GeneralTools.isMediaType(type)){
					downFile = new File(Tools.getFilePath(GeneralTools.encodeUrlName(downloadUrl)));
				}else{
					return;
				}

				RequestCallBack<File> fileCallBack = new RequestCallBack<File>() {
					@Override
					public void onFailure(HttpException ex, String message) {

						if (GeneralTools.isPDF(type)) {
							// The cached manlist is dropped for a failed PDF so the next attempt
							// fetches it again. The manager entry and preference are removed so
							// the row shows the download icon again.
							PDFOpenHelper.removeSavedManlistContent(mContext, fvid);
						}
						mDownloadManager.removeByUrl(downloadUrl);
						mDownloadPrefs.edit().remove(downloadUrl).commit();
						Log.e("DownloadManager", "download failed url[" + downloadUrl
								+ "]", ex);
						OnUpdateListener listener =  (OnUpdateListener)HUAWEI_CourseListFragment.listeners.getListener();
						if(listener != null){
							listener.onUpdate();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<File> resInfo) {
						Log.i("DownloadManager",
								"download onSuccess url[" + downloadUrl + "]");
						// Marking 100 before encryption lets the row show the delete icon as soon
						// as the file is on disk. For PDFs the downloaded file is then handed to
						// ConcealUtil.
						mDownloadPrefs.edit().putInt(downloadUrl, 100).commit();
						if (GeneralTools.isPDF(type)) {
							PDFParams params = new PDFParams(null, fvid, -1, true, false);
							ConcealListener encryptListener = new EncryptListener(mContext, params, false, null, PDFConfig.Direct.None);
							ConcealUtil util = new ConcealUtil(mContext, encryptListener);
							util.encryptFile(downFile);
						}
						OnUpdateListener listener = (OnUpdateListener) HUAWEI_CourseListFragment.listeners.getListener();
						if (listener != null) {
							listener.onUpdate();
						}
					}

					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {
						super.onLoading(total, current, isUploading);
						// Computed in long before narrowing, e.g. 3,000,000 of 12,000,000 bytes
						// gives 25. Each call writes the preference and notifies the listener.
						int percent = (int) (current * 100 / total);
						Log.i("DownloadManager", "download onLoading percent:"
								+ percent + "" + "|url[" + downloadUrl + "]");
						mDownloadPrefs.edit().putInt(downloadUrl, percent).commit();
						OnUpdateListener listener = (OnUpdateListener) HUAWEI_CourseListFragment.listeners.getListener();
						if(listener != null){
							listener.onUpdate();
						}
					}
				};

				// setRate(2000) on the xUtils callback paces onLoading. Each onLoading call
				// commits a preference write and notifies the listener.
				fileCallBack.setRate(2000);
				mDownloadManager.addNewDownload(downloadUrl, title, downFile.getAbsolutePath(),
						true, false, fileCallBack);
				// Writing 0 right after queueing makes the row show "0%" at once and makes
				// judgmentElement treat the URL as existing. If addNewDownload throws, this line
				// is skipped and the row stays downloadable.
				mDownloadPrefs.edit().putInt(downloadUrl, 0).commit();
				notifyDataSetChanged();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	// Caches the row's views in the row's tag so getView avoids repeated findViewById calls.
	class CourseViewHolder{
		TextView chapterIndex;
		TextView courseName;
		ImageView playImg;
		ImageView downloadBtn;
		TextView downloadTxt;
	}

	// Given to ConcealUtil by the download success callback. It holds the context, the PDF
	// parameters built from fvid, and the close and direction options passed there.
	static class EncryptListener implements ConcealListener{
		private Context context;
		private PDFParams params;
		private boolean closeBaseContext;
		private Activity shouldCloseActicity;
		private PDFConfig.Direct direct;
		public EncryptListener(Context context, PDFParams params, boolean closeBaseContext, Activity shouldCloseActicity, PDFConfig.Direct direct){
			this.context = context;
			this.params = params;
			this.closeBaseContext = closeBaseContext;
			this.shouldCloseActicity = shouldCloseActicity;
			this.direct = direct;
		}
		@Override
		public void onStart() {

		}

		@Override
		public void onError() {

		}

		@Override
		public void onCompleted(File cipherFile) {
		}
	}
}
