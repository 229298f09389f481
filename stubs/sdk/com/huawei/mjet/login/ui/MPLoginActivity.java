// Stand-in for the Huawei MJet SDK's MPLoginActivity (not served by any registry): the Activity base of the login screen.
package com.huawei.mjet.login.ui;

import android.app.Activity;

public class MPLoginActivity extends Activity {
}
