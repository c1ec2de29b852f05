/*
 * Holds one shared app registration record in a single process-wide instance, so any thread can
 * read the last record written.
 */
package com.jd.push;

import com.weltetia.jdpush_new.entity.dbEntity.AppInfo;

/**
 * 最近一次读写的本应用登记记录
 */
public class AppInfoHolder {

    private static final AppInfoHolder instance = new AppInfoHolder();

    /**
     * Volatile, so a record set on one thread is seen by the next read on another; it is null
     * until the first set.
     */
    private volatile AppInfo appInfo;

    public static AppInfoHolder getInstance() {
        return instance;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }
}
