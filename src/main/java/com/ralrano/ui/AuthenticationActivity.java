package com.ralrano.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * First-launch step of the BANKCOMM flow, between the splash of MPSFlowPager and the login. The
 * login itself authenticates the user, so this step goes on to the login form.
 */
public class AuthenticationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MPSLoginPager.class));
		finish();
	}
}
