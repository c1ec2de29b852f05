/*
 * Returns the current local time as yyyy-MM-dd HH:mm:ss text, building a new formatter on each
 * call.
 */
package com.weltetia.jdpush_new.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String currentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
