/*
 * Picks the device code from build properties. It tests the manufacturer name first, then a
 * display-string match, in that order, so the first match wins and anything else gives 0.
 */
package com.weltetia.jdpush_new.util;

import android.os.Build;

/**
 * 厂商ROM判断. 设备号: 0 其他, 1 小米, 2 华为, 3 魅族
 */
public class RomUtil {

    public static boolean isMIUI() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isFlyme() {
        // The null check guards DISPLAY, and lower-casing makes the match case-insensitive.
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    public static int getDevice() {
        if (isMIUI()) {
            return 1;
        } else if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            return 2;
        } else if (isFlyme()) {
            return 3;
        }
        return 0;
    }
}
