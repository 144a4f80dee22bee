/*
 * Lets threads block until another thread signals, using a ReentrantLock, its Condition and a
 * signaled flag. With autoReset, each successful wait clears the flag, so one set releases one
 * waiter. Without autoReset, the flag stays set until reset, and every later waiter passes.
 */
package de.quadato.common.threading;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Thread signaling class. Can be used to synchronize Java threads and others.
 **/
public class AutoResetEvent implements Awaiter {
    public volatile boolean signaled;

    public final ReentrantLock lock;

    public final Condition condition;

    public final boolean autoReset;

    public AutoResetEvent(boolean initialState) {
        this(initialState, true);
    }

    public AutoResetEvent(boolean initialState, boolean autoReset) {
        signaled = initialState;
        lock = new ReentrantLock();
        condition = lock.newCondition();
        this.autoReset = autoReset;
    }

    public void reset() {
        lock.lock();
        try {
            signaled = false;
        } finally {
            lock.unlock();
        }
    }

    public void set() {
        lock.lock();
        try {
            // Wakes at most one waiter; a waiter that wakes and finds the flag already cleared
            // goes back to waiting.
            condition.signal();
            signaled = true;
        } finally {
            lock.unlock();
        }
    }

    public void setAll() {
        lock.lock();
        try {
            // With autoReset, only the first waiter to take the lock consumes the signal; the
            // others woken here wait again.
            condition.signalAll();
            signaled = true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean waitOne() throws InterruptedException {
        lock.lock();
        try {
            // The loop guards against spurious wakeups and against another waiter having taken the
            // signal first.
            while (!signaled) {
                condition.await();
            }

            boolean flag = signaled;

            if (autoReset)
                signaled = false;

            return flag;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean waitOne(final long timeoutMs) throws InterruptedException {
        lock.lock();
        try {
            final long millis = System.currentTimeMillis();

            while (!signaled) {
                // Leaves when signalled or once the total elapsed time reaches timeoutMs;
                // a timeout of -1 waits until signalled.
                if (timeoutMs == -1) {
                    condition.await();
                    continue;
                }
                // Example: timeoutMs 100 and a wakeup after 60 ms leave 40 ms for the next await;
                // timeoutMs 0 returns the current state without waiting.
                final long remaining = timeoutMs - (System.currentTimeMillis() - millis);
                if (remaining <= 0)
                    break;
                condition.await(remaining, TimeUnit.MILLISECONDS);
            }

            return signaled;
        } finally {
            // The flag is also cleared when the wait timed out or was interrupted.
            if (autoReset)
                signaled = false;
            lock.unlock();
        }
    }
}
