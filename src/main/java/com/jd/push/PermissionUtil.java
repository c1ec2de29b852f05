/*
 * Asks the package manager whether this app's own package holds the given permission, and returns
 * true only for PERMISSION_GRANTED.
 */
package com.jd.push;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 权限工具
 */

public class PermissionUtil {

    public static boolean hasPermission(Context context, String permission) {
        boolean rs = false;
        String pkgName = context.getPackageName();
        PackageManager pkgMng = context.getPackageManager();
        int code = pkgMng.checkPermission(permission, pkgName);
        // Any other result code leaves rs false.
        if (code == PackageManager.PERMISSION_GRANTED) {
            rs = true;
        }
        return rs;
    }
}
