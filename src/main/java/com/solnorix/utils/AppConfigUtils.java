/*
 * Reads device facts through static calls: screen size from the system display metrics, connection
 * type from ConnectivityManager, the Android ID from secure settings, and the first non-loopback
 * IPv4 address from the network interfaces. The string lookups return "" instead of null when
 * nothing is found, so their results can go straight into request parameters.
 */
package com.solnorix.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 设备信息：屏幕尺寸、网络类型、设备标识和 IP
 */
public class AppConfigUtils {

    public static int getScreenWidth() {
        // Resources.getSystem gives the whole display in its current orientation rather than a
        // window's size, and it needs no Context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * 当前网络："WIFI"、"MOBILE"，无网络为 ""
     */
    public static String getNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and the absence of an active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Every connected type other than Wi-Fi, Ethernet included, is reported as "MOBILE".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 本机第一个非回环 IPv4 地址，没有时为 ""
     */
    public static String getDeviceIp(Context context) {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when the device has no interfaces, hence the
            // null check in the loop condition.
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    // Interfaces are walked in the order the system returns them, so on a device
                    // with several links the address picked depends on that order. IPv6 addresses
                    // are skipped.
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Socket errors are printed and the method falls through to "".
            e.printStackTrace();
        }
        return "";
    }
}
