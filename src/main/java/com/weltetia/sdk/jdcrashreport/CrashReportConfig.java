package com.weltetia.sdk.jdcrashreport;

import com.jd.yocial.baselib.config.AppConfigLib;

/**
 * Settings of the crash reporter: how many reports wait in the queue between uploads and the
 * app's callback for extra data.
 */
public class CrashReportConfig {
    private static final CrashReportConfig config = new CrashReportConfig();
    private static CrashHandleCallback crashHandleCallback;

    /** Reports kept between two uploads; more are dropped. */
    public int queueCapacity = 10;

    public static CrashReportConfig getConfig() {
        return config;
    }

    public static CrashHandleCallback getCrashHandleCallback() {
        return crashHandleCallback;
    }

    public static void setCrashHandleCallback(CrashHandleCallback callback) {
        crashHandleCallback = callback;
    }

    public static boolean isDebug() {
        return AppConfigLib.isDebug();
    }
}
