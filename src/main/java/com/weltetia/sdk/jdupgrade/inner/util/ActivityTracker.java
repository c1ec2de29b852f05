/*
 * As activity lifecycle callbacks, hands each created activity to AppInfo and keeps AppInfo's
 * foreground flag true while any activity is started.
 */
package com.weltetia.sdk.jdupgrade.inner.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Feeds AppInfo the app's activities (closed by exitApp) and its foreground state.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Number of activities between onActivityStarted and onActivityStopped. The app counts as in
     * the foreground while this is above zero, and AppInfo notifies listeners only on a change.
     */
    private int started;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        AppInfo.trackActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        AppInfo.setForeground(true);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
        AppInfo.setForeground(started > 0);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
