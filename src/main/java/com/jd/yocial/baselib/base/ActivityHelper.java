/*
 * Wraps one activity to start other activities by class, with optional extras, flags and a request
 * code, and to finish it.
 */
package com.jd.yocial.baselib.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens screens from an activity and closes it.
 */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void openActivity(Class<? extends Activity> clazz) {
        // Passes no extras and flags 0, which adds no flags to the intent.
        openActivity(clazz, null, 0);
    }

    public void openActivity(Class<? extends Activity> clazz, Bundle bundle, int flags) {
        activity.startActivity(intent(clazz, bundle, flags));
    }

    public void openActivityForResult(Class<? extends Activity> clazz, int requestCode, Bundle bundle, int flags) {
        activity.startActivityForResult(intent(clazz, bundle, flags), requestCode);
    }

    public void onFinishActivity() {
        activity.finish();
    }

    /**
     * Builds an explicit intent from the wrapped activity to the class; extras are copied only
     * when a bundle is given.
     */
    private Intent intent(Class<? extends Activity> clazz, Bundle bundle, int flags) {
        Intent intent = new Intent(activity, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Flags are added to the intent's existing ones, not replacing them.
        intent.addFlags(flags);
        return intent;
    }
}
