/*
 * Keeps vendor push app IDs and keys in static fields that the setters fill in pairs.
 */
package com.jd.push.lib.constants;

/**
 * 厂商推送的应用参数
 */
public class Const {

    /**
     * Null until the matching setter runs; the values are shared by the whole process.
     */
    public static String MIUI_APP_ID;
    public static String MIUI_APP_KEY;
    public static String FLYME_APP_ID;
    public static String FLYME_APP_KEY;

    public static void setMiUI_APP(String appId, String appKey) {
        MIUI_APP_ID = appId;
        MIUI_APP_KEY = appKey;
    }

    public static void setFlyme_APP(String appId, String appKey) {
        FLYME_APP_ID = appId;
        FLYME_APP_KEY = appKey;
    }
}
