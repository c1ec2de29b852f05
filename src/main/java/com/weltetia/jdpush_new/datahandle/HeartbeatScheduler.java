/*
 * A single shared instance keeps one wake-up alarm that broadcasts MsgCenterReceiver.ACTION with
 * action type 0 and the package name. Each scheduleHeartbeat call cancels the held intent and sets
 * one one-shot alarm, so a further tick needs another scheduleHeartbeat call. firstSchedule makes
 * the first alarm fire at once and later ones 210 seconds out. setHeartbeatEnabled(false) cancels
 * the alarm and resets that flag. Only instance creation is synchronized; the other fields are
 * read and written without locking.
 */
package com.weltetia.jdpush_new.datahandle;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.weltetia.jdpush_new.connect.MsgCenterReceiver;
import com.weltetia.jdpush_new.util.CommonUtil;
import com.weltetia.jdpush_new.util.logs.Log;
import com.weltetia.jdpush_new.util.logs.LogImpl;

import java.util.Calendar;

public class HeartbeatScheduler {
    private static final String TAG = HeartbeatScheduler.class.getSimpleName();

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile HeartbeatScheduler instance;

    private AlarmManager alarmManager;

    private PendingIntent alarmIntent;

    private Log log;

    /**
     * True until a trigger time has been computed, or again after the heartbeat is disabled.
     */
    private boolean firstSchedule = true;
    private boolean enabled;

    private HeartbeatScheduler() {
        log = LogImpl.getInstance();
    }


    public static HeartbeatScheduler getInstance() {
        if (instance == null) {
            synchronized (HeartbeatScheduler.class) {
                if (instance == null) {
                    instance = new HeartbeatScheduler();
                }
            }
        }
        return instance;
    }


    // 首次立即触发, 之后每次间隔210秒
    private long nextTriggerTime() {
        long nextTriggerTime;
        if (firstSchedule) {
            firstSchedule = false;
            nextTriggerTime = Calendar.getInstance().getTimeInMillis();
        } else {
            // Long arithmetic: now plus 210000 ms.
            nextTriggerTime = Calendar.getInstance().getTimeInMillis() + 210 * 1000L;
        }
        return nextTriggerTime;
    }


    private PendingIntent getAlarmIntent(Context context) {
        if (alarmIntent == null) {
            Intent intent = new Intent(MsgCenterReceiver.ACTION);
            intent.putExtra("bc_center_action_type", 0);
            intent.putExtra("bc_center_action_packagename", CommonUtil.getPackageName(context));
            // Built once and cached, so the package name comes from the first context passed.
            // Request code 0 with FLAG_UPDATE_CURRENT updates the extras of a matching existing
            // intent.
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return alarmIntent;
    }

    public void scheduleHeartbeat(Context context) {

        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        if (alarmManager == null) {

            log.e(TAG, "ERROR:开启心跳定时器失败!AlarmManager为空!");
            return;
        }

        // Clears any earlier pending alarm before the new one is set.
        if (alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
        }

        // This local shadows the field but refers to the same cached object.
        PendingIntent alarmIntent = getAlarmIntent(context);

        // API 23+ fires during Doze. API 21–22 uses an alarm clock, 19–20 an exact alarm, and
        // older versions the inexact set. Each branch calls nextTriggerTime once, which clears the
        // first-run flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTriggerTime(), alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(nextTriggerTime(), alarmIntent), alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTriggerTime(), alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextTriggerTime(), alarmIntent);
        }
    }

    public void setHeartbeatEnabled(Context context, boolean enable) {
        if (enable) {
            enabled = true;
            scheduleHeartbeat(context);
            // Also covers an early return on a null AlarmManager, which leaves the flag set. After
            // this line the next successful schedule waits 210 s instead of firing at once.
            firstSchedule = false;
        } else {
            enabled = false;
            if (alarmManager != null) {
                // alarmManager is non-null only after scheduleHeartbeat got past its null check
                // and built alarmIntent, so the cached intent is cancelled here.
                alarmManager.cancel(alarmIntent);
            }
            // The next enable fires immediately again.
            firstSchedule = true;
        }
    }
}
