package com.weltetia.jdpush_new;

import static com.weltetia.jdpush_new.PushTestSupport.await;
import static com.weltetia.jdpush_new.PushTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jd.campus.stub.PushServer;
import com.jd.push.lib.MixPushManager;
import com.jd.push.lib.adapter.PushMsgBean;
import com.weltetia.jdpush_new.connect.PushConnection;
import com.weltetia.jdpush_new.db.AppInfoDbUtil;
import com.weltetia.jdpush_new.db.NecessaryPageDbUtil;
import com.weltetia.jdpush_new.entity.dbEntity.NecessaryMessage;
import com.weltetia.jdpush_new.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The long connection: register, login, heartbeat, and push messages from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the heartbeat scheduler keeps the first test's AlarmManager
public class PushConnectionTest {

    /** The app's receiver class, as handed to MixPushManager.register. */
    public static class Receiver extends PushIntentService {
        /**
         * Static so the test can read what the instance built by Robolectric recorded; test b is
         * the one that runs this receiver.
         */
        static final List<String> messages = new CopyOnWriteArrayList<>();

        @Override
        protected void onMessage(Context context, int type, String msg) {
            messages.add(type + " " + msg);
        }
    }

    private Application app;
    private PushServer server;
    private ServiceController<JDSPushService> service;
    private String token;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = startServer(app);
    }

    private void registerAndLogIn(Class<?> receiver) throws Exception {
        server.addApp(CommonUtil.getAppID(app), CommonUtil.getAppSecret(app));
        MixPushManager.register(app, receiver);
        // register only asks for JDSPushService; Robolectric records the intent, and the test
        // builds and starts the service from it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(JDSPushService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(JDSPushService.class, started).create().startCommand(0, 1);
        // Computed the same way the service does, so the server's logged-in list can be matched.
        token = CommonUtil.makeDeviceToken(app);
        await("logged in", () -> server.loggedIn().contains(token));
    }

    @After
    public void stop() throws Exception {
        // Without a network the connect loop ends instead of reconnecting once the server is gone.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        server.stop();
        // The connect loop clears the singleton's socket when it ends; waiting for that keeps the
        // next test from sharing a live connection.
        await("connect loop ended", () -> PushConnection.getInstance().getSocket() == null);
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void a_loginRegistersTheDeviceTokenResendsWhatFailedAndHeartbeats() throws Exception {
        String appId = CommonUtil.getAppID(app);
        MixPushManager.bindClientId(app, "client-1"); // refused: the server does not know the app yet
        // The server records the request code even though it refuses it, and the page stays
        // pending as "1".
        await("bind refused", () -> server.requests().contains(2110));
        assertEquals("1", status(appId + "2110"));

        registerAndLogIn(Receiver.class);
        // After login, both the pending device-token page and the earlier bind are resent and
        // confirmed, turning "1" into "0"; the app record's update status follows.
        await("device token confirmed", () -> "0".equals(status(appId + "02104")));
        await("bind resent and confirmed", () -> "0".equals(status(appId + "2110")));
        assertEquals("0", AppInfoDbUtil.getInstance(app).findAppByAppid(appId).getUpdateStatus());

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        await("heartbeat armed", () -> alarms.peekNextScheduledAlarm() != null);
        // Firing the scheduled alarm by hand stands in for the system delivering it.
        alarms.getNextScheduledAlarm().operation.send();
        await("heartbeat answered", () -> server.heartbeats(token) == 1);
        // The next alarm must lie more than 200 s and at most 210 s ahead: 209 500 ms passes, 199
        // 000 ms fails.
        long next = alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue("next heartbeat in 210 s", next > 200_000 && next <= 210_000);
    }

    private String status(String pageId) {
        NecessaryMessage page = NecessaryPageDbUtil.getInstance(app).findPageByID(pageId);
        return page == null ? null : page.getStatus();
    }

    @Test
    public void b_pushMessagesReachTheAppOnceEach() throws Exception {
        registerAndLogIn(Receiver.class);
        // seq-1 is sent twice. The server gets three acknowledgements, but the receiver sees seq-1
        // only once, as type 2 for code 2114, and seq-2 as type 6 for code 2121.
        server.send(token, 2114, "seq-1", "hello");
        server.send(token, 2121, "seq-2", "world");
        server.send(token, 2114, "seq-1", "hello");
        await("all acknowledged", () -> server.acks().size() == 3);

        runReceiver(Receiver.class);
        assertEquals(2, Receiver.messages.size());
        assertTrue(Receiver.messages.get(0), Receiver.messages.get(0).matches("2 .*seq-1.*hello.*"));
        assertTrue(Receiver.messages.get(1), Receiver.messages.get(1).matches("6 .*seq-2.*world.*"));
    }

    /** Runs the app's receiver class as PushMessageReceiver starts it for each broadcast. */
    private <T extends PushIntentService> void runReceiver(Class<T> receiver) {
        Intent toReceiver;
        // Skips started services of other classes until the receiver's intent comes up; one must
        // be queued, because getNextStartedService gives null when none is left.
        do {
            toReceiver = shadowOf(app).getNextStartedService();
        } while (!receiver.getName().equals(toReceiver.getComponent().getClassName()));
        Robolectric.buildService(receiver, toReceiver).create().startCommand(0, 1);
    }

    @Test
    public void c_aMessageOpensOverTheScreenOnTop() throws Exception {
        // The message screen is started from this resumed activity, and the test reads it back
        // from the activity's shadow.
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        registerAndLogIn(PushIntentService.class); // the receiver the main screen registers
        server.send(token, 2114, "seq-3", "{\"TITLE\":\"考试通知\",\"ALERT\":\"周五考试\"}");
        await("acknowledged", () -> server.acks().contains("seq-3"));
        runReceiver(PushIntentService.class);
        // The started screen carries the parsed JSON payload as a PushMsgBean extra named "data",
        // with TITLE and ALERT filled in.
        PushMsgBean shown = (PushMsgBean) shadowOf(top).getNextStartedActivity().getSerializableExtra("data");
        assertEquals("考试通知 周五考试", shown.getTITLE() + " " + shown.getALERT());
    }

    @Test
    public void d_aDroppedConnectionLogsInAgainAfterOneBackOffStep() throws Exception {
        registerAndLogIn(Receiver.class);
        long dropped = System.currentTimeMillis();
        server.stop();
        // From the drop to the second login must take under 5 s: the 1 s wait plus one 3 s
        // back-off fits, leaving about 1 s for the login.
        Thread.sleep(1000); // the reconnect fails and backs off for 3 s
        server = startServer(app);
        server.addApp(CommonUtil.getAppID(app), CommonUtil.getAppSecret(app));
        await("logged in again", () -> server.loggedIn().contains(token));
        long took = System.currentTimeMillis() - dropped;
        assertTrue("logged in again after " + took + " ms", took < 5000);
    }
}
