/*
 * Adds HUAWEI_PluginFragment to a plain FragmentActivity and taps its three tiles in turn. For
 * each tile, the page helper checks which class the started intent names, then builds that
 * activity from the intent. It returns the URL the activity's product_lines web view loaded. Only
 * the contract page's address carries an Auth value.
 */
package com.ralrano.oem.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;
import com.ralrano.oem.ui.HUAWEI_MyContractPager;
import com.ralrano.oem.ui.HUAWEI_OpenClassPager;
import com.ralrano.oem.ui.HUAWEI_ProductLines;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plugin page of the generic main pager's menu: its tiles open the open-class, product-line and contract pages. */
@RunWith(RobolectricTestRunner.class)
public class HUAWEI_PluginFragmentTest {

    @Test
    public void tilesOpenTheirPagesWithTheUsersAuth() throws Exception {
        AppEnv.login("test01", "secret01");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HUAWEI_PluginFragment plugin = new HUAWEI_PluginFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, plugin).commit();
        // The commit runs asynchronously, so the tiles are looked up only once the view exists.
        AppEnv.waitUntil(() -> plugin.getView() != null);

        assertEquals("http://courses.example/zone/pub/wechat/openclass.html",
                page(host, plugin, R.id.open_class_img, HUAWEI_OpenClassPager.class));
        assertEquals("http://courses.example/zone/pub/wechat/productlines.html",
                page(host, plugin, R.id.order_img, HUAWEI_ProductLines.class));
        // "test01" in base64, on one line
        assertEquals("http://courses.example/zone/pub/wechat/mycontract.html?Auth=dGVzdDAx",
                page(host, plugin, R.id.contract_img, HUAWEI_MyContractPager.class));
    }

    /** Taps a tile, starts the page it asks for and gives the URL its web view loads. */
    private static String page(FragmentActivity host, HUAWEI_PluginFragment plugin, int tile, Class<? extends Activity> expected) {
        // getNextStartedActivity removes the intent it returns, so after each tap it reads the
        // intent that tap started.
        plugin.getView().findViewById(tile).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(expected, intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.product_lines)).getLastLoadedUrl();
    }
}
