/*
 * Reads the vendor push IDs and keys from the manifest meta-data and the stored vendor token for a
 * device type. The meta-data reads go through the push library's own helper.
 */
package com.jd.push.lib.utils;

import android.content.Context;

/**
 * 厂商推送的参数(清单 meta-data)与厂商token
 */
public class CommonUtil {

    public static String getMiuiAppId(Context context) {
        return com.weltetia.jdpush_new.util.CommonUtil.getMetaData(context, "MIUI_APPID");
    }

    public static String getMiuiAppKey(Context context) {
        return com.weltetia.jdpush_new.util.CommonUtil.getMetaData(context, "MIUI_APPKEY");
    }

    public static String getFlymeAppId(Context context) {
        return com.weltetia.jdpush_new.util.CommonUtil.getMetaData(context, "FLYME_APPID");
    }

    public static String getFlymeAppKey(Context context) {
        return com.weltetia.jdpush_new.util.CommonUtil.getMetaData(context, "FLYME_APPKEY");
    }

    /**
     * 厂商推送下发给本设备的token, 没有时为 ""
     */
    public static String getToken(Context context, int device) {
        // The key is the device number appended to a fixed prefix, so device 3 reads
        // mix_rom_token_3.
        return MixPushSPUtil.getInstance().get(context, "mix_rom_token_" + device, "");
    }
}
