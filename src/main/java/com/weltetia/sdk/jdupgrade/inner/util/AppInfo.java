/*
 * Keeps process-wide app facts in static fields. Package name, version name and version code are
 * read lazily from PackageManager through AppContext and then cached. A foreground flag is
 * broadcast to registered listeners whenever it changes. Weak references to tracked activities are
 * kept for exitApp. exitApp finishes those activities, stops the services whose process name
 * matches this process's /proc cmdline, and then kills the process. trackActivity and
 * setForeground are package-private, so they are fed from within this package.
 */
package com.weltetia.sdk.jdupgrade.inner.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;

import com.weltetia.sdk.jdupgrade.inner.AppContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppInfo {
    /**
     * CopyOnWriteArrayList lets setForeground iterate while other threads add or remove listeners,
     * without a ConcurrentModificationException.
     */
    private static List<AppStateListener> listeners;
    private static String packageName;
    private static PackageInfo packageInfo;
    private static String versionName;
    /**
     * -1 means "not read yet"; getVersionCode caches the first successfully read value over it.
     */
    private static int versionCode;
    private static boolean foreground;
    /**
     * References are weak so that tracked activities can still be collected. Within this class,
     * only exitApp clears the list.
     */
    private static List<WeakReference<Activity>> activities;

    static {
        versionCode = -1;
        foreground = false;
        listeners = new CopyOnWriteArrayList<>();
        activities = new ArrayList<>();
    }

    /**
     * Reads the packageName field, so getPackageName() must have filled it. Returns null for an
     * unknown package or an icon that is neither bitmap nor adaptive.
     */
    public synchronized static Bitmap getAppIcon() {
        PackageManager packageManager = AppContext.getContext().getPackageManager();
        try {
            Drawable drawable = packageManager.getApplicationIcon(packageName);
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            // Adaptive icons (API 26 and later) are not BitmapDrawables. Their background and
            // foreground layers are stacked and drawn into an ARGB_8888 bitmap sized to the
            // layered drawable's intrinsic width and height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable instanceof AdaptiveIconDrawable) {
                Drawable[] drawables = new Drawable[2];
                drawables[0] = ((AdaptiveIconDrawable) drawable).getBackground();
                drawables[1] = ((AdaptiveIconDrawable) drawable).getForeground();
                LayerDrawable layerDrawable = new LayerDrawable(drawables);
                int width = layerDrawable.getIntrinsicWidth();
                int height = layerDrawable.getIntrinsicHeight();
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                layerDrawable.draw(canvas);
                return bitmap;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    static void trackActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    public static void addListener(AppStateListener listener) {
        listeners.add(listener);
    }

    /**
     * Listeners fire only on a real change, so repeating the same value does nothing. Each call is
     * wrapped so that one listener throwing an Exception does not stop the others.
     */
    static void setForeground(boolean foreground) {
        if (AppInfo.foreground != foreground) {
            AppInfo.foreground = foreground;
            if (foreground) {
                for (AppStateListener listener : listeners) {
                    try {
                        listener.onForeground();
                    } catch (Exception e) {
                        Logger.error("Listener threw exception!", e);
                    }
                }
            } else {
                for (AppStateListener listener : listeners) {
                    try {
                        listener.onBackground();
                    } catch (Exception e) {
                        Logger.error("Listener threw exception!", e);
                    }
                }
            }
        }
    }

    /**
     * True only when the /proc process name exactly equals the package name. A process named like
     * "pkg:remote", a null context and an unreadable name all give false.
     */
    public static boolean isMainProcess(Context context) {
        if (context != null) {
            String processName = getProcessName();
            if (!TextUtils.isEmpty(processName)) {
                if (TextUtils.equals(processName, context.getPackageName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * An Application is returned as is. Any other context is swapped for its application context,
     * falling back to the given context if that is null.
     */
    public static Context getApplicationContext(Context context) {
        if (context == null) {
            return null;
        }
        if (!(context instanceof Application)) {
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                return appContext;
            }
        }
        return context;
    }

    /**
     * The cache is skipped while versionName is empty, so an empty value is re-read from
     * packageInfo on each call. If the lookup fails, the result is null and the next call tries
     * again.
     */
    public synchronized static String getVersionName() {
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
            return versionName;
        }

        try {
            packageInfo = AppContext.getContext().getPackageManager().getPackageInfo(AppContext.getContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            Logger.error("VersionInfo", e);
        }
        return versionName;
    }

    public static void removeListener(AppStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * If the lookup fails, the result stays -1 and the next call retries the PackageManager
     * lookup.
     */
    public synchronized static int getVersionCode() {
        if (versionCode != -1) {
            return versionCode;
        }
        if (packageInfo != null) {
            versionCode = packageInfo.versionCode;
            return versionCode;
        }

        try {
            packageInfo = AppContext.getContext().getPackageManager().getPackageInfo(AppContext.getContext().getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Logger.error("VersionInfo", e);
        }
        return versionCode;
    }

    public static synchronized String getPackageName() {
        if (TextUtils.isEmpty(packageName)) {
            packageName = AppContext.getContext().getPackageName();
        }
        return packageName;
    }

    /**
     * Returns the "channel" meta-data string. Any exception, such as the app having no meta-data
     * Bundle, gives "default". A Bundle that lacks the key makes getString return null.
     */
    public static synchronized String getChannel() {
        try {
            ApplicationInfo info = AppContext.getContext().getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getString("channel");
        } catch (Exception e) {
        }
        return "default";
    }

    public static void exitApp() {
        // 1. Close all session activities
        for (WeakReference<Activity> wr : activities) {
            if (wr.get() != null && !wr.get().isFinishing()) {
                wr.get().finish();
            }
        }
        activities.clear();

        // 2. Stop all services running in this process
        stopServices();

        // 3. Kill this process
        android.os.Process.killProcess(android.os.Process.myPid());

        // 4. Exit the virtual machine
        System.exit(0);
    }

    public static boolean isForeground() {
        return foreground;
    }

    /**
     * @return the trimmed process name, null if the cmdline is empty, or "" if it cannot be read
     */
    public static String getProcessName() {
        // /proc/<pid>/cmdline is NUL-separated, so readLine returns the name with trailing NULs.
        // trim strips them, because it removes every char at or below U+0020.
        int pid = android.os.Process.myPid();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            Logger.error("App", throwable);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                Logger.error("App", exception);
            }
        }
        return "";
    }

    /**
     * Any exception here is swallowed, so exitApp still goes on to kill the process. Services
     * whose process is null are skipped.
     */
    private static void stopServices() {
        try {
            ActivityManager activityManager = (ActivityManager) AppContext.getContext().getSystemService(Context
                    .ACTIVITY_SERVICE);

            String processName = getProcessName();

            List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

            for (ActivityManager.RunningServiceInfo si : serviceList) {
                if (null == si.process)
                    continue;
                if (si.process.equals(processName)) {
                    Intent intent = new Intent();
                    intent.setComponent(si.service);
                    AppContext.getContext().stopService(intent);
                }
            }
        } catch (Exception e) {

        }
    }

    public interface AppStateListener {
        void onForeground();

        void onBackground();
    }
}
