package com.jd.yocial.baselib.util;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json工具类
 *
 */
public class JsonParseUtil {

    /**
     * 解析jsonobject 为String
     *
     * @param jsonObject
     * @param key
     * @return
     */
    public static String parseString(JsonObject jsonObject, String key) {
        // A null object, an empty key, or a value that is absent, JSON null, an object or an array
        // yields "" instead of throwing, so callers can use the result directly.
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return "";
        }
        return jsonObject.get(key) instanceof JsonPrimitive ? jsonObject.get(key).getAsString() : "";
    }


    /**
     * 判断JsonObject key值是否为空
     *
     * @param jsonObject
     * @param key
     * @return
     */
    public static boolean isNull(JsonObject jsonObject, String key) {
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return true;
        }
        // An absent key and a key holding an explicit JSON null both count as null.
        return jsonObject.get(key) == null || jsonObject.get(key).isJsonNull();
    }

    /**
     * 解析 JSONObject 为String
     *
     * @param jsonObject
     * @param key
     * @return
     */
    public static String parseJSONString(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return "";
        }
        // Absent keys never reach getString, which can still throw the declared JSONException.
        return jsonObject.has(key) ? jsonObject.getString(key) : "";
    }

    /**
     * 判断JSONObject key值是否为空
     *
     * @param jsonObject
     * @param key
     * @return
     */
    public static boolean isJSONNull(JSONObject jsonObject, String key) {
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return true;
        }
        // Same rule as isNull, for org.json: absent or JSON null both return true.
        return !jsonObject.has(key) || jsonObject.isNull(key);
    }

}
