/*
 * A single-thread queue for events inside the push service. register creates the executor and
 * unregister shuts it down. In between, sendJDMessage posts each event as a task, so events run
 * one at a time, in posting order, off the caller's thread. handle sends type 1 to PushDataHandler
 * and the others to MessageDispatcher. Types 2 and 6 dispatch with command 0 and no body, and type
 * 2 first sets connectStatus to 1.
 */
package com.weltetia.jdpush_new.datahandle;

import android.content.Context;

import com.jd.push.PushConfig;
import com.weltetia.jdpush_new.util.logs.LogImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 推送服务内的事件, 在服务注册的单个线程上依次处理.
 * 类型: 1 长连接收到报文, 2 长连接已建立, 4 发送报文, 6 服务启动
 */
public class JDPushEventHandler {

    private static final String TAG = JDPushEventHandler.class.getSimpleName();

    private static final JDPushEventHandler instance = new JDPushEventHandler();

    /**
     * Null while the service is not registered; every public method checks or sets it under the
     * instance lock.
     */
    private ExecutorService executor;

    public static JDPushEventHandler getInstance() {
        return instance;
    }

    public synchronized void register() {
        if (executor == null) {
            // A second register keeps the existing executor and its queued tasks.
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void unregister() {
        if (executor != null) {
            // shutdown lets queued tasks finish. Nulling the field makes later sends log and drop
            // the event rather than hit a rejected execution.
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * Both short forms send the type with command 0 and no body.
     */
    public void sentCustomerEvent(int type, Context context) {
        sendJDMessage(type, (short) 0, null, context);
    }

    public void sendJDMessage(int type, Context context) {
        sendJDMessage(type, (short) 0, null, context);
    }

    /**
     * Synchronized so the null check and execute cannot interleave with unregister clearing the
     * field.
     */
    public synchronized void sendJDMessage(final int type, final short command, final String msg, final Context context) {
        if (executor == null) {
            LogImpl.getInstance().e(TAG, "推送服务未运行, 丢弃事件 %s", type);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handle(type, command, msg, context);
            }
        });
    }

    private void handle(int type, short command, String msg, Context context) {
        switch (type) {
            case 1:
                PushDataHandler.getInstance().onMessageReceived(context, command, msg);
                break;
            case 2:
                PushConfig.connectStatus = 1;
                MessageDispatcher.getInstance().dispatch(context, (short) 0, null);
                break;
            case 4:
                MessageDispatcher.getInstance().dispatch(context, command, msg);
                break;
            case 6:
                MessageDispatcher.getInstance().dispatch(context, (short) 0, null);
                break;
            // Unknown types are ignored without a log.
            default:
                break;
        }
    }
}
