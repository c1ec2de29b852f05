/*
 * File helpers for upgrade downloads: the MD5 of a file as lowercase hex, deletion of a single
 * file, and choice of a download directory. getDownloadDir tries a path saved in preferences
 * first. Next it tries a "Download" folder under the app's external files dir, and last an
 * internal one from getFileStreamPath. It saves the directory it settles on, so later calls reuse
 * it.
 */
package com.weltetia.sdk.jdupgrade.inner.util;

import android.os.Environment;
import android.text.TextUtils;

import com.weltetia.sdk.jdupgrade.inner.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class FileUtils {
    private static File cachedDir = null;

    /**
     * Feeds the file into MD5 in 8 KB chunks and hex-encodes each byte with zero padding, so 0x0a
     * becomes "0a". Hex is appended only after the digest completes, so a missing file or a read
     * failure returns "".
     */
    public static String computeFileMd5(File file) {
        if (file == null || !file.isFile() || !file.exists()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        byte[] buf = new byte[8192];
        int len;
        MessageDigest digest;
        FileInputStream in = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            byte[] bytes = digest.digest();
            String s;
            for (byte b : bytes) {
                s = Integer.toHexString(b & 0xFF);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                sb.append(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    static boolean isExternalStorageMounted() {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return true;
            }
        } catch (Throwable t) {
            Logger.error("FileUtils", t);
        }
        return false;
    }

    /**
     * True when the path is empty or the file does not exist. False for a directory or a failed
     * delete.
     */
    public static boolean deleteFile(String filePath) {
        boolean result = true;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file != null && file.exists()) {
                result = file.isFile() && file.delete();
            }
        }
        return result;
    }

    /**
     * @return null if no usable download directory exists and none can be created.
     */
    public static File getDownloadDir() {
        // The saved path is used only if, once trimmed, it is an existing or creatable directory
        // that is writable. Otherwise cachedDir is cleared so the fallbacks run.
        String path = PrefsHelper.getString("DOWNLOAD_DIR_SP", "");
        if (!TextUtils.isEmpty(path.trim())) {
            cachedDir = new File(path.trim());
            if ((cachedDir.exists() && cachedDir.isDirectory()) || cachedDir.mkdirs()) {
                if (cachedDir.canWrite()) {
                    return cachedDir;
                }
            }
            cachedDir = null;
        }
        if (null == cachedDir) {
            // When no path is saved, a directory left in the static cachedDir by an earlier call
            // is reused as is.
            cachedDir = getExternalSubDir("Download");
        }
        if (null == cachedDir) {
            cachedDir = AppContext.getContext().getFileStreamPath("Download");
        }
        // The fallback directory must only exist or be creatable; unlike the saved-path branch,
        // writability is not checked before it is persisted.
        if ((cachedDir.exists() && cachedDir.isDirectory()) || cachedDir.mkdirs()) {
            PrefsHelper.putString(
                    "DOWNLOAD_DIR_SP",
                    cachedDir.getAbsolutePath());
            return cachedDir;
        } else {
            return null;
        }
    }

    static File getExternalSubDir(String sub) {
        if (AppContext.getContext() == null) {
            return null;
        }
        if (!isExternalStorageMounted()) {
            return null;
        }
        File results;
        results = AppContext.getContext().getExternalFilesDir(null);
        if (results == null)
            return null;
        if (!TextUtils.isEmpty(sub)) {
            // A parent plus "/Download" still resolves to a child of the external files dir.
            results = new File(results, File.separator + sub);
        }
        if (!results.exists() || !results.isDirectory()) {
            if (!results.mkdirs()) {
                results = null;
            }
        }
        return results;
    }
}
