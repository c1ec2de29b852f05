package com.weltetia.sdk.jdcrashreport.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs the crash reporter's work, one task at a time, on its own background thread.
 */
public class TaskScheduler {
    private static Handler handler;

    private static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("JDCrashReport");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static void execute(Runnable task) {
        getHandler().post(task);
    }

    /** Runs task after delay ms, then every period ms. */
    public static void schedule(final Runnable task, long delay, final long period) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    getHandler().postDelayed(this, period);
                }
            }
        }, delay);
    }
}
