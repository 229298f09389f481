/*
 * Binds a course's JSON item list to list rows and lets the user cache, remove or delete each
 * item's video or PDF for offline use. Rows whose media_type is 5 get fixed labels and no download
 * control. Every other row gets a chapter label from a position map built in the constructor and
 * rebuilt by setData, a progress icon from its ratio, and a download button or percent text taken
 * from the shared DownloadItem list. A tap on a row with no DownloadItem asks for confirmation,
 * then startDownload sends section type 1 to getPdf, which downloads through the static
 * DownloadManager, writes download_table and broadcasts progress, and sends other types to
 * getVideo, which hands the item to ServiceOffline. When Tools.getAPNType returns 2, both paths
 * first ask through showDialog_cache, and taps on items already caching or complete open dialogs
 * that ask ServiceOffline to remove them.
 */
package com.android.gikoomlp.phone.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikoomlp.phone.data.DataHandler;
import com.android.gikoomlp.phone.entity.DownloadItem;
import com.android.gikoomlp.phone.service.ServiceOffline;
import com.android.gikoomlp.phone.util.Tools;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.SDCardTools;
import com.ralrano.common.dl.DownloadManager;
import com.ralrano.common.dl.DownloadService;
import com.ralrano.oem.AppConfig;
import com.ralrano.part.ebook.PDFOpenHelper;
import com.ralrano.part.ebook.PDFParams;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.conceal.ConcealListener;
import ralrano.core.conceal.ConcealUtil;
import ralrano.core.utils.Trace;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.melrodex.ui.viewer.PDFConfig;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "UseSparseArrays", "UseValueOf" })
public class CourseDetailFrameAdapter extends BaseAdapter {
	private Context context;
	private JSONArray array;
	private LayoutInflater inflater;
	// Static, so every adapter instance shares one manager; getPdf fetches it from DownloadService
	// just before each PDF download, so it holds nothing until the first one.
	private static DownloadManager mDownloadManager;
	// Row position to chapter label, with keys only for rows whose media_type is not 5; getView
	// reads it for those rows alone.
	private Map<Integer, String> map;
	// Running chapter count used while the map is built; setData resets it to 0 before rebuilding,
	// or the numbering would continue from the previous list.
	private int index = 0;
	private Handler handler;
	// The caller's list is kept by reference; getView and the click handlers scan it by fvid each
	// time to find an item's status and percent.
	private ArrayList<DownloadItem> arrayList;
	protected Animation animation;
	// Holds a row's child views in the row's tag so a recycled row skips the findViewById calls.
	class MyViewHolder {
		ImageView ifPlay;
		TextView headIndex;
		TextView itemTitle;
		ImageView downloadBtn;
		TextView downloadTxt;
	}
	// Position of the row shown as playing; -1 means none.
	private int mCurPosition = -1;

	public CourseDetailFrameAdapter(Context context,JSONArray data,ArrayList<DownloadItem> _arrayList,Handler _handler) {
		this.map = new HashMap<Integer, String>();
		this.inflater = LayoutInflater.from(context);
		this.array = data;
		this.handler = _handler;
		this.context = context;
		this.arrayList = _arrayList;
		animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
		// Example: media_types 1, 5, 2 give keys 0 and 2, formatted with 1 and 2, and no key for
		// position 1. Each element must be a JSON object, since optJSONObject gives null otherwise
		// and the optInt call would then throw.
		for (int i = 0; i < array.length(); i++) {				
			if(array.optJSONObject(i).optInt("media_type")!=5){
				index++;
				String numberIndex = String.format(context.getResources().getString(ralrano.core.R.string.course_detail_chapter), index);
				map.put(Integer.parseInt(""+i), numberIndex);
			}
		}
	}

