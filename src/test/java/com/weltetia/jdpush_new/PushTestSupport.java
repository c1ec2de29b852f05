package com.weltetia.jdpush_new;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jd.campus.stub.PushServer;
import com.weltetia.jdpush_new.util.CommonUtil;

import java.net.BindException;
import java.util.function.BooleanSupplier;

/** Waits for work on the push service's own threads, running the main looper meanwhile. */
final class PushTestSupport {

    /** The push server stand-in on the port of the app's setting, waiting while another build holds it. */
    static PushServer startServer(Context app) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new PushServer(Integer.parseInt(CommonUtil.getPort(app))).start();
            } catch (BindException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, condition.getAsBoolean());
    }
}
