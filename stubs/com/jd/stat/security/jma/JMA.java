/*
 * Stand-in for the security SDK's soft fingerprint (com.jd.stat.security.jma), which isn't
 * served: an MD5 hex string derived from the device's own identifiers (ANDROID_ID, the app's
 * package, the Build fields and the screen size).
 */
package com.jd.stat.security.jma;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class JMA {
    public static String getSoftFingerprint(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        String ids = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + "/" + context.getPackageName() + "/" + Build.BRAND + "/" + Build.MODEL
                + "/" + Build.VERSION.SDK_INT + "/" + dm.widthPixels + "x" + dm.heightPixels;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(ids.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
