/*
 * Shows the product-support query page in a full-screen WebView under a title bar with a back
 * button. initUI sets the back button to finish the activity, turns on JavaScript and loads the
 * query endpoint with a fixed MC value and an Auth value built from the saved account name.
 * MyWebViewClient logs each link's host and keeps only links on the host named in its check inside
 * the WebView. Every other link goes to the system, and a failed load shows a bundled error page.
 * onResume reapplies the language configuration.
 */
package com.ralrano.oem.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;

import ralrano.core.utils.Trace;

public class HUAWEI_ProductSurpportActivity extends Activity {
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
		mTitle.setText(ralrano.core.R.string.huawei_product_surpport);
		mProductLines = (WebView) findViewById(R.id.product_lines);
		mProductLines.setWebViewClient(new MyWebViewClient());
		mProductLines.getSettings().setJavaScriptEnabled(true);
		// This is an empty string when no account is saved, which gives an empty Auth parameter.
		String username = Preferences.getString("account_name", "");
		// The same endpoint as the order query page is loaded with a different fixed MC literal.
		// Auth is the account name Base64-encoded with NO_WRAP and then passed through Uri.encode,
		// so +, / and = stay inside the parameter.
		mProductLines
				.loadUrl("http://courses.example/eclass/APPInterface/InformationQuery?MC=cHJvZHVjdHN1cHBvcnQ=&Auth="
						+ Uri.encode(Base64.encodeToString(username.getBytes(),
								Base64.NO_WRAP)));
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The host is logged for every navigation before the decision is made.
			Trace.i("ui", "the web view url === "
					+ Uri.parse(url).getHost());
			// Only this exact host stays in the WebView. Any other host, or a null host, is opened
			// outside.
			if ("helpdesk.example".equals(Uri.parse(url).getHost())) {
				return false;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				// The outer activity is named explicitly so the call runs on it from inside the
				// client class. Returning true keeps the WebView from loading the link, even when
				// startActivity failed.
				HUAWEI_ProductSurpportActivity.this.startActivity(intent);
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
