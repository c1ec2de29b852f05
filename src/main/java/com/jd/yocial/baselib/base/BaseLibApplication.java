/*
 * Starts the library at launch: stores itself for static access, sets up config, activity tracking
 * and routing, and reports uncaught crashes. The static accessors work only after onCreate has
 * run.
 */
package com.jd.yocial.baselib.base;

import android.app.Application;
import android.content.Context;

import com.jd.campus.BuildConfig;
import com.jd.yocial.baselib.config.AppConfigLib;
import com.jd.yocial.baselib.router.BaseRouter;
import com.jd.yocial.baselib.router.RouterManger;
import com.weltetia.sdk.jdcrashreport.crash.uncaught.CrashReporter;

/**
 * The app's Application: joins the library's context, activity stack and router at start.
 */
public class BaseLibApplication extends Application {
    /**
     * Null until onCreate sets it.
     */
    private static BaseLibApplication instance;

    public static BaseLibApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate.
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the init calls below can already reach the static accessors.
        instance = this;
        AppConfigLib.init(this, BuildConfig.DEBUG);
        registerActivityLifecycleCallbacks(AppManager.getInstance());
        RouterManger.register(new BaseRouter());
        // The handler already installed is kept so the new one can hand each crash on to it.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                CrashReporter.report(e);
                // Reports first, then passes the crash to the earlier handler so its usual
                // handling still runs; with none, it only reports.
                if (previous != null) previous.uncaughtException(t, e);
            }
        });
    }
}
