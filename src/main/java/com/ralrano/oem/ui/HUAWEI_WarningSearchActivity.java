/*
 * Shows a titled web page in a JavaScript-enabled WebView. The page URL carries the stored account
 * name, Base64-encoded without line wraps and URL-encoded, as its Auth parameter. Links on one
 * host stay in the WebView, other links go to an external viewer, and a load error replaces the
 * page with a bundled error page.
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

public class HUAWEI_WarningSearchActivity  extends Activity {
	private TextView mTitle;
	private ImageButton mBack;
	private WebView 	mProductLines;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huawei_product_lines);
		initUI();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The language configuration is reapplied each time the screen returns to the foreground.
		GeneralTools.updateLanguageConfiguration(this);
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initUI(){
		mBack =(ImageButton)findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mTitle = (TextView) findViewById(R.id.title_bar_title);
		mTitle.setText(ralrano.core.R.string.huawei_warning_search);
		mProductLines = (WebView)findViewById(R.id.product_lines);
		mProductLines.setWebViewClient(new MyWebViewClient());                         
		mProductLines.getSettings().setJavaScriptEnabled(true);  
		String accountName=Preferences.getString("account_name", "");
		// An account name "ab" encodes to "YWI=", which Uri.encode turns into "YWI%3D". An empty
		// name gives an empty Auth value.
		String weburl = "http://elearning.example/eclass/APPInterface/InformationQuery?MC=d2FybmluZ3NlYXJjaA==&Auth="+Uri.encode(Base64.encodeToString(accountName.getBytes(),Base64.NO_WRAP));
		mProductLines.loadUrl(weburl);
	}

	private class MyWebViewClient extends WebViewClient {  
		@Override  
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Trace.i("mzw", "the web view url === "+Uri.parse(url).getHost());
			// Links on the support host stay in the WebView, all others open externally
			if("support.example".equals(Uri.parse(url).getHost())){
				return false;
			}else{
				// Other links go to whatever app handles ACTION_VIEW. If there is none, the
				// failure is only logged, and returning true still keeps the WebView from loading
				// the link.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Trace.i("mzw", "no activity for url === "+url);
				}
			}
			return true;  
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error swaps the failing page for the bundled asset page.
			mProductLines.loadUrl("file:///android_asset/errorPage.html");
		}
	}  
}
