/*
 * A single receiver for ACTION broadcasts that drive the heartbeat. Register and unregister share
 * the registered flag under the instance lock, so repeated calls do nothing extra. onReceive acts
 * only on type 0 broadcasts carrying this app's own package name. It counts the beat, queues a
 * send on JDPushEventHandler, then schedules the next beat, so each beat sets up the one after it.
 */
package com.weltetia.jdpush_new.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jd.push.PushConfig;
import com.weltetia.jdpush_new.datahandle.HeartbeatScheduler;
import com.weltetia.jdpush_new.datahandle.JDPushEventHandler;
import com.weltetia.jdpush_new.util.CommonUtil;

/**
 * 推送服务的消息中心: 收到心跳定时器的广播(类型0)时发送心跳, 并排定下一次
 */
public class MsgCenterReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.weltetia.jdpush.MSG_CENTER";

    /**
     * One shared instance, so the registered flag tracks the only registration.
     */
    private static final MsgCenterReceiver receiver = new MsgCenterReceiver();

    private boolean registered;

    public static MsgCenterReceiver getReceiver() {
        return receiver;
    }

    public synchronized void registerBroadcastReceiver(Context context) {
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(ACTION));
            registered = true;
        }
    }

    public synchronized void unregisterReceiver(Context context) {
        if (registered) {
            // The flag is cleared first; if unregisterReceiver throws, a later register call
            // registers again.
            registered = false;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("bc_center_action_packagename");
        // A missing type reads as -1 and fails. A missing package extra is null, and equals on the
        // app's own name then returns false.
        if (intent.getIntExtra("bc_center_action_type", -1) == 0
                && CommonUtil.getPackageName(context).equals(packageName)) {
            PushConfig.heartbeatCounter++;
            // If the event handler is not registered, this send is dropped, but the next beat is
            // still scheduled.
            JDPushEventHandler.getInstance().sendJDMessage(4, (short) 2100, null, context);
            HeartbeatScheduler.getInstance().scheduleHeartbeat(context);
        }
    }
}
