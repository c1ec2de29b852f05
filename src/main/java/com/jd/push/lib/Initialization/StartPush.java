/*
 * Refreshes the app's registration record and then starts the push service.
 */
package com.jd.push.lib.Initialization;

import android.content.Context;
import android.content.Intent;

import com.weltetia.jdpush_new.JDSPushService;
import com.weltetia.jdpush_new.datahandle.AppInfoUpdater;

/**
 * 启动推送: 更新本应用的登记记录, 启动推送服务
 */
public class StartPush {

    public static void registerPush(Context context) {
        // Runs on every call, so calling again refreshes the record again and sends the service a
        // new start request.
        AppInfoUpdater.refreshAppInfo(context);
        context.startService(new Intent(context, JDSPushService.class));
    }
}
