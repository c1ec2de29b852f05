/*
 * Runnable that writes one string under a key in a named preferences file; PushCache.save builds
 * one and posts it to the main looper after updating its in-memory copy.
 */
package com.jd.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SP文件写任务
 * 
 */

class PrefWriteTask implements Runnable {

    final PushCache owner;
    final String file;
    final String key;
    final String value;

    PrefWriteTask(PushCache owner, String file, String key, String value) {
        this.owner = owner;
        this.file = file;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        SharedPreferences sp = owner.context.getSharedPreferences(file, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously, and tasks posted to one handler run in post order, so the
        // later save of a key wins.
        editor.commit();
    }
}
