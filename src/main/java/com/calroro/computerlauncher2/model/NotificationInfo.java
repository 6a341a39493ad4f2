/*
 * Plain holder filled by NotificationService.onNotificationPosted, where title and text are never
 * null but both icons and pendingIntent may be.
 */
package com.calroro.computerlauncher2.model;

import android.app.PendingIntent;
import android.graphics.Bitmap;

/**
 * A posted notification as the action centre shows it; id is the system key used to cancel it.
 */
public class NotificationInfo {
    public String id;
    public String pack;
    public String tv_title;
    public String tv_text;
    public Bitmap icon;
    public Bitmap senderIcon;
    public PendingIntent pendingIntent;
}
