/*
 * Tells whether this app may post notifications, asking the support library's
 * NotificationManagerCompat.
 */
package com.weltetia.jdpush_new.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationUtil {

    public static boolean isNotificationOpen(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