	// A null argument is ignored and the old list and labels stay. This method does not call
	// notifyDataSetChanged, so the caller must refresh the list.
	public void setData(JSONArray data) {
		if (data != null) {
			array = data;
			map.clear();
			index=0;
			for (int i = 0; i < array.length(); i++) {				
				if(array.optJSONObject(i).optInt("media_type")!=5){
					index++;
					String numberIndex = String.format(context.getResources().getString(ralrano.core.R.string.course_detail_chapter), index);
					map.put(Integer.parseInt(""+i), numberIndex);
				}
			}
		}
	}
	// Only stores the position; the highlight shows when the list next binds that row, and the
	// earlier playing row loses it then, since only one position is kept.
	public void setPlay(int position) {
		mCurPosition = position;
	}
	/**
	 * 获取列表项的个数
	 *
	 * @return
	 */
	public int getCount() {
		// With no array the list is empty.
		if (array != null)
			return array.length();
		else
			return 0;
	}

	/**
	 * 获取Object对象
	 *
	 * @param position
	 *            当前位置
	 * @return
	 */
	public Object getItem(int position) {
		return array.optJSONObject(position);
	}

	/**
	 * 获取当前行id
	 *
	 * @param position
	 *            当前位置
	 * @return
	 */
	public long getItemId(int position) {
		// Ids are row positions, not the items' own ids.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		MyViewHolder myViewHolder;
		// section is read only for rows whose media_type is not 5, and those rows need it, since
		// the branch below calls optInt on it directly.
		final JSONObject object = array.optJSONObject(position);
		final JSONObject section = object.optJSONObject("section");

		// Recycled rows keep the holder in their tag; the branches below reset visibility, icon
		// and colour because a recycled view still shows the state of the row it last held.
		if (convertView == null) {
			myViewHolder = new MyViewHolder();
			convertView = inflater.inflate(R.layout.huawei_course_detail_frame_list_item,null);
			myViewHolder.headIndex = (TextView) convertView.findViewById(R.id.course_head);
			myViewHolder.itemTitle = (TextView) convertView.findViewById(R.id.course_title);
			myViewHolder.ifPlay = (ImageView) convertView.findViewById(R.id.if_played);
			myViewHolder.downloadBtn = (ImageView) convertView.findViewById(R.id.download_btn);
			myViewHolder.downloadTxt = (TextView) convertView.findViewById(R.id.download_text);
			convertView.setTag(myViewHolder);
		} else {
			myViewHolder = (MyViewHolder) convertView.getTag();
		}
			// The playing row wins over progress: it gets the playing icon and selected colours
			// whatever its ratio.
			if (mCurPosition == position && mCurPosition > -1) {				
				myViewHolder.ifPlay.setBackgroundResource(R.drawable.ic_v4_huawei_course_progress_playing);
				myViewHolder.headIndex.setTextColor(context.getResources().getColor(R.color.huawei_course_text_color_selected));
				myViewHolder.itemTitle.setTextColor(context.getResources().getColor(R.color.huawei_course_text_color_selected));
			} else {
				// A ratio from 1 to 94 shows as played and 95 or above as complete. Everything else,
				// including a missing ratio read as 0, shows as unplayed.
				if(object.optInt("ratio")>0 && object.optInt("ratio")<95){
					myViewHolder.ifPlay.setBackgroundResource(R.drawable.ic_v4_huawei_course_progress_played);
					myViewHolder.headIndex.setTextColor(context.getResources().getColor(R.color.huawei_course_text_color_normal));
					myViewHolder.itemTitle.setTextColor(context.getResources().getColor(R.color.huawei_course_text_color_normal));
				}else if(object.optInt("ratio")>=95){
					myViewHolder.ifPlay.setBackgroundResource(R.drawable.ic_v4_huawei_course_progress_complete);
					myViewHolder.headIndex.setTextColor(context.getResources().getColor(R.color.huawei_course_text_color_passed));
					myViewHolder.itemTitle.setTextColor(context.getResources().getColor(R.color.huawei_course_text_color_passed));
				}else{
					myViewHolder.ifPlay.setBackgroundResource(R.drawable.ic_v4_huawei_course_progress_unplay);
					myViewHolder.headIndex.setTextColor(context.getResources().getColor(R.color.huawei_course_text_color_normal));
					myViewHolder.itemTitle.setTextColor(context.getResources().getColor(R.color.huawei_course_text_color_normal));
				}
			}
			// These rows get no chapter number or download control; INVISIBLE keeps the button's
			// space while GONE drops the text.
			if(object.optInt("media_type")==5){
				myViewHolder.headIndex.setText(ralrano.core.R.string.course_detail_work);
				myViewHolder.itemTitle.setText(ralrano.core.R.string.course_detail_class_work);
				myViewHolder.downloadBtn.setVisibility(View.INVISIBLE);
				myViewHolder.downloadTxt.setVisibility(View.GONE);
			}else {
				// The download type comes from the nested section, while the row type above and
				// the fvid come from the outer object; fvid and ratioId hold the same id, one to
				// match DownloadItems and one sent to the handler.
				final int type = section.optInt("media_type");
				final String url = section.optString("url");
				final String fvid = object.optString("id");
				final String ratioId = object.optString("id");
				final String title = section.optString("title");
				// Reads the label put at this position by the constructor or setData.
				myViewHolder.headIndex.setText(map.get(Integer.valueOf(Integer.parseInt(""+position))));
				myViewHolder.itemTitle.setText(section.optString("title"));
				// Type 1 rows are the ones startDownload sends to getPdf.
				if(type == 1){
					myViewHolder.downloadBtn.setVisibility(View.VISIBLE);
					myViewHolder.downloadTxt.setVisibility(View.GONE);
					// Reset to the download icon first; the scan below replaces it only when a
					// DownloadItem with this fvid exists.
					myViewHolder.downloadBtn.setImageResource(R.drawable.icon_download);
					for(int i=0;i<arrayList.size();i++){							
						DownloadItem item = arrayList.get(i);
						if(fvid.equals(item.fvid)){
							// While caching, the percent text replaces the button; a complete item
							// shows the delete icon and any other status the download icon.
							if("缓存中...".equals(item.status)){
								myViewHolder.downloadBtn.setVisibility(View.GONE);
								myViewHolder.downloadTxt.setVisibility(View.VISIBLE);
								myViewHolder.downloadTxt.setText(item.percent+"%");
							}else{
								if("缓存完成".equals(item.status)){	
									Trace.e("下载完成：：："+item.status);
									myViewHolder.downloadBtn.setImageResource(R.drawable.course_detail_delete);
									myViewHolder.downloadBtn.clearAnimation();
								}else{
									myViewHolder.downloadBtn.setImageResource(R.drawable.icon_download);
									myViewHolder.downloadBtn.clearAnimation();
								}
							} 
						}
					}
				}else if(type == 7){
					myViewHolder.downloadBtn.setVisibility(View.GONE);
					myViewHolder.downloadTxt.setVisibility(View.GONE);
				}else{
					// Other types show the same controls as type 1 and are sent to getVideo when
					// downloaded.
					myViewHolder.downloadBtn.setVisibility(View.VISIBLE);
					myViewHolder.downloadTxt.setVisibility(View.GONE);
					myViewHolder.downloadBtn.setImageResource(R.drawable.icon_download);
					for(int i=0;i<arrayList.size();i++){							
						DownloadItem item = arrayList.get(i);
						if(fvid.equals(item.fvid)){		
							Trace.e("状态：：："+item.status);
							if("缓存中...".equals(item.status)){
								myViewHolder.downloadBtn.setVisibility(View.GONE);
								myViewHolder.downloadTxt.setVisibility(View.VISIBLE);
								myViewHolder.downloadTxt.setText(item.percent+"%");
							}else{
								if("缓存完成".equals(item.status)){
									myViewHolder.downloadBtn.setImageResource(R.drawable.course_detail_delete);
								}
							}
						}
					}
				}
				// A listener is set on every bind, replacing the one from the row this view held
				// before, so the closure always carries this row's fvid, url, type and title.
				myViewHolder.downloadBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!SDCardTools.isSDCardAvailable()){
							GeneralTools.showToast(context,ralrano.core.R.string.sdcard_disable);
							return;
						}
						// ifload stays true only if no DownloadItem has this fvid. If the fvid
						// appears twice, one dialog opens per match; a match in any other status
						// opens nothing and still blocks the download.
						boolean ifload=true;
						for(int i=0;i<arrayList.size();i++){
							DownloadItem item = arrayList.get(i);
							if(fvid.equals(item.fvid)){
								ifload=false;
								if("缓存中...".equals(item.status)){
									showWornDialog(fvid);
								}else if("缓存完成".equals(item.status)){
									showDeleteDialog(fvid);						
								}
							}
						}
						// A new download needs confirmation; the positive button runs
						// startDownload, which checks the list again as it stands when confirmed.
						if(ifload){
							try {
								MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(context);
								builder.setMessage(ralrano.core.R.string.download_tips);
								builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
									@Override
									public void onPositiveClick(Dialog alertDialog) {
										alertDialog.dismiss();
										startDownload(type,fvid,url,title,ratioId);
									}
								});
								builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
									@Override
									public void onNegativeClick(Dialog alertDialog) {
										alertDialog.dismiss();
									}
								});
								builder.create().show();
							}catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				});
				// The percent text only offers removal; it never starts a download.
				myViewHolder.downloadTxt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						for(int i=0;i<arrayList.size();i++){
							DownloadItem item = arrayList.get(i);
							if(fvid.equals(item.fvid)){
								if("缓存中...".equals(item.status)){
									showWornDialog(fvid);
								}else if("缓存完成".equals(item.status)){
									showDeleteDialog(fvid);						
								}
							}
						}
					}
				});
			}
		
		// For this package the button is hidden after all branches, while any percent text set
		// above still shows.
		if(AppConfig.getPackage().equals(AppConfig.HILL_STONE_PACKAGE)){
			myViewHolder.downloadBtn.setVisibility(View.GONE);
		}
		return convertView;
	}

	// Both branches repeat the click handler's fvid scan against the list as it stands at
	// confirmation, so an item found then opens its dialog instead of a second download.
	private void startDownload(int type,String fvid,String url,String title,String ratioId) {
		if(type == 1){
			boolean isLoad=true;
			for(int i=0;i<arrayList.size();i++){
				DownloadItem item = arrayList.get(i);
				if(fvid.equals(item.fvid)){
					isLoad=false;
					if("缓存中...".equals(item.status)){
						showWornDialog(fvid);
					}else if("缓存完成".equals(item.status)){
						showDeleteDialog(fvid);
					}
				}
			}
			if(isLoad){				
				getPdf(url,fvid,title);
			}
		}else{
			boolean ifload=true;
			for(int i=0;i<arrayList.size();i++){
				DownloadItem item = arrayList.get(i);
				if(fvid.equals(item.fvid)){
					ifload=false;
					if("缓存中...".equals(item.status)){
						showWornDialog(fvid);
					}else if("缓存完成".equals(item.status)){
						showDeleteDialog(fvid);
					}
				}
			}
			if(ifload){
				try {
					String fvurl = null;

					// Example: .../a.mp4 is used as is and .../a becomes .../a.gkpmp4. A url under
					// four characters makes substring throw; the catch prints it and nothing is
					// sent.
					String last4Str = url.substring(url.length() - 4, url.length());
					if(".mp4".equals(last4Str)){
						fvurl = url;
					}else{
						fvurl = url + ".gkpmp4";
					}
					// The handler gets message 6 with ratioId as obj before the video request is
					// made.
					handler.obtainMessage(6,-1,-1,ratioId).sendToTarget();
					getVideo(fvurl,fvid,title);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Downloads a PDF to PDF_SAVE_PATH plus <fvid>.pdf on external storage, then encrypts it and
	// marks it complete. When Tools.getAPNType returns 2 it only asks through showDialog_cache.
	protected void getPdf(final String fileurl,final  String fvid,final String title) {
		final DownloadItem item	= getModel(fileurl,fvid,title);
		String name = fvid+".pdf";
		if(Tools.getAPNType(context) == 2){
			showDialog_cache(item);
		}else{
			// An existing encrypt-<fvid>.pdf means the PDF is already cached; then, or with no SD
			// card, the method does nothing and shows nothing.
			File hasEncryptedFile = new File(Environment.getExternalStorageDirectory(), PDFOpenHelper.PDF_SAVE_PATH + "encrypt-" + fvid + ".pdf");
			if(!hasEncryptedFile.exists() && SDCardTools.isSDCardAvailable()){
				mDownloadManager = DownloadService.getDownloadManager(context);
				// judgmentElement shows its own toasts and may delete an old table row; the row
				// below is inserted only after it passes, so the fvid keeps a single row.
				if(this.judgmentElement(item)){
					/** 刷新缓存表 */
					item.status = "缓存中...";
					// The row is written and the status broadcast before the download starts, so
					// the table holds the item as caching before any callback runs.
					DataHandler.insert(context, "download_table",Tools.getSqlString(item));
					this.changeStatus(item.fvid,item.status);
					final MPSWaitDialog dialog = new MPSWaitDialog(context,ralrano.core.R.string.pdf_dialog_downloading,false,null);
					dialog.show();
					try {
						final File target = new File(Environment.getExternalStorageDirectory(),PDFOpenHelper.PDF_SAVE_PATH + name);
						// If this throws DbException, the catch only prints the trace.
						mDownloadManager.addNewDownload(fileurl, name, target.getAbsolutePath(), true, false,
								new RequestCallBack<File>() {
							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								dialog.dismiss();
								Trace.i("mzw","download pdf success == ");
								PDFParams params = new PDFParams(null, item.fvid, -1, true, false);
								EncryptListener decryptListener = new EncryptListener(context, params, false, null, PDFConfig.Direct.None);
								ConcealUtil concealUtil = new ConcealUtil(context,decryptListener);
								// complete is called right after encryptFile returns, not from the
								// EncryptListener callbacks.
								concealUtil.encryptFile(target);
								complete(item.fvid);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// On failure the row is dropped, as ServiceOffline drops a failed
								// item, so a later tap can download the PDF again.
								dialog.dismiss();
								Trace.i("mzw","download pdf failed == ");
								DataHandler.delete(context, "download_table", "fvid = ?", new String[] { item.fvid });
								Intent intent = new Intent("remove");
								intent.putExtra("fvid", (CharSequence) item.fvid);
								context.sendBroadcast(intent);
							}
							@Override
							public void onLoading(long total, long current, boolean isUploading) {
								super.onLoading(total, current, isUploading);
								// 100l makes the product a long: 30,000,000 of 60,000,000 bytes
								// gives 3,000,000,000 / 60,000,000 = 50, where an int product
								// would overflow.
								int ratio = (int) ((100l * current) / total);
								Trace.i("mzw","download pdf current == " + ratio);
								Intent intent = new Intent("com.gikoo.update");
								Bundle bundle = new Bundle();
								bundle.putInt("percent", ratio);
								// fvid is sent as an int, so it must be a decimal number or
								// Integer.valueOf throws NumberFormatException.
								bundle.putInt("fvid", Integer.valueOf(item.fvid));
								intent.putExtras(bundle);
								context.sendBroadcast(intent);
							}
						});
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	/** 被加密的pdf 监听器 */
	static class EncryptListener implements ConcealListener {
		private Context context;
		private PDFParams params;
		private boolean closeBaseContext;
		private Activity shouldCloseActicity;
		private PDFConfig.Direct direct;

		public EncryptListener(Context context, PDFParams params, boolean closeBaseContext, Activity shouldCloseActicity, PDFConfig.Direct direct) {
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
		public void onCompleted(File cipherFile) {
		}

		@Override
		public void onError() {
		}
	}

	// Broadcasts the changestatus action with the item's fvid and new status as extras.
	private void changeStatus(String fvid,String status) {
		Trace.d("ServiceOffline, change status");
		Intent intentStatus = new Intent("changestatus");
		Bundle bundle = new Bundle();
		bundle.putCharSequence("fvid", fvid);
		bundle.putCharSequence("status", status);
		intentStatus.putExtras(bundle);
		context.sendBroadcast(intentStatus);
	}
	/**
	 * 送去下载前，先判断SD卡是否存在、空间是否足够以及是否已经存在
	 *
	 * @param downloadItem
	 * @return
	 */
	private boolean judgmentElement(DownloadItem downloadItem) {
		// Returns false with a toast when the SD card is missing or the item is larger than free
		// space, and returns false early when the table already holds the fvid in an active status
		// or its file exists.
		boolean isok = true;
		if (!Tools.isSDCardExists()) {
			Toast.makeText(context,context.getResources().getString(ralrano.core.R.string.serviceoffline_insertsdcard),Toast.LENGTH_SHORT).show();
			isok = false;
		} else {
			Trace.i("filsesize:"+downloadItem.filesize);
			Trace.i("readSdcard:"+Tools.readSDCard("Byte"));
			// Items built by getModel carry filesize 0, so for them this compares 0 with the free
			// bytes.
			if (downloadItem.filesize > Tools.readSDCard("Byte")) {
				Toast.makeText(context,context.getResources().getString(ralrano.core.R.string.serviceoffline_memoryfailed),Toast.LENGTH_SHORT).show();
				isok = false;
			}else{
				/**
				 * 判断数据库中是否有该项或者 SD卡中是否存在该文件
				 */
				String fvidLiteral = DatabaseUtils.sqlEscapeString(downloadItem.fvid);
				if(DataHandler.isValueExits(context, "fvid = "+fvidLiteral, "download_table")){
					// Both pause spellings, with and without the trailing space, count as present.
					if(Tools.isVideoExist(downloadItem.fvid)  || DataHandler.isValueExits(context, "fvid = "+ fvidLiteral +" AND status = '等待缓存'", "download_table")
							|| DataHandler.isValueExits(context, "fvid = "+ fvidLiteral +" AND status = '暂停'", "download_table")
							|| DataHandler.isValueExits(context, "fvid = "+ fvidLiteral +" AND status = '暂停(空间不足)'", "download_table")
							|| DataHandler.isValueExits(context, "fvid = "+ fvidLiteral +" AND status = '暂停 '", "download_table")
							|| DataHandler.isValueExits(context, "fvid = "+ fvidLiteral +" AND status = '缓存中...'", "download_table")){
						Toast.makeText(context,downloadItem.title+ context.getResources().getString(ralrano.core.R.string.serviceoffline_exist),Toast.LENGTH_SHORT).show();
						return false;
					}else{
						String where = "fvid = ?";
						String whereValue[] = { downloadItem.fvid };
						// A row in any other status, such as a complete one whose file
						// isVideoExist does not find, is deleted so the caller can insert a fresh
						// row.
						DataHandler.delete(context, "download_table",where, whereValue);
					}
				}
				// The success toast appears before the download starts, so it shows even if the
				// download later fails.
				Toast.makeText(context,downloadItem.title+ context.getResources().getString(ralrano.core.R.string.serviceoffline_success),Toast.LENGTH_SHORT).show();
			}
		}

		// Only the two failure branches above set false; the duplicate case has already returned.
		return isok;
	}
	// Marks the row complete by fvid and broadcasts the complete action with the fvid as an extra.
	private void complete(String result) {
		Trace.i("mzw","ServiceOffline, download complete  ||  " + result);
		String where = "fvid = ?";
		String whereValue[] = { result };

		ContentValues cv = new ContentValues();
		cv.put("status", "缓存完成");
		// A reload of the table must see the download whole, as the course screen opens it by percent.
		cv.put("percent", 100);
		DataHandler.update(context, "download_table", cv, where, whereValue);

		Intent intentComplete = new Intent("complete");
		Bundle bundle = new Bundle();
		bundle.putCharSequence("fvid", result);
		intentComplete.putExtras(bundle);
		context.sendBroadcast(intentComplete);
	}

	// Offered for an item still caching: the positive button asks ServiceOffline with service_type
	// 2 and the bare fvid, and the negative one only closes the dialog, leaving the download
	// running.
	protected void showWornDialog(final String fvid) {
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(context);
		builder.setTitle(ralrano.core.R.string.alert_title);
		builder.setMessage(context.getResources().getString(ralrano.core.R.string.delete_worn));
		builder.setOnPositiveClickListener(ralrano.core.R.string.video_delete, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog alertDialog) {
				alertDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(context, ServiceOffline.class);
				Bundle bundle = new Bundle();
				bundle.putInt("service_type", 2);
				bundle.putString("service_item", fvid);
				intent.putExtras(bundle);
				context.startService(intent);
			}
		});
		builder.setOnNegativeClickListener(ralrano.core.R.string.video_continu, new MPSAlertInterface.NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog alertDialog) {
				alertDialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * 删除缓存弹出提示框
	 */
	protected void showDeleteDialog(final String fvid) {
		// Sends the same service_type 2 request as showWornDialog; only the message and button
		// texts differ.
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(context);
		builder.setTitle(ralrano.core.R.string.alert_title);
		builder.setMessage(context.getResources().getString(ralrano.core.R.string.activityoffline_delete));
		builder.setOnPositiveClickListener(ralrano.core.R.string.confirm, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog alertDialog) {
				alertDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(context, ServiceOffline.class);
				Bundle bundle = new Bundle();
				bundle.putInt("service_type", 2);
				bundle.putString("service_item", fvid);
				intent.putExtras(bundle);
				context.startService(intent);
			}
		});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog alertDialog) {
				alertDialog.dismiss();
			}
		});
		builder.create().show();
	}
	protected void getVideo(String url,String fvid,String title) {
		// A blank url does nothing. Otherwise the whole DownloadItem goes to ServiceOffline as
		// service_type 1, unlike the bare fvid of the removal requests.
		if(!"".equals(url.toString().trim())){
			final DownloadItem item	= getModel(url,fvid,title);
			if(Tools.getAPNType(context) == 2){
				showDialog_cache(item);
			}else{
				Intent intent = new Intent();
				intent.setClass(context, ServiceOffline.class);
				Bundle bundle = new Bundle();
				bundle.putInt("service_type", 1);
				bundle.putSerializable("service_item", item);
				intent.putExtras(bundle);
				context.startService(intent);
			}
		}
	}
	// Starts the ServiceOffline request of getVideo (or of a PDF), but only after the user confirms.
	private void showDialog_cache(final DownloadItem item) {
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(context);
		builder.setTitle(ralrano.core.R.string.updateTip);
		builder.setMessage(context.getResources().getString(ralrano.core.R.string.netStatus));
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog alertDialog) {
				alertDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(context, ServiceOffline.class);
				Bundle bundle = new Bundle();
				// Type 1 only when the stored url ends with mp4; a PDF url or a .gkpmp4 url sends
				// 0.
				bundle.putInt("service_type", item.videoUrl.endsWith("mp4") ? 1 : 0);
				bundle.putSerializable("service_item", item);
				intent.putExtras(bundle);
				context.startService(intent);
			}
		});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog alertDialog) {
				alertDialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * 初始化缓存模型
	 *
	 * @param video
	 * @return
	 */
	private DownloadItem getModel(String video,String fvid,String title) {
		// Each new item starts in the caching status with zero size, percent and counts; getPdf
		// and getVideo use it as the record written to the table or sent to ServiceOffline.
		DownloadItem item	= new DownloadItem();
		item.status			= "缓存中...";
		item.fvid			= fvid;
		item.pic			= null;
		item.title 			= title;
		item.filesize 		= 0;
		item.videoUrl 		= video;
		item.percent		= 0;
		item.readcount 		= 0;
		item.completeSize 	= 0;
		return item;
	}
}
