/*
 * Thin singleton around the system NotificationManager. It lets callers build notifications with
 * the application context and post or cancel them by integer id.
 */
package com.adobe.dpspub.engage.android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.adobe.dpspub.engage.android.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NotificationHelper {

    private NotificationManager _notificationManager;

    @Inject
    public NotificationHelper() {
        // The manager is fetched once, when the object is built, so the application context must
        // exist before first injection.
        _notificationManager = (NotificationManager) MainApplication.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }


    public Notification.Builder getNewBuilder() {
        return new Notification.Builder(MainApplication.getAppContext());
    }

    public void managerNotify(int id, Notification notification) {
        // Posting again with the same id replaces the earlier notification. managerCancel removes
        // it by that same id.
        _notificationManager.notify(id, notification);
    }

    public void managerCancel(int id) {
        _notificationManager.cancel(id);
    }
}
