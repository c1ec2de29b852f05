/*
 * Reads and writes string settings in the private preferences file "jd_upgrade", opened through
 * AppContext's context on every call. putString applies asynchronously, yet a getString right
 * after it in the same process already sees the new value.
 */
package com.weltetia.sdk.jdupgrade.inner.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltetia.sdk.jdupgrade.inner.AppContext;

/**
 * The upgrade SDK's own preferences.
 */
public final class PrefsHelper {
    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("jd_upgrade", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
