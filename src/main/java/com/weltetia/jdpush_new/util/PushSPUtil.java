/*
 * Singleton key-value store whose get and put pass straight to PushCache under the one file name
 * jdpush_sp, so every key shares that file.
 */
package com.weltetia.jdpush_new.util;

import android.content.Context;

import com.jd.push.PushCache;

/**
 * 推送的SP存储, 经 PushCache 写入多进程共享的文件
 */
public class PushSPUtil {

    private static final String FILE = "jdpush_sp";

    private static final PushSPUtil instance = new PushSPUtil();

    public static PushSPUtil getInstance() {
        return instance;
    }

    public String get(Context context, String key, String def) {
        return PushCache.getInstance(context).get(FILE, key, def);
    }

    public void put(Context context, String key, String value) {
        PushCache.getInstance(context).save(FILE, key, value);
    }
}
