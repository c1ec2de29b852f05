/*
 * Static helpers that show a centred, long-duration toast built from the toast_info layout with a
 * message and an optional icon. text, success and fail differ only in the type passed to
 * createToast, which is either 0 or a drawable id, and all use the application context from
 * BaseLibApplication.
 */
package com.jd.yocial.baselib.widget.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.base.BaseLibApplication;

/**
 * 公共的自定义Toast. 使用方法: Toasts.text("平台竟成");
 **/

public class Toasts {
    /**
     * 0 takes the no-icon branch in createToast, which hides the icon view.
     */
    static final int TEXT = 0;
    static final int SUCCESS = R.drawable.toast_success;
    static final int FAIL = R.drawable.toast_fail;

    public static void text(String name) {
        Toast toast = createToast(BaseLibApplication.getAppContext(), name, TEXT);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public static void success(String name) {
        Toast toast = createToast(BaseLibApplication.getAppContext(), name, SUCCESS);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public static void fail(String name) {
        Toast toast = createToast(BaseLibApplication.getAppContext(), name, FAIL);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    private static Toast createToast(Context context, String msg, int type) {

        Toast toast = new Toast(context);
        View v = LayoutInflater.from(context).inflate(R.layout.toast_info, null);
        TextView textView = v.findViewById(R.id.msg);
        ImageView iconView = v.findViewById(R.id.icon);

        // A null message leaves the layout's own text in place.
        if (msg != null)
            textView.setText(msg);
        // type doubles as the icon drawable id: a value above 0 is shown as the icon, while 0 or
        // below hides the icon view.
        if (type > 0)
            iconView.setImageResource(type);
        else
            iconView.setVisibility(View.GONE);

        toast.setView(v);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
