/*
 * Hands queued push broadcasts to onMessage. Jobs sit in a static queue shared by every instance.
 * Each onStartCommand drains the whole queue, so one start can deliver several jobs and a later
 * start may find none. The default onMessage shows the message body over the current top activity.
 */
package com.weltetia.jdpush_new;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.jd.push.lib.MsgActivity;
import com.jd.push.lib.adapter.PushMsgBean;
import com.jd.yocial.baselib.base.AppManager;
import com.weltetia.jdpush_new.util.logs.LogImpl;

import org.json.JSONObject;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 应用接收推送消息的服务. PushMessageReceiver 把收到的广播排入队列并启动应用登记的服务类
 * (本类或其子类), 服务逐条交给 onMessage
 */
public class PushIntentService extends Service {

    /**
     * A lock-free queue, so addJob from a receiver and poll in the service need no shared lock.
     */
    private static final ConcurrentLinkedQueue<PushJob> jobs = new ConcurrentLinkedQueue<PushJob>();

    public static void addJob(PushJob job) {
        jobs.add(job);
    }

    public static class PushJob {
        final BroadcastReceiver receiver;
        final Intent intent;

        public PushJob(BroadcastReceiver receiver, Intent intent) {
            this.receiver = receiver;
            this.intent = intent;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushJob job;
        // poll returns null once the queue is empty, which ends the loop; jobs added while it runs
        // are handled in the same pass.
        while ((job = jobs.poll()) != null) {
            onMessage(this, job.intent.getIntExtra("type", 0), job.intent.getStringExtra("msg"));
        }
        // stopSelf(startId) does not stop the service if a newer start has arrived since; that
        // newer start drains whatever is left.
        stopSelf(startId);
        // Not restarted after the process is killed; queued jobs live only in memory and go with
        // it.
        return START_NOT_STICKY;
    }

    /**
     * 收到一条推送消息, 在最上层的页面上用 MsgActivity 显示; 没有页面时只记日志
     *
     * @param type 2 推送消息, 6 透传消息
     * @param msg  JSON: msgSeq, msgBody (JSON: TITLE, ALERT), echo, sign
     */
    protected void onMessage(Context context, int type, String msg) {
        LogImpl.getInstance().i("PushIntentService", "type:%s, msg:%s", type, msg);
        // With no current activity, the message is only logged.
        Activity top = AppManager.getInstance().currentActivity();
        if (top != null) {
            try {
                // msgBody is a JSON string nested inside msg. If it is missing, optString gives
                // "", Gson returns null, and setTIME throws; that exception is caught and logged
                // below.
                PushMsgBean bean = new Gson().fromJson(new JSONObject(msg).optString("msgBody"), PushMsgBean.class);
                // TIME is the local receive time, not a time taken from the message.
                bean.setTIME(System.currentTimeMillis());
                MsgActivity.startActivity(top, bean);
            } catch (Exception e) {
                LogImpl.getInstance().e("PushIntentService", e);
            }
        }
    }
}
