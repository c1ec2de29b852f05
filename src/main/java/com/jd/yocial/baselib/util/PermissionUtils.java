/*
 * Checks runtime permissions through ContextCompat and stops at the first permission that is not
 * granted. If no permissions are passed, the loop never runs and the result is true.
 */
package com.jd.yocial.baselib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /**
     * Whether every one of the permissions is granted.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
