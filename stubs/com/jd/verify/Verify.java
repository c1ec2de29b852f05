/*
 * Stand-in for the captcha SDK (not served): a plain captcha check with no puzzle. The sign-in
 * stand-in opens a session when it wants a captcha; init passes a known session at once and
 * gives it a one-use token, which the sign-in stand-in then checks. An unknown session is
 * reported as invalid.
 */
package com.jd.verify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jd.verify.model.IninVerifyInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Verify {
    private static final Verify INSTANCE = new Verify();
    /** Session id to the token of its passed check ("" until passed). */
    private static final Map<String, String> sessions = new HashMap<>();

    public static Verify getInstance() {
        return INSTANCE;
    }

    /** Opens a captcha session (called by the sign-in service). */
    public static synchronized String newSession() {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, "");
        return sid;
    }

    /** Whether the session passed with this token; a session is used up by this check. */
    public static synchronized boolean checkPassed(String sid, String vt) {
        String passed = sessions.remove(sid);
        return passed != null && !passed.isEmpty() && passed.equals(vt);
    }

    public void init(final String sid, Context context, String deviceId, final SSLDialogCallback callback, Object listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String vt;
                synchronized (Verify.class) {
                    if (!sessions.containsKey(sid)) {
                        vt = null;
                    } else {
                        vt = UUID.randomUUID().toString();
                        sessions.put(sid, vt);
                    }
                }
                if (vt == null) {
                    callback.invalidSessiongId();
                } else {
                    callback.onSuccess(new IninVerifyInfo(vt));
                }
            }
        });
    }
}
