// Stand-in for the JPush SDK's InstrumentedActivity (not served by any registry): the Activity base that reports activity use to the push service.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
