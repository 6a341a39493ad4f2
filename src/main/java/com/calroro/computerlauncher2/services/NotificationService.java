/*
 * Mirrors system notifications into the home screen. Each posted notification becomes a
 * NotificationInfo that is handed to MainActivity.addNotification on the activity's UI thread, and
 * each removal calls removeNotification with the same key. The activity is held weakly through the
 * static mainActivity, so events that arrive while it is absent are dropped, and
 * postActiveNotifications replays the current set later. The static instance lets other code reach
 * the running listener, for example to cancel a notification by its key.
 */
package com.calroro.computerlauncher2.services;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.model.NotificationInfo;

import graphics.AppDetailConverter;

import java.lang.ref.WeakReference;

/**
 * The app's notification listener: hands every posted notification to MainActivity's action centre
 * (which also badges the desktop icons of its package) and cancels notifications on request
 * (LauncherUtils.clearSystemNotification calls the inherited cancelNotification(key)).
 */
public class NotificationService extends NotificationListenerService {
    /**
     * Set in onCreate and again on connect, and cleared only by the same instance's onDestroy, so
     * an older instance being destroyed never clears a newer one.
     */
    public static NotificationService instance;
    /** The home screen showing the notifications; set by MainActivity.setupTaskbar. */
    public static WeakReference<MainActivity> mainActivity = new WeakReference<>(null);

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public void onListenerConnected() {
        instance = this;
        // Replays what is already showing, because notifications posted before the connection
        // never reached onNotificationPosted.
        postActiveNotifications();
    }

    /** Hands the notifications already showing to MainActivity (on connect and when it starts). */
    public void postActiveNotifications() {
        try {
            StatusBarNotification[] active = getActiveNotifications();
            if (active != null) {
                // Sends each active notification down the same path as a newly posted one, so the
                // activity builds both kinds identically.
                for (StatusBarNotification sbn : active) onNotificationPosted(sbn);
            }
        } catch (Exception e) {
            // not connected to the system yet
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        final MainActivity activity = mainActivity.get();
        // With no activity the notification is dropped, not queued; it comes back only through a
        // later postActiveNotifications.
        if (activity == null) return;
        Notification n = sbn.getNotification();
        final NotificationInfo info = new NotificationInfo();
        info.id = sbn.getKey();
        info.pack = sbn.getPackageName();
        CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
        info.tv_title = title != null ? title.toString() : "";
        info.tv_text = text != null ? text.toString() : "";
        info.icon = iconBitmap(n.getSmallIcon());
        info.senderIcon = iconBitmap(n.getLargeIcon());
        info.pendingIntent = n.contentIntent;
        // Makes the app's accent colour fully opaque by setting the alpha byte, e.g. 0x3366CC
        // becomes 0xFF3366CC, and uses red when the app left the default colour.
        final int color = n.color != Notification.COLOR_DEFAULT ? (n.color | 0xFF000000) : Color.RED;
        // The activity is only touched through runOnUiThread, which runs the task at once when
        // already on that thread and posts it otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.addNotification(info, color);
            }
        });
    }

    @Override
    public void onNotificationRemoved(final StatusBarNotification sbn) {
        final MainActivity activity = mainActivity.get();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The key is the same one stored as info.id when the notification was posted, so
                // the activity can find the entry to remove.
                activity.removeNotification(sbn.getKey());
            }
        });
    }

    /**
     * Returns null for a missing icon and also when loading or converting it throws, so a broken
     * icon never stops the notification from being shown.
     */
    private Bitmap iconBitmap(Icon icon) {
        try {
            return icon != null ? AppDetailConverter.drawableToBitmap(this, icon.loadDrawable(this), true) : null;
        } catch (Exception e) {
            // the posting app's resources are not readable
            return null;
        }
    }
}
