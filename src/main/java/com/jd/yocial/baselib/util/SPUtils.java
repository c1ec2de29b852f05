/*
 * Stores and reads single values in SharedPreferences, choosing the typed accessor from the
 * runtime type of the value (for put) or of the default (for get). The shorter overloads fill in
 * the app context from AppConfigLib and the file FILE_NAME, then delegate to the four-argument
 * versions.
 */
package com.jd.yocial.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jd.yocial.baselib.config.AppConfigLib;

/**
 * Keeps strings, numbers and flags in shared preferences, in the app's default file unless a
 * file name is given.
 */
public class SPUtils {
    /**
     * The default preferences file, used by every overload that takes no file name.
     */
    public static final String FILE_NAME = "yocial_sp_file";

    public static void put(String key, Object value) {
        put(AppConfigLib.getAppContext(), FILE_NAME, key, value);
    }

    public static void put(Context context, String key, Object value) {
        put(context, FILE_NAME, key, value);
    }

    public static void put(Context context, String fileName, String key, Object value) {
        // Each put opens its own editor and saves it with apply, which updates memory at once and
        // writes to disk asynchronously.
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Strings and any other type, such as Double or a custom object, are stored as their
            // toString text. A null value stores a null string, which removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static Object get(String key, Object defaultValue) {
        return get(AppConfigLib.getAppContext(), FILE_NAME, key, defaultValue);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return get(context, FILE_NAME, key, defaultValue);
    }

    /**
     * Reads the value as the type of the default value.
     */
    public static Object get(Context context, String fileName, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // The default's type chooses the getter, so it must match the stored type: reading an int
        // key with a Long default throws ClassCastException.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // Any other default, including null, is cast to String here, so a non-String default such
        // as a Double throws ClassCastException.
        return sp.getString(key, (String) defaultValue);
    }
}
