/*
 * Wraps one notification id. The constructor sets up a notification channel on API 26 and later,
 * buildNotification fills a NotificationCompat.Builder kept in a field, and showNotification
 * builds and posts it through the UI thread. Each show stamps an increasing key into the extras,
 * and wasLastShownReallyShown compares that key with the active notifications to see whether the
 * latest post is on screen. The context is held weakly, and dispose or close releases it, after
 * which building returns null. Callers must build before showing, since showNotification does
 * nothing without a builder.
 */
package de.quadato.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.annotation.DrawableRes;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.types.Disposable;

import java.lang.ref.WeakReference;

public class SimpleNotification implements Disposable, AutoCloseable {
    public final int notificationId;
    public final boolean important;
    public final boolean sound;
    public final NotificationManagerCompat notificationManager;
    /**
     * Held weakly; once it is collected or disposed, buildNotification returns null.
     */
    public WeakReference<Context> contextRef;
    public NotificationCompat.Builder builder;
    /**
     * Incremented on each show and written into the extras; 0 means nothing has been shown yet.
     */
    public long uniqueKey = 0;
    /**
     * Stays null below API 26, where no channel is created.
     */
    public NotificationChannel channel;

    public SimpleNotification(Context contextRef, int notificationId, boolean important, boolean sound, String channelName) {
        this.notificationId = notificationId;
        this.contextRef = new WeakReference<>(contextRef);
        this.important = important;
        this.sound = sound;
        this.notificationManager = NotificationManagerCompat.from(contextRef);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Removes four fixed channel ids before creating the current one.
            deleteOldChannels();

            String sChannelID = buildChannelId(channelName, important, sound);

            // An important channel gets IMPORTANCE_HIGH with lights, Do Not Disturb bypass, badge
            // and public lock-screen visibility. Otherwise, sound picks IMPORTANCE_DEFAULT and
            // silence picks IMPORTANCE_MIN. Vibration is turned off in every case.
            if (sound) {
                if (important) {
                    NotificationChannel mChannel;
                    mChannel = new NotificationChannel(sChannelID, channelName, NotificationManager.IMPORTANCE_HIGH);
                    mChannel.enableLights(true);
                    mChannel.setBypassDnd(true);
                    mChannel.canShowBadge();
                    mChannel.setShowBadge(true);
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                    channel = mChannel;
                } else {
                    channel = new NotificationChannel(sChannelID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                }

                channel.enableVibration(false);

                notificationManager.createNotificationChannel(channel);
            } else {
                if (important) {
                    NotificationChannel mChannel;
                    mChannel = new NotificationChannel(sChannelID, channelName, NotificationManager.IMPORTANCE_HIGH);
                    mChannel.enableLights(true);
                    mChannel.setBypassDnd(true);
                    mChannel.canShowBadge();
                    mChannel.setShowBadge(true);
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                    channel = mChannel;
                } else {
                    channel = new NotificationChannel(sChannelID, channelName, NotificationManager.IMPORTANCE_MIN);
                }

                // A null sound makes the silent channel play no tone.
                channel.setSound(null, null);
                channel.enableVibration(false);

                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * E.g. channelName Alerts with sound and importance gives AlertsSOUNDIMPORTANT_1, and with
     * neither gives Alerts_1. A channel's importance and sound are fixed for the app once it is
     * created, so distinct ids keep the four flag combinations on separate channels.
     */
    public final String buildChannelId(String channelName, boolean isImportant, boolean hasSound) {
        String channelId = channelName;
        if (hasSound)
            channelId += "SOUND";

        if (isImportant)
            channelId += "IMPORTANT";

        return channelId + "_1";
    }

    public final void deleteOldChannels() {
        notificationManager.deleteNotificationChannel("IMPORTANT00_SOUND_ID");
        notificationManager.deleteNotificationChannel("IMPORTANT00_ID");
        notificationManager.deleteNotificationChannel("BACKGROUND_SOUND_ID");
        notificationManager.deleteNotificationChannel("BACKGROUND_ID");
    }

    public void buildAndShowNotification(
            final String title,
            final String msg,
            @DrawableRes final int smallIconResId,
            final String category,
            final PendingIntent intent) {

        if (buildNotification(title, msg, smallIconResId, category, intent) != null)
            showNotification();
    }

    /**
     * Returns null without touching the builder when the context is gone. On API 26 and later a
     * builder is created only when a channel exists; a created builder is stored in the field for
     * showNotification and also returned.
     */
    public NotificationCompat.Builder buildNotification(String title, String msg, int smallIconResId, String category, PendingIntent intent) {
        Context ctx = contextRef == null
                      ? null
                      : contextRef.get();

        if (ctx == null)
            return null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channel != null) {
                builder = new NotificationCompat.Builder(ctx, channel.getId());
            }
        } else {
            builder = new NotificationCompat.Builder(ctx);

            // Without channels, sound and vibration are set on each notification: the default
            // sound when requested, and a vibration pattern of zero delay, zero on and zero off.
            if (sound) {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }

            long[] vibrate = new long[3];
            vibrate[0] = 0;
            vibrate[1] = 0;
            vibrate[2] = 0;

            builder.setVibrate(vibrate);
        }
        // Lights use the accent colour, 1000 ms on and 500 ms off.
        builder.setLights(ctx.getResources().getColor(R.color.colorAccent), 1000, 500);

        builder.setSmallIcon(smallIconResId);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

        // Priority governs how prominently the notification appears below API 26; from API 26 the
        // channel importance decides instead.
        if (important) {
            builder.setPriority(Notification.PRIORITY_MAX);
        } else {
            builder.setPriority(Notification.PRIORITY_MIN);
        }

        if (!StringUtil.IsNullOrEmpty(category))
            builder.setCategory(category);

        if (intent != null) {
            // The same intent serves as the tap action and as the full-screen intent, which is
            // marked high priority only when important.
            builder.setFullScreenIntent(intent, important);
            builder.setContentIntent(intent);
        }

        return builder;
    }

    @Override
    public void dispose() {
        // Afterwards buildNotification returns null and wasLastShownReallyShown returns false.
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }
    }

