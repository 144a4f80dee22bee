/*
 * Thread subclass that is always marked daemon, so it does not keep the JVM alive, with an
 * optional priority set at construction.
 */
package de.quadato.common.threading;

import androidx.annotation.IntRange;

public class BackgroundThread extends Thread {

    public BackgroundThread(java.lang.Runnable r, @IntRange(from = Thread.MIN_PRIORITY,
            to = Thread.MAX_PRIORITY) int priority) {
        super(r);
        this.setDaemon(true);
        this.setPriority(priority);
    }

	public BackgroundThread(java.lang.Runnable r) {
        super(r);
        this.setDaemon(true);
    }
}
