/*
 * Static helpers for boolean flags in the app's default shared preferences file, plus a map put
 * that skips null input; init has an empty body, so calling it first changes nothing.
 */
package com.jd.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public abstract class PreferenceUtil {
    
    public static void init(Context context){
    }
    
    /**
     * The entry is added only when map, key and value are all non-null; otherwise the call does
     * nothing, so this path never stores a null in the map.
     */
    public static void putIfNotNull(Map<String, String> map, String key, String value) {
        if (map != null && key != null && value != null) {
            map.put(key, value);
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        init(context);
        SharedPreferences preferences;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        init(context);
        // save to file in application
        SharedPreferences preferences;
        SharedPreferences.Editor editor;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
