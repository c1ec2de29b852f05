package com.jd.yocial.baselib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.jd.yocial.baselib.base.BaseLibApplication;

/**
 * Shows toasts in two ways: showToast reuses one shared Toast built on the application instance
 * and shows it only when called on the main thread, while the show overloads and showMiddle build
 * a fresh Toast from the caller's context each time. All but showToast return at once for a null
 * context and check isFlag before showing.
 */
public class ToastUtil {
    private static final int TOAST_DURATION = Toast.LENGTH_SHORT;
    /**
     * Used by showToast only; reusing it with setText replaces the text of a toast already on
     * screen instead of queuing a new one.
     */
    private static Toast toast;
    private static boolean isFlag = true;

    @SuppressLint("ShowToast")
    public static void showToast(String content) {
        if (!TextUtils.isEmpty(content)) {
            if (toast == null) {
                toast = Toast.makeText(BaseLibApplication.getInstance(), content, TOAST_DURATION);
            } else {
                toast.setText(content);
            }
            // Off the main thread the text is updated but nothing is shown.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                toast.show();
            }
        }
    }

    /**
     * 显示Toast信息
     *
     * @param msg 需要显示的信息
     */
    public static void show(Context context, String msg) {
        show(context, msg, TOAST_DURATION);
    }

    /**
     * 显示Toast信息
     *
     * @param resId 需要显示的信息资源ID
     */
    public static void show(Context context, int resId) {
        show(context, resId, TOAST_DURATION);
    }

    /**
     * 显示Toast信息
     *
     * @param msg      需要显示的信息
     * @param duration 显示消息时长
     */
    public static void show(Context context, String msg, int duration) {
        if (context == null) return;
        if (isFlag && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, duration).show();
        }
    }

    /**
     * 显示Toast信息
     *
     * @param resId    需要显示的信息资源ID
     * @param duration 显示消息时长
     */
    public static void show(Context context, int resId, int duration) {
        if (context == null) return;
        if (isFlag) {
            // No empty check here, unlike the string overload; Toast.makeText resolves the id.
            Toast.makeText(context, resId, duration).show();
        }
    }

    /**
     * 显示自定义Toast
     *
     * @param view Toast视图
     */
    public static void show(Context context, View view) {
        if (context == null) return;
        if (isFlag) {
            Toast t = new Toast(context);
            // Custom views stay for the long duration, centred, regardless of TOAST_DURATION.
            t.setDuration(Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.setView(view);
            t.show();
        }
    }

    /**
     * 显示居中Toast信息
     *
     * @param msg 需要显示的信息
     */
    public static void showMiddle(Context context, String msg) {
        if (context == null) return;
        if (isFlag) {
            // No empty check on msg here, unlike show(Context, String).
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
