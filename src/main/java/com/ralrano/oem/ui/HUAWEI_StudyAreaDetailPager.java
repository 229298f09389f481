/*
 * Shows one study area. If the launching intent marks the area as already ordered, it fetches the
 * area's sections from the server into an expandable list. Otherwise it shows an intro panel with
 * the area's name and description, plus a code field when the area has a code, and an add button
 * that registers the area, reloads the sections and notifies the area fragment's listener. Tapping
 * a group or child passes its JSON item to Goto, which opens a web page or a video player, or
 * starts the PDF chain: openPDFDocument, then changeURL, then download. changeURL stores the
 * document id in mPDFId, and download's callbacks read it later.
 */
package com.ralrano.oem.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.galnotec.phone.GikooPDFActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.engine.BaseActivity;
import com.ralrano.listeners.OnUpdateListener;
import com.ralrano.oem.AppConfig;
import com.ralrano.part.ebook.PDFManlist;
import com.ralrano.part.ebook.PDFOpenHelper;
import com.ralrano.part.ebook.PDFParams;
import com.ralrano.ui.fragments.MPSHuaWeiAreaFragment;
import com.ralrano.video.HuaweiVideoPlayer;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import galnotec.core.pdf.PDFGkp;
import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshExpandableListView;

import ralrano.core.component.MPSWaitDialog;

import org.melrodex.ui.viewer.PDFConfig;
import org.json.JSONObject;

