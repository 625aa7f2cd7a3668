/*
 * Subclasses use one notification id for all three calls. Showing promotes the service with
 * startForeground. Updating re-posts through NotificationManager under the same id, so it replaces
 * what is shown. Hiding calls stopForeground(true), which also removes the notification.
 */
package com.evmeRen.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started (unbound) service that keeps one notification in the foreground.
 */
public abstract class ForegroundService extends Service {
    private static final int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected final void showForegroundNotification(Notification notification) {
        startForeground(NOTIFICATION_ID, notification);
    }

    protected final void updateForegroundNotification(Notification notification) {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }

    protected final void hideForegroundNotification() {
        stopForeground(true);
    }
}
