/*
 * Process-wide singleton that keeps an in-memory copy of string values for each preferences file
 * and key. save updates the copy at once and posts a PrefWriteTask to the main looper for the disk
 * write. get reads the copy first and falls back to the file. Reads and writes are synchronized on
 * the instance.
 */
package com.jd.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * SP 存储缓存
 * 
 */

public class PushCache {

    private Handler handler;
    Context context;
    private static volatile PushCache instance;
    private Map<String, Map<String, String>> cache;

    private PushCache(Context ctx) {
        context = ctx;
        handler = new Handler(Looper.getMainLooper());
        cache = new HashMap<String, Map<String, String>>();
    }

    /**
     * The first caller's Context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static PushCache getInstance(Context ctx) {
        if (instance == null) {
            synchronized (PushCache.class) {
                if (instance == null) {
                    instance = new PushCache(ctx);
                }
            }
        }
        return instance;
    }

    private synchronized String getCached(String file, String key) {
        String value = "";
        try {
            if (cache != null && !TextUtils.isEmpty(file) && !TextUtils.isEmpty(key)) {
                Map<String, String> m = cache.get(file);
                if (m != null) {
                    // A missing key yields null here, which get treats the same as empty.
                    value = m.get(key);
                }
            }
        } catch (Throwable e) {
        }
        return value;
    }

    private synchronized void putCached(String file, String key, String value) {
        if (cache == null){
            cache = new HashMap<String, Map<String, String>>();
        }
        Map<String, String> map = cache.get(file);
        if (map == null){
            map = new HashMap<String, String>();
        }
        map.put(key, value);
        cache.put(file, map);
    }

    public synchronized void save(String file, String key, String value) {
        putCached(file,key,value);
        handler.post(new PrefWriteTask(this, file, key, value));
    }

    public synchronized String get(String file, String key, String def) {
        String value;
        value = getCached(file,key);
        // A null or empty cached value falls back to disk. For example, after save("f","k","")
        // this returns the file's stored value or def, even if the posted write has not run yet.
        if (TextUtils.isEmpty(value)) {
            SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_MULTI_PROCESS);
            value = sp.getString(key, def);
        }
        return value;
    }
}
