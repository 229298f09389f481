/*
 * Opens PYCF_MainPager after login and checks the header, the TEI value and the news tile. The TEI
 * arrives asynchronously, so the test polls for 82 before reading the user name. Clicking the news
 * button shows MPSNewsFragment and hides PYCF_MainFragment, and showMainFrame brings the main
 * fragment back into view.
 */
package com.ralrano.oem.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;
import com.ralrano.oem.ui.fragments.PYCF_MainFragment;
import com.ralrano.ui.fragments.MPSNewsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The PYCF main screen, as MPSFlowPager opens it for a returning user: header, TEI, tiles. */
@RunWith(RobolectricTestRunner.class)
public class PYCF_MainPagerTest {

    @Test
    public void showsUserAndTeiAndTileOpensItsPage() throws Exception {
        AppEnv.login("test01", "secret01");
        PYCF_MainPager pager = Robolectric.buildActivity(PYCF_MainPager.class).setup().get();
        TextView tei = (TextView) pager.findViewById(R.id.pycf_tei);
        // contentEquals compares the CharSequence directly and stays false until the value
        // arrives.
        AppEnv.waitUntil(() -> "82".contentEquals(tei.getText()));
        assertEquals("Tess Tester", ((TextView) pager.findViewById(R.id.pycf_username)).getText().toString());

        pager.findViewById(R.id.pycf_news_btn).performClick();
        // The fragment transaction commits asynchronously, so the tag lookup is polled.
        AppEnv.waitUntil(() -> pager.getSupportFragmentManager().findFragmentByTag("MPSNewsFragment") != null);
        Fragment news = pager.getSupportFragmentManager().findFragmentByTag("MPSNewsFragment");
        assertTrue(news instanceof MPSNewsFragment && news.isVisible());
        // The main fragment is hidden rather than removed, so its tag still finds it.
        assertTrue(pager.getSupportFragmentManager().findFragmentByTag(PYCF_MainFragment.TAG).isHidden());

        pager.showMainFrame();
        AppEnv.waitUntil(() -> pager.getSupportFragmentManager().findFragmentByTag(PYCF_MainFragment.TAG).isVisible());
    }
}
