/*
 * Forwards debug, info, warning and error messages to android.util.Log only while AppConfigLib
 * reports a debug build. In any other build every call does nothing, and both the tag and the
 * message are dropped.
 */
package com.jd.yocial.baselib.util;

import android.util.Log;

import com.jd.yocial.baselib.config.AppConfigLib;

/**
 * Logs through android.util.Log in debug builds only.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        if (AppConfigLib.isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (AppConfigLib.isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (AppConfigLib.isDebug()) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (AppConfigLib.isDebug()) {
            Log.e(tag, msg);
        }
    }
}
