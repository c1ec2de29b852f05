/*
 * Installs the single instance as the process-wide uncaught-exception handler and remembers the
 * handler that was there before. Each uncaught exception is logged through LogImpl and then passed
 * on to that earlier handler.
 */
package com.weltetia.jdpush_new.util;

import android.content.Context;

import com.weltetia.jdpush_new.util.logs.LogImpl;

/**
 * 推送进程的未捕获异常: 记录日志后交给原来的处理器
 */
public class JdPushCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final JdPushCrashHandler instance = new JdPushCrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;

    public static JdPushCrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping a second install keeps defaultHandler from pointing at this instance, which
        // would make uncaughtException call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogImpl.getInstance().e("JdPushCrashHandler", e);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
