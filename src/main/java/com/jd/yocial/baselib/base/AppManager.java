/*
 * Tracks live activities in creation order through the lifecycle callbacks, so code outside an
 * activity can find the top live one or finish them all. Only create and destroy change the stack;
 * the other callbacks do nothing.
 */
package com.jd.yocial.baselib.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Stack;

/**
 * The stack of live activities, fed by the application's activity lifecycle callbacks.
 */
public class AppManager implements Application.ActivityLifecycleCallbacks {
    private static final AppManager INSTANCE = new AppManager();
    /**
     * Ordered oldest first; the end of the stack is the newest activity.
     */
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /** The top activity that is not finishing. */
    public Activity currentActivity() {
        // Scans from the newest down, skipping activities already finishing; if all are finishing
        // or the stack is empty it returns null.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            if (!activityStack.get(i).isFinishing()) {
                return activityStack.get(i);
            }
        }
        return null;
    }

    public void finishCurrentActivity() {
        Activity activity = currentActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void exit() {
        // Finishes every tracked activity, then empties the stack at once instead of waiting for
        // their destroy callbacks.
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Added on creation, so an activity created before these callbacks are registered is never
        // tracked.
        activityStack.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removes only that activity; one not in the stack leaves it unchanged.
        activityStack.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
