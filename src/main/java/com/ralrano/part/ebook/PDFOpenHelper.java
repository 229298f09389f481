/*
 * Opens a PDF segment in MPSPDFPager from an encrypted copy kept on external storage, downloading
 * the file first when no encrypted copy exists. openDocument takes the file name from PDFParams,
 * then either decrypts the existing "encrypt-" file or downloads the plain file, encrypts it and
 * decrypts the result. EncryptListener hands off to DecryptListener, whose onCompleted starts the
 * viewer with the clear file and the params and can finish the previous activity with a slide
 * animation. The remaining static helpers keep per-PDF manlist strings in the pdf_manlist.pref
 * file, wipe that file and the PDF folder, and show one-button alerts.
 */
package com.ralrano.part.ebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.ralrano.common.SDCardTools;
import com.ralrano.common.dl.DownloadManager;
import com.ralrano.common.dl.DownloadService;
import com.ralrano.oem.AppConfig;
import com.ralrano.ui.MPSPDFPager;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.conceal.ConcealListener;
import ralrano.core.conceal.ConcealUtil;

import java.io.File;

import org.melrodex.ui.viewer.PDFConfig;

public class PDFOpenHelper {
	/**
	 * Relative to the external storage directory: Android/data/<package>/files/pdf/. The plain and
	 * "encrypt-" copies both live here.
	 */
	public static final String PDF_SAVE_PATH = "Android" + "/" + "data" + "/"
			+ AppConfig.getPackage() + "/" + "files" + "/pdf/";
	/**
	 * Carries openDocument's arguments until decryption finishes. onStart and onError are empty,
	 * so a failed decryption shows nothing to the user.
	 */
	static class DecryptListener implements ConcealListener{

		private Context context;
		private PDFParams params;
		private boolean closeBaseContext;
		private Activity shouldCloseActicity;
		private PDFConfig.Direct direct;
		
		public DecryptListener(Context context, PDFParams params,boolean closeBaseContext,Activity shouldCloseActicity,PDFConfig.Direct direct) {
			super();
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
		public void onCompleted(File clearFile) {
			// ACTION_VIEW with the file Uri, but setClass makes the intent explicit, so it always
			// goes to MPSPDFPager.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.fromFile(clearFile));
			intent.setClass(context, MPSPDFPager.class);
			// The params ride under the "pdf_params.pref" extra, which works because PDFParams is
			// Serializable.
			intent.putExtra("pdf_params.pref", params);
			context.startActivity(intent);
			// The previous activity is finished only when the flag is set and an activity was
			// supplied.
			if (closeBaseContext) {
				if (shouldCloseActicity != null) {
					closeBaseActivity(direct,shouldCloseActicity);
				}
			}
			
		}
		
	}
	/**
	 * Receives the encrypted file from a fresh download and passes the same arguments on to a
	 * DecryptListener, so the viewer always opens a decrypted file.
	 */
	static class EncryptListener implements ConcealListener{

		private Context context;
		private PDFParams params;
		private boolean closeBaseContext;
		private Activity shouldCloseActicity;
		private PDFConfig.Direct direct;
		
		public EncryptListener(Context context, PDFParams params,boolean closeBaseContext,Activity shouldCloseActicity,PDFConfig.Direct direct) {
			super();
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
			
			// encrypt complete,must to decrypt
			DecryptListener decryptListener = new DecryptListener(context,params,closeBaseContext,shouldCloseActicity,direct);
			ConcealUtil decryptUtil = new ConcealUtil(context, decryptListener);
			decryptUtil.decryptFile(cipherFile);
			
		}
		
	}
	
	/**
	 * 清空缓存
	 * @param cotnext
	 */
	public static void clearCache(Context cotnext){
		// Removes every saved manlist entry, then deletes the regular files in the PDF folder.
		// Subdirectories are left in place.
		cotnext.getSharedPreferences("pdf_manlist.pref", Context.MODE_PRIVATE).edit().clear().commit();
		File file = new File(Environment.getExternalStorageDirectory(),PDF_SAVE_PATH);
		if (file.exists() && file.isDirectory()) {
			File[] listFiles = file.listFiles();
			for (File f: listFiles) {
				if (f.isFile()) {
					f.delete();
				}
			}
		}
	}
	/**
	 * Static, and fetched again from DownloadService on each download in openDocument.
	 */
	private static DownloadManager mDownloadManager;

