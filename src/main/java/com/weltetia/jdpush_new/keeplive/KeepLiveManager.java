/*
 * Singleton that switches a set of keep-alive measures for the push service on and off: a screen
 * on/off receiver, a foreground notification, a scheduled job and two mutually binding daemon
 * services, each gated by a PushManager flag read at start time. startKeepLive and stopKeepLive
 * take the same lock and flip the registered flag, so a second start does nothing until a stop,
 * and a stop does nothing unless a start completed. Stopping cancels the job and stops the daemons
 * whatever the flags say.
 */
package com.weltetia.jdpush_new.keeplive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.jd.push.PushManager;
import com.weltetia.jdpush_new.util.logs.Log;
import com.weltetia.jdpush_new.util.logs.LogImpl;

public final class KeepLiveManager {

    private static final String TAG = KeepLiveManager.class.getSimpleName();

    private final Object lock = new Object();
    private Log log;
    private static volatile KeepLiveManager sInstance;
    private ScreenReceiver screenReceiver;
    /**
     * True only after every start step has run; guarded by lock.
     */
    private boolean registered;
    private PushManager pushManager = PushManager.getInstance();

    /**
     * Double-checked locking, which relies on sInstance being volatile so other threads never see
     * a half-built instance.
     */
    public static KeepLiveManager getInstance() {
        if (sInstance == null) {
            synchronized (KeepLiveManager.class) {
                if (sInstance == null) {
                    sInstance = new KeepLiveManager();
                }
            }
        }
        return sInstance;
    }

    private KeepLiveManager() {
        this.log = LogImpl.getInstance();
    }

    /**
     * If a step throws IllegalArgumentException, registered stays false and the next call repeats
     * every step; other exception types propagate to the caller.
     */
    public void startKeepLive(Context context, Service service) {
        try {
            synchronized (lock) {
                if (!registered){
                    registerScreenReceiver(context);
                    promoteToForeground(service);
                    scheduleJobService(context);
                    startDaemonServices(context);
                    registered = true;

                }
            }
        } catch (IllegalArgumentException e) {
            log.e(TAG, e.toString());
        }

    }

    private void promoteToForeground(Service service) {
        if (pushManager.isForegroundEnabled()){
            if (service != null){
                startForegroundCompat(service);
            } else {
                log.e(TAG,"ERROR: set foreground failed,service is null!");
            }

        }

    }


    public void stopKeepLive(Context context) {
        try{
            synchronized (lock){
                if (registered){
                    // Cleared before teardown, so even if a later step throws, the next start runs
                    // all setup again.
                    registered = false;
                    unregisterScreenReceiver(context);
                    cancelJobService(context);
                    stopDaemonServices(context);
                }
            }
        }catch (Exception e){
            log.e(TAG,e.toString());
        }

    }


    private void handleScreenEvent(Context context, Intent intent) {
        // Does nothing when the one-pixel feature is off, even though the receiver stays
        // registered.
        if (intent == null || !pushManager.isOnePxEnabled()) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)){
            Intent it = new Intent(context, OnePxActivity.class);
            // NEW_TASK is required because this is started from a receiver's context, not an
            // activity.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)){
            // Screen on sends a broadcast with action finish_self, for whatever listens for it to
            // close.
            context.sendBroadcast(new Intent("finish_self"));
        }
    }

    private void startForegroundCompat(Service service) {
        try{
            /* Android4.3及以下版本 **/
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Both branches use notification id 17; on these old versions an empty
                // Notification is accepted.
                service.startForeground(17, new Notification());
            } else {
                /* Android4.3以上版本 **/
                service.startService(new Intent(service, NotificationDaemonService.class));
                service.startForeground(17, foregroundNotification(service));
            }
        }catch (Exception e){
            log.e(TAG,e.getMessage());
        }

    }

    /**
     * 前台通知; Android 8.0及以上须带已创建的通知渠道, 否则系统拒绝并使应用崩溃
     */
    static Notification foregroundNotification(Context context) {
        // Below Android 8.0 there are no channels, so an empty Notification is enough.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new Notification();
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is TAG, the class's simple name; creating a channel that already exists
        // does not make a duplicate, so calling this each time is allowed.
        manager.createNotificationChannel(new NotificationChannel(TAG, "推送服务", NotificationManager.IMPORTANCE_MIN));
        return new Notification.Builder(context, TAG).build();
    }

    /**
     * 启动 JobScheduler
     * @param context
     */
    private void scheduleJobService(Context context) {
        // JobScheduler exists only from Lollipop on, so older devices skip the job entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if (pushManager.isJobServiceEnabled()){
                KeepLiveJobService.scheduleJob(context);
            }
        }
    }

    /**
     * 取消 JobScheduler
     */
    private void cancelJobService(Context context) {
        // Cancels regardless of the job flag, so a job scheduled earlier is removed even if the
        // flag changed since.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            KeepLiveJobService.cancelJob(context);
        }
    }

    /**
     * 启动两个守护Service
     * @param context
     */
    private void startDaemonServices(Context context) {
        if (pushManager.isDaemonServiceEnabled()){
            try {
                // Both services are started; each then binds to the other in its onStartCommand.
                context.startService(new Intent(context, LocalService.class));
                context.startService(new Intent(context, RemoteService.class));
            }catch (Exception e){
                log.e(TAG,e.getMessage());
            }

        }
    }


    /**
     * 停止两个守护Service
     * @param context
     */
    private void stopDaemonServices(Context context) {
        try {
            // Stopping a service that is not running does no harm, so this runs whatever the
            // daemon flag was.
            context.stopService(new Intent(context, LocalService.class));
            context.stopService(new Intent(context, RemoteService.class));
        } catch (Exception e) {
            log.e(TAG,e);
        }

    }

    /**
     * 注册屏幕监听事件
     * @param context
     */
    private void registerScreenReceiver(Context context) {
        // Screen on and off broadcasts reach only receivers registered at runtime, which is why
        // this is registered here rather than declared statically.
        if (screenReceiver == null)
            screenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenReceiver, filter);
    }

    /**
     * 注销屏幕监听
     * @param context
     */
    private void unregisterScreenReceiver(Context context) {
        // Unregistering a receiver that is not registered throws, so this is reached only from
        // stopKeepLive after a completed start; the field is then cleared so the next start makes
        // a fresh receiver.
        if (screenReceiver!=null){
            context.unregisterReceiver(screenReceiver);
        }
        screenReceiver = null;
    }

    /**
     * 监听屏幕锁屏解屏事件，解屏的时候，销毁1像素Activity，锁屏的时候启动1像素Activity
     */
    class ScreenReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            handleScreenEvent(context, intent);
        }
    }

}
