/*
 * Stand-in for the device fingerprint SDK (com.jd.sec), which isn't served: initInBackground
 * derives the fingerprint on a background thread from the device's own identifiers (ANDROID_ID,
 * the app's package and the Build fields) as a SHA-256 hex string; getLogo gives it, or null
 * until it is ready. No server is asked.
 */
package com.jd.sec;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class LogoManager {
    public enum ServerLocation { CHA }

    private static LogoManager instance;
    private final Context context;
    private volatile String logo;

    private LogoManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LogoManager getInstance(Context context) {
        if (instance == null) {
            instance = new LogoManager(context);
        }
        return instance;
    }

    public void initInBackground(ServerLocation location) {
        new Thread(() -> {
            String ids = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                    + "/" + context.getPackageName() + "/" + Build.BRAND + "/" + Build.MANUFACTURER
                    + "/" + Build.MODEL + "/" + Build.DEVICE + "/" + Build.FINGERPRINT;
            try {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-256").digest(ids.getBytes(StandardCharsets.UTF_8))) {
                    hex.append(String.format("%02x", b));
                }
                logo = hex.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "LogoManager").start();
    }

    public String getLogo() {
        return logo;
    }
}
