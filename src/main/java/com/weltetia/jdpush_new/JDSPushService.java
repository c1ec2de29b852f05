/*
 * Runs the push client as a sticky background service. Creation wires up the crash handler, the
 * event handler, the message-center broadcast receiver and the keep-alive manager. Destruction
 * unregisters those pieces and then kills its own process. Each start command logs the process
 * name and sends custom event 6 through the event handler. When the app's task is removed, a
 * one-shot alarm is set to start this service again about one second later.
 */
package com.weltetia.jdpush_new;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.weltetia.jdpush_new.connect.MsgCenterReceiver;
import com.weltetia.jdpush_new.datahandle.JDPushEventHandler;
import com.weltetia.jdpush_new.keeplive.KeepLiveManager;
import com.weltetia.jdpush_new.util.CommonUtil;
import com.weltetia.jdpush_new.util.JdPushCrashHandler;
import com.weltetia.jdpush_new.util.logs.Log;
import com.weltetia.jdpush_new.util.logs.LogImpl;

public class JDSPushService extends Service {

    private static final String TAG = JDSPushService.class.getSimpleName();
    private Log log = LogImpl.getInstance();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log.d(TAG, "onCreate()");
        JdPushCrashHandler.getInstance().init(this);
        JDPushEventHandler.getInstance().register();
        MsgCenterReceiver.getReceiver().registerBroadcastReceiver(this);
        // Started last, after the crash handler, event handler and receiver are set up, and given
        // both the application context and this service.
        KeepLiveManager.getInstance().startKeepLive(getApplicationContext(), this);
    }

    @Override
    public void onDestroy() {
        log.d(TAG, "onDestroy()");
        JDPushEventHandler.getInstance().unregister();
        MsgCenterReceiver.getReceiver().unregisterReceiver(this);
        KeepLiveManager.getInstance().stopKeepLive(getApplicationContext());
        // The process is killed before super.onDestroy() is reached, so nothing after this call in
        // the destroy path can be relied on to run.
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.d(TAG, "onStartCommand(),flags:%s,startId:%s", flags, startId);
        log.i(TAG, "process:%s", CommonUtil.getProcessName(getApplicationContext()));
        JDPushEventHandler.getInstance().sentCustomerEvent(6, this);
        // START_STICKY asks the system to recreate the service after it is killed; in that case
        // onStartCommand receives a null intent.
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        log.d(TAG, "onTaskRemoved()");
        Intent restartIntent = new Intent(getApplicationContext(), getClass());
        // Request code 1 with FLAG_ONE_SHOT makes this pending intent usable for a single restart.
        PendingIntent intentService = PendingIntent.getService(getApplicationContext(),
                1,
                restartIntent,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = null;
        // The instanceof check guards the cast; if no AlarmManager is returned, no restart is
        // scheduled and super.onTaskRemoved is not called.
        if (getApplicationContext().getSystemService(Context.ALARM_SERVICE) instanceof AlarmManager) {
            alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        }
        if (alarmManager != null) {
            // ELAPSED_REALTIME counts from boot and does not wake the device, so the restart fires
            // about 1000 ms from now, or later if the device is asleep.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 1000,
                    intentService);
            super.onTaskRemoved(intent);
        }
    }
}
