/*
 * Callback through which a device token string is handed back to the caller.
 */
package com.weltetia.jdpush_new.util;

/**
 * 设备token回调
 */
public interface MakeDeviceTokenListener {

    void getDeviceToken(String token);
}
