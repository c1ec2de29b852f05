package com.weltetia.sdk.jdcrashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.jd.campus.stub.BackendServer;
import com.jd.campus.stub.TestBackend;
import com.jd.campus.stub.CrashEndpoints;
import com.weltetia.sdk.jdcrashreport.util.TaskScheduler;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    /** Each earlier test's Application in this JVM wrapped the handler again: start without them. */
    @BeforeClass
    public static void oneHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Throws t, uncaught, in a thread of its own, as a crash in the running app would. */
    private static void crash(RuntimeException t) throws InterruptedException {
        // The thread is named after the message, so the first crash must report "worker-state
        // broke"; join returns only once the uncaught handler has run on that thread.
        Thread thread = new Thread(() -> { throw t; }, "worker-" + t.getMessage());
        thread.start();
        thread.join();
    }

    /** Lets the reporter's minute pass, then waits until its upload is done. */
    private static void nextMinute() throws InterruptedException {
        // Robolectric runs every main-looper task due within 61 seconds, which is a minute plus a
        // second's margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        CountDownLatch done = new CountDownLatch(1);
        TaskScheduler.execute(done::countDown);
        // The countdown is queued after the idle, and the test takes its run as the sign that the
        // upload has finished.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    private static String find(List<JsonObject> received, String text) {
        for (JsonObject record : received) {
            if (record.get("crashStack").getAsString().contains(text)) return record.toString();
        }
        return null;
    }

    @Test
    public void uncaughtCrashesReachTheServerAndAFullQueueDropsTheExcess() throws Exception {
        BackendServer server = TestBackend.start();
        try {
            CrashReportConfig.setCrashHandleCallback((type, stack) -> {
                LinkedHashMap<String, String> extra = new LinkedHashMap<>();
                // Crash types arrive as full class names, so endsWith gives "calc" for the
                // ArithmeticException and "home" for the IllegalStateException.
                extra.put("page", type.endsWith("ArithmeticException") ? "calc" : "home");
                return extra;
            });
            CrashEndpoints.RECEIVED.clear();
            crash(new IllegalStateException("state broke"));
            crash(new ArithmeticException("divide by zero"));
            nextMinute();

            JsonObject first = CrashEndpoints.RECEIVED.get(0);
            assertEquals("java.lang.IllegalStateException", first.get("crashType").getAsString());
            assertEquals("3", first.get("msgType").getAsString());
            assertEquals("java", first.get("busiType").getAsString());
            assertEquals("worker-state broke", first.get("threadName").getAsString());
            assertEquals("home", first.getAsJsonObject("extraInfo").get("page").getAsString());
            assertEquals("home", first.getAsJsonObject("feedback").get("page").getAsString());
            String second = find(CrashEndpoints.RECEIVED, "java.lang.ArithmeticException: divide by zero");
            // The exception's stack is filled where it is constructed, in this test method rather
            // than in the worker thread, so the method name appears.
            assertTrue(second, second.contains("CrashReporterTest.uncaughtCrashesReachTheServer"));
            assertTrue(second, second.contains("\"page\":\"calc\""));

            CrashEndpoints.RECEIVED.clear();
            int capacity = CrashReportConfig.getConfig().queueCapacity;
            for (int i = 0; i < capacity + 2; i++) {
                // The trailing dot stops "crash #1." from matching inside "crash #10.". With
                // capacity 5, crashes #0 to #6 are thrown and five should arrive, #0 among them
                // and #5 not.
                crash(new RuntimeException("crash #" + i + "."));
            }
            nextMinute();
            assertEquals(capacity, CrashEndpoints.RECEIVED.size());
            assertTrue(find(CrashEndpoints.RECEIVED, "crash #0.") != null);
            assertFalse(find(CrashEndpoints.RECEIVED, "crash #" + capacity + ".") != null);
        } finally {
            // This is reset even when an assertion fails, so later tests run without this
            // callback.
            CrashReportConfig.setCrashHandleCallback(null);
            server.stop();
        }
    }
}
