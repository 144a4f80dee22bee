/*
 * Wraps an Android screen-bright wake lock with acquire, release and dispose calls that tolerate a
 * missing lock. If the context or PowerManager is null, no lock is created and those calls do
 * nothing. Each instance gets its own tag from a shared static counter.
 */
package de.quadato.common.types;

import android.content.Context;
import android.os.PowerManager;

import androidx.annotation.NonNull;

public class WakeLock extends DisposableClass {

    public PowerManager.WakeLock wakeLock;
    /**
     * Starts at Integer.MIN_VALUE and goes up by one per instance, so the first tag is
     * PROFILE_WAKELOCK-2147483648 and the next is PROFILE_WAKELOCK-2147483647.
     */
    public static int counter = Integer.MIN_VALUE;
    public final String lockTag = "PROFILE_WAKELOCK" + (counter++);

    public WakeLock(Context ctx) {
        if (ctx != null) {
            PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, lockTag);
            }
        }
    }

    public void acquire() {
        if (this.wakeLock != null) {
            this.wakeLock.acquire();
        }
    }

    @Override
    public void dispose() {
        if (this.wakeLock != null) {
            if (wakeLock.isHeld()) {
                // With reference counting turned off, one release frees the lock no matter how
                // many times acquire was called.
                this.wakeLock.setReferenceCounted(false);
                this.wakeLock.release();
            }
            this.wakeLock = null;
        }
        super.dispose();
    }

    public void release() {
        if (this.wakeLock != null) {
            this.wakeLock.release();
        }
    }

    public boolean isAquired() {
        return this.wakeLock != null && this.wakeLock.isHeld();
    }

    @NonNull
    @Override
    public String toString() {
        return lockTag;
    }
}
