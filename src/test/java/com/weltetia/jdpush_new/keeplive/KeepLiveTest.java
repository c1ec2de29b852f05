/*
 * Checks the keep-alive chain around JDSPushService. Creating the service posts a foreground
 * notification on an existing channel, schedules KeepLiveJobService as job 1, and starts the local
 * and remote services. The job restarts the push service only when ActivityManager no longer lists
 * it as running.
 */
package com.weltetia.jdpush_new.keeplive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;

import com.weltetia.jdpush_new.JDSPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowJobService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeepLiveTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Drains every queued started-service intent, so each call sees only the services started
        // since the previous call.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /** Runs the keep-alive job and waits for its thread to finish it. */
    private List<String> runJob() throws InterruptedException {
        KeepLiveJobService job = Robolectric.buildService(KeepLiveJobService.class).create().get();
        ShadowJobService shadow = shadowOf(job);
        // onStartJob hands its work to another thread; the loop polls up to 100 times at 50 ms,
        // about 5 s, for the job to finish.
        job.onStartJob(null);
        for (int i = 0; i < 100 && !shadow.getIsJobFinished(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadow.getIsJobFinished());
        return startedServices();
    }

    @Test
    public void keepAliveRestartsThePushServiceWhenItIsGone() throws Exception {
        ServiceController<JDSPushService> push = Robolectric.buildService(JDSPushService.class).create();
        String channel = shadowOf(push.get()).getLastForegroundNotification().getChannelId();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(channel));
        assertEquals(KeepLiveJobService.class.getName(),
                app.getSystemService(JobScheduler.class).getPendingJob(1).getService().getClassName());
        // This drain also empties the queue, so runJob's result holds only what the job starts.
        assertTrue(startedServices().containsAll(
                Arrays.asList(LocalService.class.getName(), RemoteService.class.getName())));

        push.destroy();

        // Destroying the service doesn't change what the shadow ActivityManager reports, so the
        // running list is set by hand; with the push service listed, the job starts nothing.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, JDSPushService.class);
        ActivityManager am = app.getSystemService(ActivityManager.class);
        shadowOf(am).setServices(Collections.singletonList(running));
        assertEquals(Collections.emptyList(), runJob());

        shadowOf(am).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        // With no running services, the job starts JDSPushService once.
        assertEquals(Collections.singletonList(JDSPushService.class.getName()), runJob());
    }
}
