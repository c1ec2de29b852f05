/*
 * Static helpers for adapters: a dimension resource read as whole pixels through the application
 * context, and a null-safe test that a list is not empty.
 */
package com.jd.yocial.baselib.rv.adapter;

import android.support.annotation.DimenRes;

import com.jd.yocial.baselib.base.BaseLibApplication;

import java.util.List;

public class BaseAdapterUtil {

    public static int getDimensionPixelOffset(@DimenRes int resId) {
        return BaseLibApplication.getAppContext().getResources().getDimensionPixelOffset(resId);
    }

    public static boolean isListNotEmpty(List list) {
        return list != null && !list.isEmpty();
    }
}
