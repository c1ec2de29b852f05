/*
 * Reports the device's network details without keeping any state between calls. getIPAddress walks
 * the system network interfaces. getNetworkState classifies the active connection through
 * ConnectivityManager. getWifiName calls getNetworkState to confirm Wi-Fi before it reads the SSID
 * from WifiManager.
 */
package com.jd.yocial.baselib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's network: its IP address, the kind of connection and the Wi-Fi name.
 */
public class NetStateUtil {
    /**
     * Returned by getNetworkState when there is no active network or it is not connected.
     */
    public static final String NETWORK_NONE = "none";
    /**
     * Returned for a Wi-Fi connection; getWifiName compares against this value before reading the
     * SSID.
     */
    public static final String NETWORK_WIFI = "wifi";

    /**
     * The first non-loopback address of an interface that is up, IPv4 or IPv6 (without its
     * "%scope"), or "" when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down are skipped even if they still hold addresses.
                if (!intf.isUp()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    // An address is kept only when its family matches the request. With useIPv4
                    // true, only Inet4Address instances pass; with false, only non-IPv4 addresses
                    // pass.
                    if (addr.isLoopbackAddress() || (addr instanceof Inet4Address) != useIPv4) {
                        continue;
                    }
                    String host = addr.getHostAddress();
                    // IPv6 link-local addresses carry a zone suffix, which is cut off here:
                    // fe80::1%wlan0 becomes fe80::1.
                    int scope = host.indexOf('%');
                    return scope < 0 ? host : host.substring(0, scope);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no up interface has a matching address, or when listing the interfaces
        // threw.
        return "";
    }

    /** "none", "wifi", "2g", "3g", "4g" or "mobile" for another mobile network. */
    public static String getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            // Every connected type other than Wi-Fi is classified by subtype. Any subtype not
            // listed above, including the unknown subtype 0, yields "mobile".
            default:
                return "mobile";
        }
    }

    /** The connected Wi-Fi's SSID without quotes, or "" when not on Wi-Fi. */
    public static String getWifiName(Context context) {
        // Checked first, so the SSID is only read while the active connection is Wi-Fi.
        if (!NETWORK_WIFI.equals(getNetworkState(context))) {
            return "";
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // UNKNOWN_SSID is the placeholder WifiManager reports when the name cannot be read; it is
        // mapped to "" like a null SSID.
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // The SSID comes wrapped in double quotes, so "Home" with quotes becomes Home. Every quote
        // character is removed, including any inside the name itself.
        return ssid.replace("\"", "");
    }
}
