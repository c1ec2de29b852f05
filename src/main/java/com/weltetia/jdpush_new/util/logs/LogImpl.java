/*
 * Singleton that formats the message and forwards each level to android.util.Log under the given
 * tag.
 */
package com.weltetia.jdpush_new.util.logs;

/**
 * 日志实现, 写到 android.util.Log
 */
public class LogImpl implements Log {

    private static final LogImpl instance = new LogImpl();

    public static LogImpl getInstance() {
        return instance;
    }

    private static String format(String msg, Object... args) {
        // With no args the message is used as it is, so a literal % in it cannot break
        // String.format; a null msg becomes the text null.
        return args == null || args.length == 0 ? String.valueOf(msg) : String.format(String.valueOf(msg), args);
    }

    @Override
    public void d(String tag, String msg, Object... args) {
        android.util.Log.d(tag, format(msg, args));
    }

    @Override
    public void i(String tag, String msg, Object... args) {
        android.util.Log.i(tag, format(msg, args));
    }

    @Override
    public void e(String tag, String msg, Object... args) {
        android.util.Log.e(tag, format(msg, args));
    }

    @Override
    public void e(String tag, Throwable t) {
        // Passing t as the third argument makes android.util.Log append its stack trace.
        android.util.Log.e(tag, String.valueOf(t), t);
    }
}
