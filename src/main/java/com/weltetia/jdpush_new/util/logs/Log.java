/*
 * Logging contract by level. The Throwable overload of e logs an exception in place of a formatted
 * message.
 */
package com.weltetia.jdpush_new.util.logs;

/**
 * 推送日志接口, msg 可带 String.format 参数
 */
public interface Log {

    void d(String tag, String msg, Object... args);

    void i(String tag, String msg, Object... args);

    void e(String tag, String msg, Object... args);

    void e(String tag, Throwable t);
}
