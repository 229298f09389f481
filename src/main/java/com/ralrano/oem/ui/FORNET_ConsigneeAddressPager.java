/*
 * Activity whose onCreate only calls the superclass and sets no layout.
 */
package com.ralrano.oem.ui;

import android.app.Activity;
import android.os.Bundle;

public class FORNET_ConsigneeAddressPager extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
