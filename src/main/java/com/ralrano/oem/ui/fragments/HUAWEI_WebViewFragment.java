/*
 * Hosts a WebView that shows either a URL or, for type 255, an HTML fragment, with a title bar, an
 * optional back/forward/reload bar and a progress bar. open stores the title, target, type and bar
 * flag; if the view already exists it loads them at once, otherwise onViewCreated loads them after
 * building the view, so open works before or after view creation. Every load after the first sets
 * mClearHistory, and the WebViewClient then clears the history when the new page finishes.
 * openFileChooser on the chrome client keeps the page's upload callback and starts an image
 * picker, and onActivityResult passes the picked image back once.
 */
package com.ralrano.oem.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;
import com.ralrano.listeners.OnMenuToggleListener;
import com.ralrano.ui.MPSHuaWeiMainPager;

import ralrano.core.appmsg.AppMsg;

import java.io.File;

public class HUAWEI_WebViewFragment extends Fragment implements View.OnClickListener {

	public final static String TAG = HUAWEI_WebViewFragment.class.getSimpleName();
	/**
	 * Request code for the image picker; onActivityResult handles only this code.
	 */
	public final static int FILECHOOSER_RESULTCODE = 100;

	private ImageView mMenuLeft;
	private TextView mMenuTitle;
	private View mOperatorLayout;
	private ImageView mWebGoback;
	private ImageView mWebForward;
	private CheckBox mWebLoad;
	private ProgressBar mWebProgress;
	private WebView mWebView;
	private String mTarget;
	private String mTitle;
	/**
	 * 255 means mTarget holds HTML markup; any other value treats it as a URL.
	 */
	private int mType;
	/**
	 * Pending upload callback from the page; it is answered once in onActivityResult and then
	 * cleared.
	 */
	private ValueCallback<Uri> mValueCallback;
	private boolean isFromHome = false;
	/**
	 * Set right after the first loadData in onViewCreated, not when a page finishes; from then on
	 * open loads directly.
	 */
	private boolean isLoadFinished = false;
	private boolean isShowBar = false;
	/**
	 * Set by loadData on a reopen and consumed in onPageFinished.
	 */
	private boolean mClearHistory = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_huawei_webview, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		
		// The current content is loaded into every new view. Later content changes go through
		// open().
		loadData();
		// Only set after the first load, so that load never clears the history.
		isLoadFinished = true;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initView(View view) {
		mMenuLeft = (ImageView) view.findViewById(R.id.menu_left);
		mMenuTitle = (TextView) view.findViewById(R.id.menu_title);
		mOperatorLayout = view.findViewById(R.id.layout_operator);
		mWebGoback = (ImageView) view.findViewById(R.id.web_goback);
		mWebForward = (ImageView) view.findViewById(R.id.web_forward);
		mWebLoad = (CheckBox) view.findViewById(R.id.web_load);
		mWebProgress = (ProgressBar) view.findViewById(R.id.web_progress);
		mWebView = (WebView) view.findViewById(ralrano.core.R.id.webview);

		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 根据cache-control获取数据。
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		// The database and app caches live under the app's cache directory.
		mWebView.getSettings().setDatabasePath(getActivity().getCacheDir() + "/databaseCache");
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setAppCachePath(getActivity().getCacheDir() + "/webviewCache");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.getSettings().setAllowContentAccess(true);
		}
		mWebView.getSettings().setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// File access stays on, but pages loaded from file URLs can't read other file URLs or
			// reach other origins from script.
			mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}

		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.i("onPageStarted", url);
				// The reload checkbox is unchecked while a page loads and checked when it
				// finishes; onClick relies on this.
				mWebLoad.setChecked(false);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i("onPageFinished", url);
				mWebLoad.setChecked(true);
				// History is cleared only after the new page has finished, so the previous target
				// drops out of Back.
				if (mClearHistory) {
					view.clearHistory();
					mClearHistory = false;
				}
				initWebState();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// links inside HTML content (type 255) open in an external browser
				if (mType == 255) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No installed app handles this link; stay on the page.
					}
				} else {
					view.loadUrl(url);
				}
				// Returning true means the WebView never navigates on its own: HTML content hands
				// links to another app, and URL content loads them in this view.
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error aborts the load.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.e("web-console", errorCode + " [from line " + failingUrl + " for " + description + "]");
			}

		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				// Returning true consumes console messages, so the default handler never logs
				// them.
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Log.i("onProgressChanged", "" + newProgress);
				mWebProgress.setProgress(newProgress);
				// The progress bar is hidden only at 100 and shown again for any lower value.
				if (newProgress == 100) {
					mWebProgress.setVisibility(View.GONE);
				} else {
					mWebProgress.setVisibility(View.VISIBLE);
				}
			}

			// These three overloads don't override a public WebChromeClient method; the shorter
			// ones pass nulls down to this one. The accept type is ignored and the picker always
			// asks for images.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

				mValueCallback = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, getString(R.string.huawei_pick_img)),
						FILECHOOSER_RESULTCODE);
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				openFileChooser(uploadMsg, acceptType, null);
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, null);
			}

		});

		if (getArguments() != null) {
			isFromHome = getArguments().getBoolean("is_from_home");
		}
		if (isFromHome) {
			mMenuLeft.setImageResource(R.drawable.ic_v4_back_black);
		} else {
			mMenuLeft.setImageResource(R.drawable.ic_v4_title_menu);
		}

		mWebForward.setOnClickListener(this);
		mWebGoback.setOnClickListener(this);
		mWebLoad.setOnClickListener(this);
		mMenuLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mMenuLeft) {
			if (isFromHome) {
				getActivity().finish();
			} else {
				OnMenuToggleListener toggleListener = (OnMenuToggleListener) MPSHuaWeiMainPager.listeners
						.getListener();
				if (toggleListener != null)
					toggleListener.toggle();
			}
		} else if (v == mWebGoback) {
			// initWebState runs again in onPageFinished, once the navigation has completed.
			mWebView.goBack();
			initWebState();
		} else if (v == mWebForward) {
			mWebView.goForward();
			initWebState();
		} else if (v == mWebLoad) {
			// The checkbox toggles before this runs: clicking a finished (checked) page unchecks
			// it and reloads, while clicking during a load (unchecked) checks it and stops
			// loading.
			if (!mWebLoad.isChecked()) {
				mWebView.reload();
			} else {
				mWebView.stopLoading();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// With no pending upload callback the result is ignored.
		if (null == mValueCallback)
			return;

		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (resultCode == Activity.RESULT_OK && intent != null) {
				Uri result = intent.getData();
				if (result != null) {
					String scheme = result.getScheme();
					Log.e(TAG, " resovle the scheme :" + scheme);
					// Content URIs are turned into a file URI when the "_data" column gives a
					// path; otherwise the picked URI is passed back unchanged.
					if (scheme.endsWith("content")) {
						String realPath = getImageRealPath(result);
						if (realPath != null) {
							result = Uri.fromFile(new File(realPath));
						}
					} 
				}
				mValueCallback.onReceiveValue(result);
				// Cleared so the same callback is never answered twice.
				mValueCallback = null;
			} else {
				// Cancel or no data still answers the page with null so its upload request ends.
				mValueCallback.onReceiveValue(null);
				mValueCallback = null;
			}
		}
	}

	/**
	 * Returns null when the query gives no cursor, no rows or no "_data" column.
	 */
	private String getImageRealPath(Uri imageUri) {
		String realPath = null;
		// A null projection returns every column, so "_data" is found if the provider has it.
		Cursor cursor = getActivity().getContentResolver().query(imageUri, null, null, null, null);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int dataColumn = cursor.getColumnIndex("_data");
				if (dataColumn != -1) {
					realPath = cursor.getString(dataColumn);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return realPath;
	}

	private void loadData() {
		// Bar visibility and title are applied on every load, so a reopen can change both.
		mOperatorLayout.setVisibility(isShowBar ? View.VISIBLE : View.GONE);
		mMenuTitle.setText(mTitle);
		
		// On reopen the history is cleared once the new page finishes, so Back does not return to
		// the previous target.
		if (isLoadFinished) {
			mClearHistory = true;
		}

		// type 255: the target is HTML markup rather than a URL
		if (mType == 255) {
			// HTML content is laid out at device width without zooming out; URLs use a wide
			// viewport zoomed out to fit.
			mWebView.getSettings().setUseWideViewPort(false);
			mWebView.getSettings().setLoadWithOverviewMode(false);
			// Unescapes &lt; and &gt; and removes every backslash, e.g. "&lt;p class=\"x\"&gt;"
			// becomes "<p class="x">".
			mTarget = mTarget.replace("&lt;", "<").replace("&gt;", ">").replace("\\", "");
			// The markup is loaded with no base URL.
			mWebView.loadDataWithBaseURL(null, mTarget, "text/html", "utf-8", null);
		} else {
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);
			if (!TextUtils.isEmpty(mTarget)) {
				Log.e(TAG, "load url :" + mTitle + mTarget);
				if (!(mTarget.startsWith("http://") || mTarget.startsWith("https://"))) {
					mTarget = "http://" + mTarget;
					Log.e(TAG, "change to load url :" + mTitle + mTarget);
				}
				mWebView.loadUrl(mTarget);
				initWebState();
			} else {
				// With an empty URL only a message is shown, and the WebView keeps its previous
				// page.
				AppMsg.makeText(getActivity(), "url will be loaded can't be empty !", AppMsg.STYLE_INFO)
						.show();
			}
		}
	}

	private void initWebState() {
		mWebGoback.setEnabled(mWebView.canGoBack());
		mWebForward.setEnabled(mWebView.canGoForward());
	}
	
	/**
	 * May be called before the view exists; the stored values are then loaded by onViewCreated.
	 */
	public void open(String title, String target, int type, boolean isShowBar) {
		mTitle = title;
		mTarget = target;
		mType = type;
		this.isShowBar = isShowBar;
		
		if (isLoadFinished) {
			loadData();
		}
	}

	@Override
	public void onDestroy() {
		// The WebView is detached from its parent and emptied before destroy is called.
		ViewGroup parent = (ViewGroup) mWebView.getParent();
		if (parent != null) {
			parent.removeView(mWebView);
		}
		mWebView.removeAllViews();
		mWebView.destroy();
		super.onDestroy();
	}

}
