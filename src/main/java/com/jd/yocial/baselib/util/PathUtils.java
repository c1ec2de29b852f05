package com.jd.yocial.baselib.util;

import android.os.Environment;

import com.jd.yocial.baselib.base.BaseLibApplication;

import java.io.File;

/**
 * The app's own folders.
 */
public class PathUtils {

    /**
     * The app's cache folder in its internal storage.
     */
    public static String getInternalAppCachePath() {
        return BaseLibApplication.getAppContext().getCacheDir().getAbsolutePath();
    }

    /**
     * The app's pictures folder in external storage (falls back to the internal files folder).
     */
    public static String getExternalAppPicturesPath() {
        File dir = BaseLibApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = BaseLibApplication.getAppContext().getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
