/*
 * Animates a number shown in a TextView from a start value to an end value and writes each frame
 * as text. The int and float helpers all funnel into startAnimation, which picks a ValueAnimator
 * by the type string and runs it for 500 ms on an accelerating curve. doubleIncrement builds its
 * own animator with a Double evaluator, so it keeps double precision and takes its own duration.
 * NumUtil does the number formatting, and an optional unit is put before or after the number.
 */
package com.jd.yocial.baselib.util;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

public class AutoIncrementUtil {

    /**
     * These are the type keys that startAnimation checks; DOUBLE_TYPE has no branch there, so
     * passing it returns without animating.
     */
    public static final String INT_TYPE = "IntType";
    public static final String DOUBLE_TYPE = "DoubleType";
    public static final String FLOAT_TYPE = "FloatType";

    /**
     * Duration in milliseconds used by the three helpers that take float values.
     */
    public static final int DEFAULT_TIME = 500;

    /**
     * 无单位的int值递增动画，起止值取整后显示
     */
    public static void intIncrement(TextView tvView, float startValue, float endValue) {
        // isRoundUp is false here, so both ends go through NumUtil.FormatRoundUp with false before
        // being parsed as ints.
        startAnimation(INT_TYPE, tvView, startValue, endValue, false, null, true, DEFAULT_TIME, 0);
    }


    /**
     * 无单位的float值递增动画，显示精度为传入的 digit
     */
    public static void floatIncrement(TextView textView, float startValue, float value, int digit) {
        startAnimation(FLOAT_TYPE, textView, startValue, value, false, null, true, DEFAULT_TIME, digit);
    }

    /**
     * 带有单位的float值，过渡动画
     *
     * @param startValue 起始值
     * @param value      结束值
     * @param unit       单位，可以为空。
     * @param unitEnd    单位在后面 unitEnd = true; 单位在前面，比如 ￥ unitEnd = false
     * @param digit      显示精度
     */
    public static void floatIncrementUnit(TextView textView, float startValue, float value, String unit, boolean unitEnd, int digit) {
        startAnimation(FLOAT_TYPE, textView, startValue, value, false, unit, unitEnd, DEFAULT_TIME, digit);
    }


    /**
     * 高精度的递增动画
     * 1、duration 为动画时长（毫秒）；
     * 2、unit 不为空时显示在数值前面；
     * 3、显示精度为传入的 digit
     */
    public static void doubleIncrement(TextView textView, double startValue, double endValue, String unit, int duration, int digit) {
        ValueAnimator animator = new ValueAnimator();
        // setObjectValues works with an evaluator for Double, which is set below before start.
        animator.setObjectValues(startValue, endValue);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                double curValue = ((Double) valueAnimator.getAnimatedValue()).doubleValue();
                String value = NumUtil.FormatDouble(curValue, digit);
                // The unit is only ever put in front here; this method has no unitEnd option.
                if (!TextUtils.isEmpty(unit)) {
                    if (!TextUtils.isEmpty(unit)) {
                        value = unit + value;
                    }
                }
                textView.setText(value);
            }
        });
        animator.setEvaluator(new TypeEvaluator<Double>() {
            @Override
            public Double evaluate(float fraction, Double startValue, Double endValue) {
                // Straight linear interpolation on the already eased fraction: going from 0.0 to
                // 10.0 at fraction 0.25 gives 2.5.
                return startValue + (endValue - startValue) * fraction;
            }
        });
        animator.setDuration(duration);
        // AccelerateInterpolator starts slowly and speeds up, so the digits change fastest just
        // before the end value.
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }



    /**
     * floatValue is the end value. In the int branch both ends go through NumUtil.FormatRoundUp
     * and are parsed back to int, so a string that is not a whole number throws
     * NumberFormatException. digit is read only by the float branch.
     */
    public static void startAnimation(String type, TextView tvView, float startValue, float floatValue, boolean isRoundUp, String unit, boolean unitEnd, int duration, int digit) {
        ValueAnimator animator;
        if (FLOAT_TYPE.equals(type)) {
            animator = ValueAnimator.ofFloat(startValue, floatValue);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // ofFloat produces Float values, so this cast unboxes to float.
                    float curValue = (float) valueAnimator.getAnimatedValue();
                    String value = NumUtil.FormatFloat(curValue, digit);
                    if (!TextUtils.isEmpty(unit)) {
                        if (unitEnd) {
                            value = value + unit;
                        } else {
                            value = unit + value;
                        }
                    }
                    tvView.setText(value);
                }
            });
        } else if (INT_TYPE.equals(type)) {
            String targetValueString = NumUtil.FormatRoundUp(isRoundUp, floatValue);
            String startValueString = NumUtil.FormatRoundUp(isRoundUp, startValue);
            // ofInt steps only through whole numbers: animating 0 to 5 shows only the values 0
            // through 5, spread over the duration.
            animator = ValueAnimator.ofInt(Integer.valueOf(startValueString), Integer.parseInt(targetValueString));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int curValue = (int) valueAnimator.getAnimatedValue();
                    String value = String.valueOf(curValue);
                    if (!TextUtils.isEmpty(unit)) {
                        if (unitEnd) {
                            value = value + unit;
                        } else {
                            value = unit + value;
                        }
                    }
                    tvView.setText(value);
                }
            });
        } else {
            // A type other than the float and int keys leaves the TextView as it is and starts no
            // animation.
            return;
        }
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }
}
