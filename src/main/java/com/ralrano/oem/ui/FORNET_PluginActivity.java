/*
 * Shows a remote plugin page in a JavaScript-enabled WebView, passing the stored token in the
 * query string. Its WebViewClient decides which links stay inside the WebView.
 */
package com.ralrano.oem.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;

import ralrano.core.utils.Trace;

@SuppressLint("SetJavaScriptEnabled")
public class FORNET_PluginActivity extends Activity{
	private WebView pluginList;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_activity);
		initUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        GeneralTools.updateLanguageConfiguration(this);
    }
	 
	 private void initUI(){
		 pluginList = (WebView) findViewById(R.id.plugin_list);
		 pluginList.setWebViewClient(new MyWebViewClient());
		 pluginList.getSettings().setJavaScriptEnabled(true);
		 // With no stored token, the URL ends in an empty token parameter.
		 String token = Preferences.getString("token", "");
		 pluginList.loadUrl("https://orders.vendor.example/?token="+token);
    }
	
	
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Trace.e("plugin", "the url ==== ||||" + url);
			// The goBackToNavigation URL closes the activity. Links whose host is not the plugin
			// site, including URLs with no host, go to an external app through ACTION_VIEW and
			// return true. Same-host links return false and load in place.
			boolean retValue = false;
			if ("protocol:fornet:goBackToNavigation".equals(url)){
				FORNET_PluginActivity.this.finish();
			} else {
				Uri parse = Uri.parse(url);
				String host = parse.getHost();
				// links outside the plugin site open in an external app
				if(!"orders.vendor.example".equals(host)){
					Intent intent = new Intent(Intent.ACTION_VIEW, parse);
					try {
						FORNET_PluginActivity.this.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// If no app can open the link it is only logged, and the WebView still
						// does not load it.
						Trace.e("plugin", "no app can open ||||" + url);
					}
					retValue = true;
				}
				
			}
			return retValue;
		}
		
	}

}