public class HUAWEI_StudyAreaDetailPager extends BaseActivity implements View.OnClickListener, ExpandableListView.OnGroupClickListener,
ExpandableListView.OnChildClickListener, PullToRefreshBase.OnRefreshListener<ExpandableListView>, ExpandableListView.OnGroupExpandListener{

	/**
	 * Passed to the request helper when it is built, as well as used as the log tag.
	 */
	private static final String TAG = HUAWEI_StudyAreaDetailPager.class.getSimpleName();
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mWaitDialog;
	private DisplayImageOptions mImageOptions;

	private View mMenuLeft;
	private TextView mMenuTitle;
	private ImageView mImageCover;
	private View mAreaLayout;
	private EditText mAreaCodeEt;
	private TextView mAreaNameTv;
	private TextView mAreaDescTv;
	private View mAreaAddBtn;
	private PullToRefreshExpandableListView mRefreshExpandListView;
	private HUAWEI_StudyAreaDetailAdapter mAdapter;
	/**
	 * Read from the "area_id" extra, or -1 when the extra is absent. It goes into every request
	 * URL, prefixes the PDF cache keys and is passed as the video id.
	 */
	private long mAreaId;
	/**
	 * Access code the user must type before adding the area. When it is null or empty, no code is
	 * asked for and the input field is hidden.
	 */
	private String mAreaCode;
	/**
	 * Set by changeURL and read by download's callbacks as the preferences key of the cached gkp
	 * JSON, so download gives the right document only after changeURL has run for it.
	 */
	private String mPDFId;
	/**
	 * Default shared preferences. They hold each document's gkp JSON under its PDF id, so a
	 * document can still open when a later fetch returns nothing.
	 */
	private SharedPreferences mPDFPref = null;
	/**
	 * Index of the one group allowed to stay expanded; starts at the first group.
	 */
	private int mSelectedPosition = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huawei_study_area_detail_pager);
		mRequestHelper = new VolleyRequestHelper(this, TAG);
		// The dialog can be cancelled, and cancelling it cancels the helper's pending request.
		mWaitDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		// initView must run first, because initData uses the views and mImageOptions it creates.
		initView();
		initData();
	}

	private void initView() {
		// The loader is initialised here, before initData calls displayImage on it.
		mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// The same placeholder covers loading, an empty URI and a failure. Images are cached on
		// disk only, and RGB_565 uses two bytes per pixel instead of four.
		mImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.course_detail_defaut)
				.showImageForEmptyUri(R.drawable.course_detail_defaut).showImageOnFail(R.drawable.course_detail_defaut)
				.cacheInMemory(false).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mPDFPref = PreferenceManager.getDefaultSharedPreferences(this);
		mMenuLeft = findViewById(R.id.menu_left);
		mMenuTitle = (TextView)findViewById(R.id.menu_title);
		mImageCover = (ImageView)findViewById(R.id.course_cover);
		mAreaLayout = findViewById(R.id.area_layout);
		mAreaCodeEt = (EditText)findViewById(R.id.area_code);
		mAreaNameTv = (TextView)findViewById(R.id.area_name);
		mAreaDescTv = (TextView)findViewById(R.id.area_desc);
		mAreaAddBtn = findViewById(R.id.area_add);
		mRefreshExpandListView = (PullToRefreshExpandableListView)findViewById(R.id.refresh_expand_list);
		mAdapter = new HUAWEI_StudyAreaDetailAdapter(this);
		mRefreshExpandListView.getRefreshableView().setAdapter(mAdapter);

		mMenuLeft.setOnClickListener(this);
		mAreaAddBtn.setOnClickListener(this);
		mRefreshExpandListView.getRefreshableView().setOnGroupClickListener(this);
		mRefreshExpandListView.getRefreshableView().setOnChildClickListener(this);
		mRefreshExpandListView.getRefreshableView().setOnGroupExpandListener(this);
		mRefreshExpandListView.setOnRefreshListener(this);
	}

	private void initData() {
		mAreaId = getIntent().getLongExtra("area_id", -1);
		mAreaCode = getIntent().getStringExtra("area_code");
		mImageLoader.displayImage(getIntent().getStringExtra("area_cover"), mImageCover, mImageOptions);
		// An ordered area goes straight to the section list; any other area gets the intro panel
		// with the add button.
		boolean areaOrdered = getIntent().getBooleanExtra("area_ordered", false);
		if(areaOrdered){
			loadData(false);
		}else{
			mAreaLayout.setVisibility(View.VISIBLE);
			// With no code to check, the field is hidden and addToMyArea accepts whatever it
			// holds.
			if(TextUtils.isEmpty(mAreaCode)){
				mAreaCodeEt.setVisibility(View.GONE);
			}else {
				mAreaCodeEt.setVisibility(View.VISIBLE);
			}
			// The list stays hidden until loadData runs, and loadData reverses these visibility
			// changes.
			mRefreshExpandListView.setVisibility(View.GONE);
			mMenuTitle.setText(R.string.area_detail_title);
			String areaName = getIntent().getStringExtra("area_name");
			String areaDesc = getIntent().getStringExtra("area_desc");
			mAreaNameTv.setText(areaName);
			mAreaDescTv.setText(areaDesc);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mMenuLeft) {
			this.finish();
		} else if (v == mAreaAddBtn) {
			addToMyArea();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// Pull-to-refresh reloads without the wait dialog, since the list's own header already
		// shows progress.
		loadData(false);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Goto returns true for item types 0, 1 and 2, so the list treats the click as consumed;
		// for a group this also stops it from expanding.
		return Goto(mAdapter.getChild(groupPosition, childPosition));
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return Goto(mAdapter.getGroup(groupPosition));
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Keeps at most one group open: expanding group 3 while group 0 is selected collapses 0
		// and selects 3. Re-expanding the selected group changes nothing.
		if (groupPosition != mSelectedPosition) {
			mRefreshExpandListView.getRefreshableView().collapseGroup(mSelectedPosition);
			mSelectedPosition = groupPosition;
		}
	}

	/**
	 * 0 is url, 1 is media, 2 is atom url
	 * @param item
	 */
	public  boolean Goto(JSONObject item) {
		// optInt gives 0 when "type" is missing or not a number, so such items are handled as
		// plain URLs.
		int type = item.optInt("type");
		boolean handled = false;
		switch (type) {
		case 0://url
			String dataAddress = item.optString("address");
			if (!TextUtils.isEmpty(dataAddress)) {
				Intent webIntent = new Intent(HUAWEI_StudyAreaDetailPager.this, HUAWEI_DetailPager.class);
				webIntent.putExtra("page_title", item.optString("title"));
				webIntent.putExtra("page_target", dataAddress);
				// Cases 0 and 2 differ only in the page_type extra passed to the detail page.
				webIntent.putExtra("page_type", 0xFF);
				startActivity(webIntent);
			} else {
				Toast.makeText(this, ralrano.core.R.string.invalid_url, Toast.LENGTH_SHORT).show();
			}
			handled = true;
			break;
		case 1://av
			int mediaType = item.optInt("media_type");
			String url = item.optString("url");
			if (!TextUtils.isEmpty(url)) {
				if (GeneralTools.isPDF(mediaType)) {
					// Each PDF of the area is cached under its own key, not the area id alone.
					openPDFDocument(mAreaId + "_" + GeneralTools.encodeUrlName(url), url,0);
				} else if (GeneralTools.isMediaType(mediaType)) {
					// When conversion is needed, the ".gkpmp4" variant is played, so "…/clip"
					// becomes "…/clip.gkpmp4".
					String playUrl = GeneralTools.isNeedConvert(mediaType) ? url + ".gkpmp4" : url;
					Intent intent = new Intent(this, HuaweiVideoPlayer.class);
					intent.putExtra("video_url", playUrl);
					// The cover query is appended to the raw url, not to playUrl.
					intent.putExtra("big_cover", url + "?vframe/jpg/offset/1/w/480/h/320");
					intent.putExtra("play_type", "2");
					intent.putExtra("course_name", item.optString("title"));
					intent.putExtra("id", mAreaId + "");
					intent.putExtra("urlID",  mAreaId + "");
					startActivity(intent);
				} else {
					// An unsupported media type is only logged, yet the click still counts as
					// handled.
					Log.e("open course:", "not supprt media type:" + mediaType);
				}
			} else {
				Toast.makeText(this, ralrano.core.R.string.invalid_url, Toast.LENGTH_SHORT).show();
			}
			handled = true;
			break;
		case 2://atom url
			String urlAddress = item.optString("address");
			if (!TextUtils.isEmpty(urlAddress)) {
				Intent webIntent = new Intent(HUAWEI_StudyAreaDetailPager.this, HUAWEI_DetailPager.class);
				webIntent.putExtra("page_title", item.optString("title"));
				webIntent.putExtra("page_target", urlAddress);
				webIntent.putExtra("page_type", 0xFE);
				startActivity(webIntent);
			} else {
				Toast.makeText(this, ralrano.core.R.string.invalid_url, Toast.LENGTH_SHORT).show();
			}
			handled = true;
			break;
		}
		// Stays false only for a type other than 0, 1 or 2.
		return handled;
	}

	/**
	 * Always swaps the intro panel for the list, even when the network is down.
	 */
	public void loadData(final boolean isShowDialog) {
		mAreaLayout.setVisibility(View.GONE);
		mRefreshExpandListView.setVisibility(View.VISIBLE);
		if (GeneralTools.isNetworkOk()) {
			String url = AppConfig.getHost() + "learning/Add/?id=" + mAreaId;
			if (isShowDialog) {
				mWaitDialog.show();
			}
			mRequestHelper.getJSONObject4Get(url, 180000, true, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// Every outcome must end the refresh, or the pull-to-refresh header would keep
					// spinning.
					mRefreshExpandListView.onRefreshComplete();
					if (isShowDialog) {
						mWaitDialog.dismiss();
					}
					Log.e(TAG, "loadData:\n"+response);
					if (response != null) {
						mMenuTitle.setText(response.optString("name"));
						String skinName = response.optString("weixinskin_name");
						// "Template2" selects skin 2; "Template1", any other name or a missing
						// name selects skin 1.
						if("Template1".equals(skinName)){
							mAdapter.setSkinType(1);
						}else if("Template2".equals(skinName)){
							mAdapter.setSkinType(2);
						}else{
							mAdapter.setSkinType(1);
						}
						// A missing "sections" array passes null to the adapter.
						mAdapter.setDataArray(response.optJSONArray("sections"));
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mRefreshExpandListView.onRefreshComplete();
					if (isShowDialog) {
						mWaitDialog.dismiss();
					}
					// A 401 status sends the user to log in again; any other failure, including
					// one with no network response, shows a toast.
					if(error != null && error.networkResponse != null 
							&& error.networkResponse.statusCode == 401){
						GeneralTools.loginWhenTokenExpired(HUAWEI_StudyAreaDetailPager.this);
					}else {
						Resources res = getResources();
						Toast.makeText(HUAWEI_StudyAreaDetailPager.this, res.getString(ralrano.core.R.string.bind_failed),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			// With no network, the refresh simply stops and no message is shown.
			mRefreshExpandListView.onRefreshComplete();
		}
	}

	private void addToMyArea() {
		String areaCode = mAreaCodeEt.getText().toString();
		// The code is compared case-insensitively, so typing "abc" matches a code of "AbC". When
		// the area has no code, any input passes straight to the request.
		if(!TextUtils.isEmpty(mAreaCode) && TextUtils.isEmpty(areaCode)){
			GeneralTools.showMessage(this, R.string.area_add_code_empty);
		}else if(!TextUtils.isEmpty(mAreaCode) && !areaCode.equalsIgnoreCase(mAreaCode)){
			GeneralTools.showMessage(this, R.string.area_add_error_code);
		}else{
			String url = AppConfig.getHost() + "learning/AddToMyCourse/?id=" + mAreaId;
			mWaitDialog.show();
			mRequestHelper.getStringObject4Get(url, 180000, true, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					mWaitDialog.dismiss();
					Log.e(TAG, "addToMyCourse:\n"+response);
					// Only the exact body "success" counts; any other text shows the failure
					// toast.
					if ("success".equals(response)) {
						// Reloading with the dialog switches the screen from the intro panel to
						// the section list.
						loadData(true);
						// The area fragment's listener is notified, if one is registered, so it
						// can update too.
						OnUpdateListener listener = (OnUpdateListener)MPSHuaWeiAreaFragment.listeners.getListener();
						if(listener != null){
							listener.onUpdate();
						}
						Toast.makeText(HUAWEI_StudyAreaDetailPager.this, R.string.learning_add_course_success, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(HUAWEI_StudyAreaDetailPager.this, R.string.learning_add_course_failed, Toast.LENGTH_SHORT).show();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mWaitDialog.dismiss();
					// The toast appears only when checkTokenExpired returns false.
					if (!GeneralTools.checkTokenExpired(HUAWEI_StudyAreaDetailPager.this, error)) {
						Resources res = getResources();
						Toast.makeText(HUAWEI_StudyAreaDetailPager.this, res.getString(ralrano.core.R.string.bind_failed),
								Toast.LENGTH_SHORT).show();
					}
				}
			});

		}
	}

	/*
	 * 打开PDF文档 先从缓存中获取是否有manlist, 如果不存在，则从服务器下载
	 * pdfId 文档id baseUrl 是文档路径 currentRatio 为下次浏览的书签位置
	 */
	private void openPDFDocument(final String pdfId, final String baseUrl, final int currentRatio) {
		Log.v("mzw", "baseUrl:" + baseUrl);
		// Both the id and the URL are required before anything is fetched.
		if (GeneralTools.isAnyEmpty(baseUrl, pdfId)) {
			PDFOpenHelper.showDialog(this, ralrano.core.R.string.pdf_params_null);
		} else {
			// A manlist cached under this id lets the document open with no network request.
			String savedManlist = PDFOpenHelper.getManlistContent(this, pdfId);
			if (GeneralTools.isEmpty(savedManlist)) {
				// With nothing cached and no connection, a dialog is shown and nothing else
				// happens.
				if (!GeneralTools.isNetworkConnected()) {
					PDFOpenHelper.showDialog(this, ralrano.core.R.string.common_network_disable);
				} else {
					mWaitDialog.show();
					Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							mWaitDialog.dismiss();
							if (response != null) {
								// The manlist is saved before opening, so the next open of the
								// same id skips the network.
								PDFOpenHelper.saveManlistContent(HUAWEI_StudyAreaDetailPager.this, pdfId, response.toString());
								PDFManlist manlist = GeneralTools.convertJsonToObject(response.toString(),PDFManlist.class);
								final PDFParams params = new PDFParams(manlist, pdfId, 0, true, false);
								params.setCurrentRatio(currentRatio);
								PDFOpenHelper.openDocument(HUAWEI_StudyAreaDetailPager.this, params, false, null,PDFConfig.Direct.None);
							} else {
								// A null manlist falls back to resolving the address through
								// changeURL.
								changeURL(pdfId, baseUrl, currentRatio);
							}
						}

					};
					Response.ErrorListener error = new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mWaitDialog.dismiss();
							// Errors also fall back to changeURL, unless checkTokenExpired returns
							// true.
							if (!GeneralTools.checkTokenExpired(HUAWEI_StudyAreaDetailPager.this, error)) {
								changeURL(pdfId, baseUrl, currentRatio);
							}
						}
					};
					// For a baseUrl of "…/book", this requests "…/book.manlist?v=2014".
					mRequestHelper.getJSONObject4Get(baseUrl + ".manlist?v=2014", 180000, false,success, error);
				}
			} else {
				PDFManlist manlist = GeneralTools.convertJsonToObject(savedManlist, PDFManlist.class);
				final PDFParams params = new PDFParams(manlist, pdfId, 0, true, false);
				params.setCurrentRatio(currentRatio);
				PDFOpenHelper.openDocument(this, params, false, null, PDFConfig.Direct.None);
			}
		}
	}

	/*
	 * 图书下载地址转换，转成常用的PDF路径
	 * url 图书的地址
	 * currentRatio 阅读位置
	 */
	protected void changeURL(String id, final String url, final int currentRatio) {
		// Stored before the URL check, so download's callbacks can use this id as their
		// preferences key.
		this.mPDFId = id;
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(this, getString(ralrano.core.R.string.invalid_url), Toast.LENGTH_SHORT).show();
		} else {
			// The raw url is encoded into the query, so "a b?c" is sent as "a%20b%3Fc".
			String pdfUrl = AppConfig.getHost() + "util/accessurl/?url=" + Uri.encode(url);
			mRequestHelper.getJSONObject4Get(pdfUrl, 180000, true, new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject json) {
					String baseurl = "";
					if (json != null) {
						JSONObject object = json;
						JSONObject detail = object.optJSONObject("detail");
						// A missing "detail" object gives an empty baseurl, and download then
						// falls back to the stored gkp.
						baseurl = detail != null ? detail.optString("url") : "";
						download(baseurl, currentRatio);
					} else {
						download(baseurl, currentRatio);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (!GeneralTools.checkTokenExpired(HUAWEI_StudyAreaDetailPager.this, error)) {
						Toast.makeText(HUAWEI_StudyAreaDetailPager.this, getString(ralrano.core.R.string.bind_failed),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * For a non-empty baseUrl, fetches baseUrl + ".gkp", stores the JSON under mPDFId and opens
	 * the viewer at currentRatio. A null response uses the stored copy instead. An empty baseUrl
	 * skips the network and opens from the stored copy only.
	 */
	protected void download(String baseUrl, final int currentRatio) {
		if (!TextUtils.isEmpty(baseUrl)) {
			String gkpUrl = baseUrl + ".gkp";
			Log.v("tbp", "gkpUrl:" + gkpUrl);
			mWaitDialog.show();
			mRequestHelper.getJSONObject4Get(gkpUrl, 180000, true,
					new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject object) {
					mWaitDialog.dismiss();
					if (object == null) {
						String value = mPDFPref.getString(mPDFId, "");
						if (!TextUtils.isEmpty(value)) {
							PDFGkp pdfGkp = new Gson().fromJson(value, PDFGkp.class);
							Intent intent = new Intent(HUAWEI_StudyAreaDetailPager.this, GikooPDFActivity.class);
							intent.putExtra("pdf_id", mPDFId);
							intent.putExtra("pdf_gkp", pdfGkp);
							intent.putExtra("pdf_update_ratio_flag", true);
							intent.putExtra("pdf_current_ratio", currentRatio);
							// The stored account name is passed to the viewer as its watermark
							// text.
							intent.putExtra("pdf_water_mark",Preferences.getString("account_name", ""));
							startActivity(intent);
						} else {
							Toast.makeText(HUAWEI_StudyAreaDetailPager.this, getString(ralrano.core.R.string.invalid_url), Toast.LENGTH_SHORT).show();
						}
					}  else {
						// commit writes synchronously, so the copy is already stored when the
						// viewer starts.
						mPDFPref.edit().putString(mPDFId, object.toString()).commit();
						PDFGkp pdfGkp = new Gson().fromJson(object.toString(),PDFGkp.class);
						Intent intent = new Intent(HUAWEI_StudyAreaDetailPager.this, GikooPDFActivity.class);
						intent.putExtra("pdf_id", mPDFId);
						intent.putExtra("pdf_gkp", pdfGkp);
						intent.putExtra("pdf_update_ratio_flag", true);
						intent.putExtra("pdf_current_ratio",currentRatio);
						intent.putExtra("pdf_water_mark",Preferences.getString("account_name", ""));
						startActivity(intent);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mWaitDialog.dismiss();
					// Other errors end silently, with no toast.
					GeneralTools.checkTokenExpired(HUAWEI_StudyAreaDetailPager.this, error);
				}
			});
		} else {
			String value = mPDFPref.getString(mPDFId, "");
			if (!TextUtils.isEmpty(value)) {
				PDFGkp pdfGkp = new Gson().fromJson(value, PDFGkp.class);
				Intent intent = new Intent(this, GikooPDFActivity.class);
				intent.putExtra("pdf_id", mPDFId);
				intent.putExtra("pdf_gkp", pdfGkp);
				intent.putExtra("pdf_update_ratio_flag", true);
				intent.putExtra("pdf_current_ratio", currentRatio);
				intent.putExtra("pdf_water_mark",Preferences.getString("account_name", ""));
				startActivity(intent);
			} else {
				// No resolved address and no stored copy means the document cannot open, so a
				// network-disabled toast is shown.
				Toast.makeText(this, getString(ralrano.core.R.string.common_network_disable), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
