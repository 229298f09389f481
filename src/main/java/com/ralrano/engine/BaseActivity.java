package com.ralrano.engine;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: each live screen is kept in AppManager, so the app can close
 * them all (e.g. after a language change).
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.add(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.remove(this);
		super.onDestroy();
	}
}
