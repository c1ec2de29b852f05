/*
 * Splits URLs into their path part and query parameters and wraps Uri encoding and decoding,
 * returning empty values for empty input.
 */
package com.jd.yocial.baselib.util;

import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * URL Util
 */
public class UrlUtil {

    public static Map<String, Object> getParams(String postUrl) {
        if (TextUtils.isEmpty(postUrl)) return new HashMap<>();
        Uri uri = Uri.parse(postUrl);
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        Map<String, Object> result = new ArrayMap<>(queryParameterNames.size());
        for (String queryParam : queryParameterNames) {
            // For a repeated key only the first value is kept, since getQueryParameter returns the
            // first; values come back decoded.
            result.put(queryParam, uri.getQueryParameter(queryParam));
        }
        return result;
    }

    public static String getParamByKey(String url, String key) {
        Uri uri = Uri.parse(url);
        String param = uri.getQueryParameter(key);
        return param != null ? param :  "";
    }

    public static String getRealUrl(String postUrl) {
        if (TextUtils.isEmpty(postUrl)) return "";
        // Keeps everything before the first '?', e.g. "a/b?x=1" gives "a/b"; a URL without '?'
        // comes back whole, fragment included.
        return postUrl.split("[?]")[0];
    }

    public static String decode(String text) {
        if (TextUtils.isEmpty(text)) return "";
        return Uri.decode(text);
    }

    public static String encode(String text) {
        if (TextUtils.isEmpty(text)) return "";
        return Uri.encode(text);
    }

}
