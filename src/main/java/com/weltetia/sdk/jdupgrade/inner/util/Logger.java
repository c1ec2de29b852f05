package com.weltetia.sdk.jdupgrade.inner.util;

import android.util.Log;

/**
 * The upgrade SDK's log, under the tag "JDUpgrade".
 */
public final class Logger {
    private static final String TAG = "JDUpgrade";

    public static void debug(String module, String message) {
        Log.d(TAG, module + ": " + message);
    }

    public static void error(String module, Throwable t) {
        Log.e(TAG, module, t);
    }
}
