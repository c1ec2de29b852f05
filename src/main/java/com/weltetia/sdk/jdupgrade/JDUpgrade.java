package com.weltetia.sdk.jdupgrade;

import android.app.Application;
import android.content.Context;

import com.weltetia.sdk.jdupgrade.inner.AppContext;
import com.weltetia.sdk.jdupgrade.inner.task.UpgradeTask;
import com.weltetia.sdk.jdupgrade.inner.util.ActivityTracker;
import com.weltetia.sdk.jdupgrade.inner.util.AppInfo;

/**
 * The upgrade SDK's entry: init once, then check, and install what the check found.
 */
public final class JDUpgrade {
    private static ActivityTracker tracker;

    private JDUpgrade() {
    }

    public static void init(Context context, String appId, String appSecret, UpgradeConfig config) {
        Context appContext = AppInfo.getApplicationContext(context);
        AppContext.init(appContext, appId, appSecret, config);
        if (tracker == null && appContext instanceof Application) {
            tracker = new ActivityTracker();
            ((Application) appContext).registerActivityLifecycleCallbacks(tracker);
        }
        if (config.isAutoCheckUpgrade()) {
            UpgradeTask.startCheck(false);
        }
    }

    /** Checks and reports to the callback only; nothing is shown. */
    public static void check(boolean cancelCurrentRequest, UpgradeCallback callback) {
        UpgradeTask.startCheckWithCallback(cancelCurrentRequest, callback);
    }

    /** Reminds of the upgrade the last check found: the upgrade or install prompt. */
    public static void tryInstall() {
        UpgradeTask.tryInstall();
    }

    public static void updateUserId(String userId) {
        AppContext.getConfig().userId = userId;
    }

    public static void setAutomaticDownloadUnderWifi(boolean autoDownloadUnderWifi) {
        AppContext.getConfig().autoDownloadWithWifi = autoDownloadUnderWifi;
    }
}
