package com.weltetia.jdpush_new;

import static com.weltetia.jdpush_new.PushTestSupport.await;
import static com.weltetia.jdpush_new.PushTestSupport.startServer;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.jd.campus.stub.PushServer;
import com.jd.push.lib.MixPushManager;
import com.weltetia.jdpush_new.db.NecessaryPageDbUtil;
import com.weltetia.jdpush_new.db.RecordOpenPushInfoUtil;
import com.weltetia.jdpush_new.util.CommonUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

/** One-shot requests: kept as "1" until the server confirms them, then "0". */
@RunWith(RobolectricTestRunner.class)
public class PushRequestTest {

    private PushServer server;

    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void bindAndOpenedPushAreKeptUntilConfirmed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String appId = CommonUtil.getAppID(app);
        // addApp returns the server, so the chained result is the one stop shuts down.
        server = startServer(app).addApp(appId, CommonUtil.getAppSecret(app));

        MixPushManager.bindClientId(app, "client-2");
        MixPushManager.openPushInfo(app, 0, "campaign-7", "inner-7", "title", "content");
        NecessaryPageDbUtil pages = NecessaryPageDbUtil.getInstance(app);
        RecordOpenPushInfoUtil records = RecordOpenPushInfoUtil.getInstance(app);
        // Both records exist straight after the calls, before any answer arrives.
        assertNotNull(pages.findPageByID(appId + "2110"));
        assertNotNull(records.findRecordPushMsg("campaign-7"));

        await("bind confirmed", () -> "0".equals(pages.findPageByID(appId + "2110").getStatus()));
        await("opened push confirmed", () -> "0".equals(records.findRecordPushMsg("campaign-7").getStatus()));
    }

    @Test
    public void aServerThatNeverAnswersDoesNotHoldTheRequestsAfterIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Socket held;
        try (ServerSocket silent = new ServerSocket(Integer.parseInt(CommonUtil.getPort(app)))) {
            MixPushManager.bindClientId(app, "client-1");
            held = silent.accept();
        }
        // The read loop below ends when the app closes its side; if it doesn't within 30 s, read
        // throws and the test fails.
        held.setSoTimeout(30000);
        InputStream request = held.getInputStream();
        while (request.read() != -1) {
            // the app gives up waiting for the answer and closes the connection
        }
        held.close();

        server = startServer(app).addApp(CommonUtil.getAppID(app), CommonUtil.getAppSecret(app));
        MixPushManager.openPushInfo(app, 0, "campaign-8", "inner-8", "title", "content");
        RecordOpenPushInfoUtil records = RecordOpenPushInfoUtil.getInstance(app);
        await("opened push confirmed", () -> "0".equals(records.findRecordPushMsg("campaign-8").getStatus()));
    }
}
