/*
 * Tests the VPN and device-info providers, built by reflection with the Robolectric application as
 * context. The VPN test records each status passed to the callback and logs in. It then checks the
 * status, the account, a round trip through encryption and URL parsing, and finally logs out. The
 * device test asks twice for the id.
 */
package com.huawei.byod.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.idesk.mdm.IDeviceInfoProvider;
import com.huawei.idesk.sdk.server.IVpnApiService;
import com.huawei.idesk.sdk.server.IVpnCallBack;
import com.huawei.idesk.sdk.server.IVpnServiceProvider;
import com.huawei.svn.sdk.server.SvnApiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The VPN and device-info providers, loaded by class name as the iDesk container does. */
@RunWith(RobolectricTestRunner.class)
public class VpnProvidersTest {

    @Test
    public void loginReportsOnlineAndLogoutOffline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IVpnServiceProvider provider = (IVpnServiceProvider) Class.forName("com.huawei.byod.sdk.server.VpnServiceProvider").newInstance();
        IVpnApiService vpn = provider.getiDeskVpnApi(context);
        // A plain list is enough because the assertions expect statusNotify to have run before
        // login and logout return.
        final List<Integer> statuses = new ArrayList<Integer>();
        vpn.setCallBack(new IVpnCallBack() {
            @Override
            public void statusNotify(int iStatus, int iErrorCode) {
                statuses.add(iStatus);
            }

            @Override
            public void writeLog(String strLog, int iLevel) {
            }
        });

        assertEquals(0, vpn.login("alice", "secret", "gateway.example:443", context.getPackageCodePath()));
        // Exactly one ONLINE notice is expected from login, compared against the list as a whole.
        assertEquals(Arrays.asList(SvnApiService.STATUS_ONLINE), statuses);
        assertEquals(SvnApiService.STATUS_ONLINE, vpn.getVPNStatus());
        assertEquals("alice", vpn.getAccountName());

        byte[] plain = "report".getBytes("UTF-8");
        byte[] sealed = vpn.encryptContent(plain);
        // The test checks only that encryption changes the bytes and that decryption restores
        // them, not any particular cipher.
        assertFalse(Arrays.equals(plain, sealed));
        assertArrayEquals(plain, vpn.decryptContent(sealed));
        // Parsing yields the scheme, host, port and the path with its query; the URL gives no
        // port, so 443 is expected for https.
        assertArrayEquals(new String[]{"https", "gateway.example", "443", "/a?b=1"}, vpn.parseURL("https://gateway.example/a?b=1"));

        assertEquals(0, vpn.logout());
        assertEquals(Arrays.asList(SvnApiService.STATUS_ONLINE, SvnApiService.STATUS_OFFLINE), statuses);
        assertEquals(SvnApiService.STATUS_OFFLINE, vpn.getVPNStatus());
    }

    @Test
    public void deviceIdIsStable() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IDeviceInfoProvider provider = (IDeviceInfoProvider) Class.forName("com.huawei.byod.sdk.mdm.iDeskDeviceInfoProvider").newInstance();
        String id = provider.iDeskDeviceInfo(context).getDeviceId();
        // Two separate info objects must report the same non-empty id.
        assertTrue(id != null && id.length() > 0);
        assertEquals(id, provider.iDeskDeviceInfo(context).getDeviceId());
    }
}
