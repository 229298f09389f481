/*
 * Drives a chapter PDF from course 314's detail pager into GikooPDFActivity under Robolectric,
 * against the AppEnv backend. After login, wifi and the network service, the single test clicks
 * the list's only row, checks that the started intent targets the reader and that an access-URL
 * request went out, then builds the reader from that intent. It reads the page counter and
 * watermark, moves to the last page and tears the reader down. Once the user-task PUT arrives, it
 * reopens with the same intent to see the page kept.
 */
package com.android.galnotec.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.galnotec.phone.service.NetStateService;
import com.android.gikoomlp.phone.CourseDetailActivityTest;
import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;
import com.ralrano.oem.ui.HUAWEI_CourseDetailPager;
import com.ralrano.oem.ui.HUAWEI_CourseDetailPagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A chapter PDF that is only kept as page images: resolved, read in the image pager, page and ratio kept. */
@RunWith(RobolectricTestRunner.class)
public class GikooPDFActivityTest {

    @Test
    public void pageImagesAreReadLastPageKeptAndRatioSent() throws Exception {
        AppEnv.login("test01", "secret01");
        CourseDetailActivityTest.wifi();
        // The main screen starts the network watch before any course opens.
        Robolectric.buildService(NetStateService.class).create();
        HUAWEI_CourseDetailPager pager = HUAWEI_CourseDetailPagerTest.open("314");
        ListView list = (ListView) pager.findViewById(R.id.list_view);
        // The list fills asynchronously; clicking before its single row exists would hit nothing.
        AppEnv.waitUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        AppEnv.waitUntil(() -> shadowOf(pager).peekNextStartedActivity() != null);
        Intent read = shadowOf(pager).getNextStartedActivity();
        assertEquals(GikooPDFActivity.class.getName(), read.getComponent().getClassName());
        assertTrue(AppEnv.backend().received.contains("GET util/accessurl/"));

        ActivityController<GikooPDFActivity> first = Robolectric.buildActivity(GikooPDFActivity.class, read).setup();
        GikooPDFActivity reader = first.get();
        TextView page = (TextView) reader.findViewById(R.id.pdf_page_number);
        assertEquals("1 of 3", page.getText().toString());
        assertEquals("Tess Tester", ((TextView) reader.findViewById(R.id.waterText)).getText().toString());
        ((ViewPager) reader.findViewById(R.id.view_pager)).setCurrentItem(2);
        assertEquals("3 of 3", page.getText().toString());
        first.pause().stop().destroy();
        AppEnv.waitUntil(() -> AppEnv.backend().received.contains("PUT notification/user-task/606/"));

        // A fresh reader from the same intent opens on page 3, showing the page outlived the
        // destroyed one.
        GikooPDFActivity again = Robolectric.buildActivity(GikooPDFActivity.class, read).setup().get();
        assertEquals("3 of 3", ((TextView) again.findViewById(R.id.pdf_page_number)).getText().toString());
    }
}
