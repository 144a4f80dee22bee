/*
 * Runs each message as usual, then, while paused, blocks the thread that dispatches messages until
 * resume is called; pause only sets a flag, so it takes hold after the message being dispatched
 * finishes.
 */
package de.quadato.common.threading;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PausableHandler extends Handler {

    public final Lock lock = new ReentrantLock();
    public final Condition resumeCondition = lock.newCondition();
    public volatile boolean paused;

    @Override
    public void dispatchMessage(final Message msg) {
        super.dispatchMessage(msg);

        if (!paused) {
            return;
        }

        lock.lock();
        try {
            // Loops because a condition wait can return without a signal; interrupts do not end
            // this wait.
            while (paused) {
                resumeCondition.awaitUninterruptibly();
            }
        } finally {
            lock.unlock();
        }
    }

    public final void resume() {
        if (!paused) {
            return;
        }
        // Cleared before signalling so the woken loop reads false and exits.
        paused = false;

        lock.lock();
        try {
            resumeCondition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    public final void pause() {
        paused = true;
    }
}
