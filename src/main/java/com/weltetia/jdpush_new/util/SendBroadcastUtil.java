/*
 * Builds an ACTION_MESSAGE Intent for a single package and broadcasts it with the type, message
 * and app ID as extras.
 */
package com.weltetia.jdpush_new.util;

import android.content.Context;
import android.content.Intent;

/**
 * 把推送消息广播给应用, 由应用的 PushMessageReceiver 接收
 */
public class SendBroadcastUtil {

    public static final String ACTION_MESSAGE = "com.weltetia.jdpush.MESSAGE";

    /**
     * @param type 消息类型: 2 长连接消息(2114), 6 透传消息(2121)
     */
    public static void sendMsgToAppBroadcast(Context context, int type, String msg, String appId, String packageName) {
        Intent intent = new Intent(ACTION_MESSAGE);
        // setPackage limits delivery to that one app.
        intent.setPackage(packageName);
        intent.putExtra("type", type);
        intent.putExtra("msg", msg);
        intent.putExtra("appId", appId);
        // Only receivers holding the permission named after the package receive it; for example,
        // com.example.app gives com.example.app.push.permission.MESSAGE.
        context.sendBroadcast(intent, packageName + ".push.permission.MESSAGE");
    }
}
