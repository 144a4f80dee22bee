/*
 * Wraps the platform notification service together with two channels supplied at construction. All
 * three fields are final and none is checked for null, so the wrapper's nullability is fixed once
 * it is created.
 */
package de.quadato.lupusec;

import android.app.Notification;
import android.app.NotificationChannel;

import androidx.annotation.Nullable;

class NotificationManager {
    public final android.app.NotificationManager systemManager;
    public final NotificationChannel channel;
    public final NotificationChannel secondaryChannel;

    public NotificationManager(android.app.NotificationManager systemManager, NotificationChannel channel, NotificationChannel secondaryChannel) {
        this.systemManager = systemManager;
        this.channel = channel;
        this.secondaryChannel = secondaryChannel;
    }

    public void notify(int id, Notification notification) {
        // With no system service, posting is skipped silently instead of throwing.
        if (this.systemManager != null) {
            this.systemManager.notify(id, notification);
        }
    }

    @Nullable
    public NotificationChannel getChannel() {
        // May return null because the constructor accepts a null channel.
        return this.channel;
    }

    @Nullable
    public NotificationChannel getSecondaryChannel() {
        return this.secondaryChannel;
    }
}
