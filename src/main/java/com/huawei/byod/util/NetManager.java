package com.huawei.byod.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Device and network details for the MDM requests.
 */
public class NetManager {
    private static final String LOG_TAG = "NetManager";
    private Context context;

    public NetManager(Context context) {
        this.context = context;
    }

    /** This app's package info; null if the package manager does not know it. */
    public PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "no package info", e);
            return null;
        }
    }

    /** The Wi-Fi MAC address, "" when it cannot be read. */
    public String getLocalMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /** The first IPv4 address of the device that is not a loopback address, "" when there is none. */
    public String getIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "no ip address", e);
        }
        return "";
    }

    /** The phone's IMEI, or defaultImei when it cannot be read (no permission, no phone). */
    @SuppressWarnings("deprecation")
    public String getImei(Context context, String defaultImei) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (imei != null && imei.length() > 0) {
                return imei;
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "IMEI not readable: " + e);
        }
        return defaultImei;
    }

    public String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getCurrentTimeFormatStr() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
