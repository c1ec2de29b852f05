/*
 * Guards string values against null for callers that need non-null text.
 */
package com.jd.yocial.baselib.util;

public class StringUtils {

    /** null becomes "". */
    public static String maskNull(String value) {
        return value == null ? "" : value;
    }
}
