/*
 * Holds what init stores, in static fields the rest of the SDK reads, plus one UpgradeStrategy
 * shared by every caller of getStrategy. Nothing is set until init runs, so before that the
 * getters return null and the view checks report false. The custom remind and download view
 * classes come from the config and are built by reflection on each get call, so every prompt gets
 * a new view object.
 */
package com.weltetia.sdk.jdupgrade.inner;

import android.content.Context;

import com.weltetia.sdk.jdupgrade.DownloadView;
import com.weltetia.sdk.jdupgrade.RemindView;
import com.weltetia.sdk.jdupgrade.UpgradeConfig;
import com.weltetia.sdk.jdupgrade.UpgradeEventListener;
import com.weltetia.sdk.jdupgrade.inner.task.UpgradeStrategy;
import com.weltetia.sdk.jdupgrade.inner.util.Logger;

/**
 * What JDUpgrade.init was given: the application context, the app's id and secret and its
 * config. "Cached" views are the app's own view classes from the config, made fresh per prompt.
 */
public final class AppContext {
    private static Context context;
    private static String appId;
    private static String appSecret;
    private static UpgradeConfig config;
    /**
     * Created when the class loads, not in init, so it exists even before init and is the default
     * strategy of every BaseUpgradeTask.
     */
    private static final UpgradeStrategy strategy = new UpgradeStrategy();

    public static void init(Context context, String appId, String appSecret, UpgradeConfig config) {
        AppContext.context = context;
        AppContext.appId = appId;
        AppContext.appSecret = appSecret;
        AppContext.config = config;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static UpgradeConfig getConfig() {
        return config;
    }

    public static UpgradeStrategy getStrategy() {
        return strategy;
    }

    public static UpgradeEventListener getUpgradeEventListener() {
        return config != null ? config.getUpgradeEventListener() : null;
    }

    public static boolean isRemindViewCached() {
        return config != null && config.getCustomRemindViewClass() != null;
    }

    public static RemindView getCachedRemindView() {
        return isRemindViewCached() ? newInstance(config.getCustomRemindViewClass()) : null;
    }

    public static boolean isDownloadViewCached() {
        return config != null && config.getCustomDownloadViewClass() != null;
    }

    public static DownloadView getCachedDownloadView() {
        return isDownloadViewCached() ? newInstance(config.getCustomDownloadViewClass()) : null;
    }

    private static <T> T newInstance(Class<T> viewClass) {
        try {
            // Uses the public no-argument constructor. A class without one, or whose constructor
            // throws, is logged and yields null, so callers of the get methods must handle null
            // even when the matching isCached check is true.
            return viewClass.newInstance();
        } catch (Exception e) {
            Logger.error("AppContext", e);
            return null;
        }
    }
}
