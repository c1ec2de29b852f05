/*
 * Stand-in for the security data SDK's start (com.jd.stat.security), which isn't served: it
 * collects nothing and asks no server; it only notes that it was started.
 */
package com.jd.stat.security;

import android.content.Context;
import android.util.Log;

public class SecurityInit {
    public static void init(Context context, TrackBaseData data, boolean debug, boolean privacy) {
        Log.i("SecurityInit", "started, remote config " + (data != null && data.useRemoteConfig));
    }
}
