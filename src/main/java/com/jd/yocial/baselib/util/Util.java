package com.jd.yocial.baselib.util;

import android.os.SystemClock;

public class Util {
    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime = -MIN_CLICK_INTERVAL;

    /**
     * True when the last accepted click came less than half a second ago.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        long passed = now - lastClickTime;
        if (passed >= 0 && passed < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
