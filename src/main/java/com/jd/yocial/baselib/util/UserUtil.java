package com.jd.yocial.baselib.util;

import android.text.TextUtils;

import java.util.UUID;

import jd.wjlogin_sdk.common.WJLoginHelper;

/**
 * The app's sign-in service and this install's device id.
 */
public class UserUtil {
    private static final String DEVICE_ID_KEY = "yocial_device_id";
    private static WJLoginHelper helper;

    public static synchronized WJLoginHelper getWJLoginHelper() {
        if (helper == null) {
            helper = new WJLoginHelper();
        }
        return helper;
    }

    public static String getDeviceId() {
        String id = (String) SPUtils.get(DEVICE_ID_KEY, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            SPUtils.put(DEVICE_ID_KEY, id);
        }
        return id;
    }
}
