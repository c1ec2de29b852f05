/*
 * Reads the keep-alive switches from preferences through one shared instance. It needs init before
 * the stored values are used.
 */
package com.jd.push;

import android.content.Context;

/**
 * 保活手段的开关, 存于默认SP, 未设置时都打开
 */
public class PushManager {

    private static final PushManager instance = new PushManager();

    private Context context;

    public static PushManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Before init the context is null and every switch reports true; after init, a key never
     * written also reads true.
     */
    private boolean isEnabled(String key) {
        return context == null || PreferenceUtil.getBoolean(context, key, true);
    }

    public boolean isForegroundEnabled() {
        return isEnabled("jdpush_foreground");
    }

    public boolean isOnePxEnabled() {
        return isEnabled("jdpush_one_px");
    }

    public boolean isJobServiceEnabled() {
        return isEnabled("jdpush_job_service");
    }

    public boolean isDaemonServiceEnabled() {
        return isEnabled("jdpush_daemon_service");
    }
}
