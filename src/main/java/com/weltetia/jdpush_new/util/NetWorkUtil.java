/*
 * Reads the active network from ConnectivityManager and maps it to the code listed on the class. A
 * connected network of any type not matched here gives 1.
 */
package com.weltetia.jdpush_new.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络类型: 0 无网络, 1 未知, 2 WIFI, 3 移动网络, 4 有线
 */
public class NetWorkUtil {

    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected also counts as no network.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_MOBILE:
                return 3;
            case ConnectivityManager.TYPE_ETHERNET:
                return 4;
            default:
                return 1;
        }
    }
}
