/*
 * Checks whether apps with three fixed package names are installed, by asking the package manager
 * for each one's package info.
 */
package com.jd.yocial.baselib.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the apps that the share channels hand over to are installed.
 */
public class AppUtils {

    public static boolean isWeixinInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isQQClientInstalled(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWeiboInstalled(Context context) {
        return isInstalled(context, "com.sina.weibo");
    }

    private static boolean isInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for a package it cannot find, and that is
        // read as not installed.
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
