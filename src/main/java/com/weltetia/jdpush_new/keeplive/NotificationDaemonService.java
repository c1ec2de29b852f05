/*
 * Each start puts the service in the foreground with id 17 and KeepLiveManager's notification,
 * then at once leaves the foreground and stops itself.
 */
package com.weltetia.jdpush_new.keeplive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 与推送服务用同一通知号进入前台后立即停止, 让推送服务留在前台而不显示通知
 */
public class NotificationDaemonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            startForeground(17, KeepLiveManager.foregroundNotification(this));
        } catch (Exception e) {
            // 无法进入前台时仍旧停止
        }
        // true also removes the notification posted under this service's id.
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }
}
