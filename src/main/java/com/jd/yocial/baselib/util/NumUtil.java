/*
 * Formats numbers to fixed-decimal strings and parses strings into numbers, with 0 as the fallback
 * for null, empty or unparseable input. The two Format methods build a DecimalFormat pattern from
 * the wanted number of decimals; the get methods wrap the standard parse calls and swallow any
 * exception.
 */
package com.jd.yocial.baselib.util;

import android.text.TextUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 数字工具类
 */
public class NumUtil {
    private NumUtil() {}

    /**
     * 返回float
     *
     * @param fraction
     *            小数位数(1,表示返回x.0,2则表示返回x.00以此类推)
     * @param value
     *            要返回的值
     * @return String
     */
    public static String FormatFloat(float value, int fraction) {
        // Builds the pattern: fraction 0 gives "0", 1 gives "0.0", 2 gives "0.00"; a negative
        // fraction skips the loop and yields a whole number.
        StringBuilder unit = new StringBuilder("0");
        for (int i = 0; i < fraction; i++) {
            if (i == 0)
                unit.append(".0");
            else
                unit.append("0");
        }
        // DecimalFormat rounds HALF_EVEN by default and uses the default locale's symbols, so
        // 3.14159 with 2 decimals gives "3.14", and the dot may appear as a comma in some locales.
        DecimalFormat df = new DecimalFormat(unit.toString());
        return df.format(value);
    }

    /**
     * 返回double
     *
     * @param fraction
     *            小数位数(1,表示返回x.0,2则表示返回x.00以此类推)
     * @param value
     *            要返回的值
     * @return String
     */
    public static String FormatDouble(double value, int fraction) {
        StringBuilder unit = new StringBuilder("0");
        for (int i = 0; i < fraction; i++) {
            if (i == 0)
                unit.append(".0");
            else
                unit.append("0");
        }
        DecimalFormat df = new DecimalFormat(unit.toString());
        return df.format(value);
    }

    /**
     * 返回去掉小数点后的整数
     *
     * @param isRoundUp true 四舍五入, false 直接截断小数
     * @param value
     * @return string 去掉小数点后的整数
     */
    public static String FormatRoundUp(boolean isRoundUp, float value) {
        String a;
        if (isRoundUp) {
            // The pattern drops all decimals but keeps at least one digit. Rounding is half-up,
            // so 2.5 gives "3" and 3.5 gives "4".
            DecimalFormat df = new DecimalFormat("######0");
            df.setRoundingMode(RoundingMode.HALF_UP);
            a = df.format(value);
        } else {
            Float flo = value;
            // intValue truncates toward zero, so 2.9 gives "2", -2.7 gives "-2" and NaN gives "0".
            int inta = flo.intValue();
            a = String.valueOf(inta);
        }
        return a;
    }


    /**
     * 从null或非法字符串中返回int
     *
     * @param intStr
     * @return
     */
    public static int getInt(String intStr) {
        int registNum = 0;
        if (!TextUtils.isEmpty(intStr)) {
            try {
                // parseInt neither trims nor accepts decimals: " 5", "12.5" and the overflowing
                // "2147483648" all fall back to 0.
                registNum = Integer.parseInt(intStr);
            } catch (Exception e) {
            }
        }
        return registNum;
    }
    /**
     * 从null或非法字符串中返回long
     *
     * @param intStr
     * @return
     */
    public static long getLong(String intStr) {
        long registNum = 0;
        if (!TextUtils.isEmpty(intStr)) {
            try {
                registNum = Long.parseLong(intStr);
            } catch (Exception e) {
            }
        }
        return registNum;
    }

    /**
     * 从null或非法字符串中返回float
     *
     * @param intStr
     * @return
     */
    public static float getFloat(String intStr) {
        float registNum = 0;
        if (!TextUtils.isEmpty(intStr)) {
            try {
                // Unlike getInt, parseFloat trims whitespace and accepts exponents, so " 1e3"
                // gives 1000.0.
                registNum = Float.parseFloat(intStr);
            } catch (Exception e) {
            }
        }
        return registNum;
    }

    public static double getDouble(String intStr) {
        double registNum = 0;
        if (!TextUtils.isEmpty(intStr)) {
            try {
                registNum = Double.parseDouble(intStr);
            } catch (Exception e) {
            }
        }
        return registNum;

    }

}