	/**
	 * 打开PDF文档 1.看加密文件是否存在 2.如果存在,则解密文件,并打开文档 3.如果不存在,判断SD卡情况,如果SD卡状态不正确,则提示
	 * 4.如果SD卡状态正确,下载文档,并保存至加密文件,解密文件,并打开文档 5.解密完成后,启动文档
	 * 
	 * @param context
	 * @param params
	 * @param closeBaseContext
	 * @param shouldCloseActicity
	 * @param direct
	 */
	public static void openDocument(final Context context,
			final PDFParams params, boolean closeBaseContext,
			final Activity shouldCloseActicity, final PDFConfig.Direct direct) {
		// In download mode the name is getFileName plus ".pdf", e.g. "ch1" gives "ch1.pdf".
		// Otherwise it is the manlist detail entry at segmentIndex. Any exception here leaves it
		// null.
		String fileName =null;
		try {
			if(params.isDownload()){
				fileName = params.getFileName()+".pdf";
			}else{
			fileName = (String) params.getManlist().getDetail()
					.get(params.getSegmentIndex());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The encrypted copy is named "encrypt-" plus the file name, e.g. "encrypt-ch1.pdf". An
		// existing copy skips the storage check and the download entirely.
		File cipherFile = new File(Environment.getExternalStorageDirectory(),
				PDF_SAVE_PATH + "encrypt-" + fileName);
		if (cipherFile.exists()) {
			DecryptListener decryptListener = new DecryptListener(context,params,closeBaseContext,shouldCloseActicity,direct);
			ConcealUtil decryptUtil = new ConcealUtil(context, decryptListener);
			decryptUtil.decryptFile(cipherFile);
		} else {
			// The storage check is reached only when no encrypted copy exists.
			if (!SDCardTools.isSDCardAvailable()) {
				showDialog(context, R.string.pdf_sdcard_disable);

			} else if (fileName == null || params.getManlist() == null) {
				// A downloaded file that is gone has no address to fetch it again from.
				showDialog(context, R.string.filenoexist);
			} else {
				// The download URL is the manlist's pre value, then "/", then the file name.
				final String baseUrl = params.getManlist().getPre();
				// 下载文档,并执行加密操作
				mDownloadManager = DownloadService
						.getDownloadManager(context);
				// Dismissed in both the success and the failure callback.
				final MPSWaitDialog dialog = new MPSWaitDialog(context,
						R.string.pdf_dialog_loading, false, null);
				dialog.show();
				try {
					// The plain download lands next to where its "encrypt-" copy will go.
					File pdfFile = new File(Environment.getExternalStorageDirectory(),PDF_SAVE_PATH + fileName);
					final File temp = pdfFile;
					mDownloadManager.addNewDownload(baseUrl + "/" + fileName,
							fileName, pdfFile.getAbsolutePath(), true, false, new RequestCallBack<File>() {
								@Override
								public void onSuccess(ResponseInfo<File> responseInfo) {
									dialog.dismiss();
									EncryptListener encryptListener = new EncryptListener(
											context, params,
											closeBaseContext, shouldCloseActicity,direct);
									ConcealUtil eccrypUtil = new ConcealUtil(
											context, encryptListener);
									eccrypUtil.encryptFile(temp);
								}
								
								@Override
								public void onFailure(HttpException error,
										String msg) {
									dialog.dismiss();
									// Drops the saved manlist for this pdfId, so getManlistContent
									// returns null for it afterwards.
									removeSavedManlistContent(context, params.getPdfId());
									showDialog(context,
											R.string.pdf_download_failed);
								}
								
								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
									super.onLoading(total, current, isUploading);
								}
							});
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 关闭上一界面,以便进行上下切换
	 * 
	 */
	private static void closeBaseActivity(PDFConfig.Direct direct,Activity shouldCloseActicity) {
		try {
			// The direction picks the slide animation pair. Any other value, including null,
			// finishes with the default transition.
			if(direct == PDFConfig.Direct.ToPrevious){
				shouldCloseActicity.overridePendingTransition(com.galnotec.phone.huawei.R.anim.pdf_slide_left_in, com.galnotec.phone.huawei.R.anim.pdf_slide_right_out);
			}else if(direct == PDFConfig.Direct.ToNext){
				shouldCloseActicity.overridePendingTransition(com.galnotec.phone.huawei.R.anim.pdf_slide_right_in, com.galnotec.phone.huawei.R.anim.pdf_slide_left_out);
				
			}
			shouldCloseActicity.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 保存所读章节内容,缓存
	 * 
	 * @param context
	 * @param pdfId
	 * @param manlistContent
	 */
	public static void saveManlistContent(Context context, String pdfId,
			String manlistContent) {
		SharedPreferences pdfPref = context
				.getSharedPreferences("pdf_manlist.pref",
						Context.MODE_PRIVATE);
		// The key is package + "." + pdfId, shared by the save, get and remove helpers.
		String key = AppConfig.getPackage() + "." + pdfId;
		pdfPref.edit().putString(key, manlistContent).commit();
	}

	/**
	 * 获取读过的章节内容
	 * 
	 * @param context
	 * @param pdfId
	 * @return
	 */
	public static String getManlistContent(Context context, String pdfId) {
		SharedPreferences pdfPref = context
				.getSharedPreferences("pdf_manlist.pref",
						Context.MODE_PRIVATE);
		String key = AppConfig.getPackage() + "." + pdfId;
		// Null when nothing is saved for this pdfId.
		return pdfPref.getString(key, null);
	}

	/**
	 * 删除保存的内容
	 * 
	 * @param context
	 */
	public static void removeSavedManlistContent(Context context, String pdfId) {
		SharedPreferences pdfPref = context
				.getSharedPreferences("pdf_manlist.pref",
						Context.MODE_PRIVATE);
		String key = AppConfig.getPackage() + "." + pdfId;
		pdfPref.edit().remove(key).commit();
	}

	/**
	 * The title is fixed to the general dialog title; the confirm button only dismisses.
	 */
	public static void showDialog(Context context, int errorStr) {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(context);
		builder.setTitle(R.string.dialog_general_title);
		builder.setMessage(errorStr);
		builder.setOnPositiveClickListener(R.string.dialog_btn_confirm,
				new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Same alert as above, but with the params-null title and a plain string message.
	 */
	public static void showDialog(Context context, String err) {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(context);
		builder.setTitle(R.string.pdf_params_null);
		builder.setMessage(err);
		builder.setOnPositiveClickListener(R.string.dialog_btn_confirm,
				new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}
}
