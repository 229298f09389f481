/*
 * Shows the open-class page in a full-screen WebView under a title bar with a back button. initUI
 * sets the back button to finish the activity, turns on JavaScript and loads the page without any
 * account parameter. MyWebViewClient keeps links on the checked host inside the WebView, sends
 * every other link to the system, and shows a bundled error page when a load fails. onResume
 * reapplies the language configuration whenever the screen returns.
 */
package com.ralrano.oem.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;

import ralrano.core.utils.Trace;

public class HUAWEI_OpenClassPager extends Activity {
	private WebView mProductLines;
	private ImageButton mBack;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.huawei_product_lines);
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GeneralTools.updateLanguageConfiguration(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initUI() {
		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		mTitle = (TextView) findViewById(R.id.title_bar_title);
		mTitle.setText(ralrano.core.R.string.huawei_open_class);
		mProductLines = (WebView) findViewById(R.id.product_lines);
		mProductLines.setWebViewClient(new MyWebViewClient());
		mProductLines.getSettings().setJavaScriptEnabled(true);
		Trace.i("ui",
				"the contract url === http://courses.example/zone/pub/wechat/mycontract.html");
		// Unlike the contract page, no Auth parameter is appended, so the request carries nothing
		// from the saved account.
		mProductLines.loadUrl("http://courses.example/zone/pub/wechat/openclass.html");
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only an exact host match stays in the WebView. A subdomain, or a URL whose host is
			// null, goes to the external branch.
			if ("courses.example".equals(Uri.parse(url).getHost())) {
				return false;
			}
			// Any app that handles ACTION_VIEW may take the link. Returning true means the WebView
			// never loads it, even when no app was found.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Trace.i("ui", "no activity to open " + url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The failed page is replaced by the error page bundled in the app's assets.
			mProductLines.loadUrl("file:///android_asset/errorPage.html");
		}
	}
}
