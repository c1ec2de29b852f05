package com.weltetia.sdk.jdcrashreport.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Turns a report into the single-line text kept in the queue (UTF-8 in Base64) and back.
 */
public class CrashCodec {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), UTF_8);
    }
}
