/*
 * Converts dp values to whole pixels using the screen density, rounding to the nearest pixel.
 */
package com.jd.yocial.baselib.util;

import android.content.Context;

/**
 * 尺寸转换工具类
 */
public class DisPlayUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
