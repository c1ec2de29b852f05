/*
 * Handles incoming push broadcasts by queuing each intent as a PushIntentService job. If a service
 * class name is stored under the "mix_jsp_push" preference key, that service is then started by
 * reflection. Exceptions in either step are logged or swallowed so they do not leave onReceive.
 */
package com.weltetia.jdpush_new;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.weltetia.jdpush_new.util.PushSPUtil;
import com.weltetia.jdpush_new.util.logs.Log;
import com.weltetia.jdpush_new.util.logs.LogImpl;

public class PushMessageReceiver extends BroadcastReceiver {

    private static final String TAG = PushMessageReceiver.class.getSimpleName();

    private Log mLog = LogImpl.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String serviceClassName;
            try {
                mLog.i(TAG, "接收到消息-------");
                // The job is queued before the preference lookup, so the message is handed on even
                // when no extra service is configured.
                PushIntentService.addJob(new PushIntentService.PushJob(this, intent));
                serviceClassName = String.valueOf(PushSPUtil.getInstance().get(context, "mix_jsp_push", ""));
                if (TextUtils.isEmpty(serviceClassName)) {
                    mLog.i(TAG, "service is null");
                    return;
                }
            } catch (Exception e) {
                mLog.e(TAG, e.toString());
                return;
            }
            try {
                // Class.forName needs a fully qualified class name; an unknown class or a refused
                // start falls into the silent catch below.
                Intent serviceIntent = new Intent(context, Class.forName(serviceClassName));
                context.startService(serviceIntent);
            } catch (Exception e) {
                // a configured service that cannot be started is ignored
            }
        } catch (IllegalAccessError e) {
            mLog.e(TAG, e.toString());
        }
    }
}
