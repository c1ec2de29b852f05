package com.jd.yocial.baselib.util;

import com.jd.yocial.baselib.base.BaseLibApplication;

/**
 * The user's and the device's ids for the library's callers.
 */
public class UserUtil {

    /** The device's stored UUID (see DeviceInfo.getDeviceUUID). */
    public static String getDeviceId() {
        return DeviceInfo.getInstance().getDeviceUUID(BaseLibApplication.getAppContext());
    }
}
