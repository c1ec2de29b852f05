/*
 * Sends a vendor-channel message to the app as the in-app push message broadcast.
 */
package com.jd.push.lib.utils;

import android.content.Context;
import android.content.Intent;

import com.weltetia.jdpush_new.util.SendBroadcastUtil;

/**
 * 把厂商通道收到的消息按推送消息的广播交给应用
 */
public class PushMessageUtil {

    public static void sendMsgBroadcast(Context context, int type, int device, String msg) {
        Intent intent = new Intent(SendBroadcastUtil.ACTION_MESSAGE);
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", type);
        intent.putExtra("device", device);
        intent.putExtra("msg", msg);
        // Only receivers holding the package-name-based permission get the broadcast.
        context.sendBroadcast(intent, context.getPackageName() + ".push.permission.MESSAGE");
    }
}