    public Notification showNotification() {
        if (builder == null)
            return null;
        Bundle currentBundle = builder.getExtras();
        if (currentBundle == null)
            currentBundle = new Bundle();
        // Pre-increment: the first show stores 1 and the second stores 2, so an older post never
        // matches the current key.
        currentBundle.putLong("NOTIFICATION_UNIQUEKEY", ++uniqueKey);
        builder.setExtras(currentBundle);
        final Notification notification = builder.build();
        if (notificationManager != null) {
            // Built on the caller's thread but posted through RunOnUiThread, so the returned
            // notification may not be visible yet.
            ApplicationContextProvider.RunOnUiThread(() -> postNotification(notification), true);
        }
        return notification;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean wasLastShownReallyShown() {
        Context ctx = contextRef == null
                      ? null
                      : contextRef.get();

        if (ctx == null)
            return false;
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();

        // Only notifications with this id count. A missing key reads as 0, which equals uniqueKey
        // only before the first show.
        for (StatusBarNotification not : notifications) {
            if (not.getId() == notificationId) {
                long lastKey = not.getNotification().extras.getLong("NOTIFICATION_UNIQUEKEY");
                if (uniqueKey == lastKey)
                    return true;
            }
        }

        return false;
    }

    private void cancelNotificationNow() {
        notificationManager.cancel(notificationId);
    }

    private void postNotification(Notification notification) {
        notificationManager.notify(notificationId, notification);
    }

    public void cancelNotification() {
        // Routed through RunOnUiThread, as posting is.
        ApplicationContextProvider.RunOnUiThread(this::cancelNotificationNow, true);
    }

    public NotificationCompat.Builder getBuilder() {
        return builder;
    }

    public Notification getNotification() {
        // Requires a prior buildNotification that created a builder; before that the field is
        // null.
        return builder.build();
    }

    /**
     * @return the notification id, that was given at the constructing.
     */
    public int getNotification_ID() {
        return notificationId;
    }

    @Override
    public void close() {
        // Lets try-with-resources release the context; a posted notification is not cancelled.
        dispose();
    }
}
