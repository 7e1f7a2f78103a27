package com.talrotix.setia;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {

    /** Removes every notification that the app has posted. */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll reaches only the notifications this app posted; other apps' notifications
        // stay.
        notificationManager.cancelAll();
    }
}
