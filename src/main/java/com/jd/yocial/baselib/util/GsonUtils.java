/*
 * Serializes any object to JSON text through one Gson instance that every caller shares.
 */
package com.jd.yocial.baselib.util;

import com.google.gson.Gson;

/**
 * Gson 工具类
 */
public class GsonUtils {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
