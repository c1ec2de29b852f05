package com.jd.yocial.baselib.util;

import com.jd.yocial.baselib.base.BaseLibApplication;

import jd.wjlogin_sdk.common.WJLoginHelper;

/**
 * The user's and the device's ids for the library's callers, and the app's sign-in service.
 */
public class UserUtil {
    private static WJLoginHelper helper;

    public static synchronized WJLoginHelper getWJLoginHelper() {
        if (helper == null) {
            helper = new WJLoginHelper();
        }
        return helper;
    }

    /** The device's stored UUID (see DeviceInfo.getDeviceUUID). */
    public static String getDeviceId() {
        return DeviceInfo.getInstance().getDeviceUUID(BaseLibApplication.getAppContext());
    }
}
