/*
 * Runs Runnables on daemon AsyncThread instances, at once or after a delay, and waits for them
 * with Join, either without limit or with a timeout. Each Async pairs one thread with an error
 * field; AsyncThread.run stores any Exception from the action there, and the timed Join rethrows
 * it wrapped when its wait is broken. A delayed start uses a helper thread, started at once, that
 * sleeps and then starts the target thread, so the returned thread stays NEW until the delay
 * passes. Actions that implement Disposable are disposed after running when disposeAfterRun is
 * set.
 */
package de.quadato.common.threading;

import android.os.SystemClock;

import androidx.annotation.IntRange;

import de.quadato.common.types.Disposable;

public final class Async {

    /**
     * Blocks without limit until the thread ends. InterruptedException is swallowed and the join
     * is retried, so only termination ends the loop. A thread still NEW returns false at once, for
     * example one from StartDelayed whose delay has not passed yet.
     */
    public static boolean Join(Thread thread) throws RuntimeException {
        if (thread == null)
            throw new IllegalArgumentException("thread is null");

        Thread.State state = thread.getState();
        if (state == Thread.State.TERMINATED)
            return true;
        if (state == Thread.State.NEW)
            return false;

        for (;;) {
            try {
                thread.join();

                return true;
            } catch (final Exception ex) {
                if (!(ex instanceof InterruptedException))
                    throw new RuntimeException("Uncaught exception.", ex);
            }
        }
    }

    public static synchronized Thread Start(java.lang.Runnable action) {
        if (action == null)
            throw new IllegalArgumentException("action is null");

        Async async = new Async(action, true);
        async.startThread();
        return async.thread;
    }

    /**
     * The helper thread sleeps delayInMs and then starts the returned thread. The nested call to
     * Start is allowed because both static methods lock the same class monitor, which is
     * reentrant.
     */
    public static synchronized Thread StartDelayed(java.lang.Runnable action, int delayInMs) {
        if (action == null)
            throw new IllegalArgumentException("action is null");
        if (delayInMs < 0)
            throw new IllegalArgumentException("delayInMs < 0");

        final Async async = new Async(action, true);
        Start(() -> Async.sleepThenStart(delayInMs, async));
        return async.thread;
    }

    public static synchronized Thread Start(java.lang.Runnable action, boolean disposeAfterRun) {
        if (action == null)
            throw new IllegalArgumentException("action is null");

        Async async = new Async(action, disposeAfterRun);
        async.startThread();
        return async.thread;
    }

    public static synchronized Thread StartDelayed(java.lang.Runnable action, int delayInMs,
            boolean disposeAfterRun) {
        if (action == null)
            throw new IllegalArgumentException("action is null");
        if (delayInMs < 0)
            throw new IllegalArgumentException("delayInMs < 0");

        final Async async = new Async(action, disposeAfterRun);
        Start(() -> sleepThenStartAsync(delayInMs, async));
        return async.thread;
    }

    public static boolean Join(Thread thread, @IntRange(from = -1) long timeoutMs)
            throws RuntimeException {
        if (thread == null)
            throw new IllegalArgumentException("thread is null");
        if (timeoutMs < -1)
            throw new IllegalArgumentException("timeout < -1 (Async.Forever)");

        if (timeoutMs == Forever)
            return Join(thread);

        // Example: timeoutMs 500 at time 1000 gives deadline 1500. Each join waits for the time
        // left, never less than 1 ms, because join(0) would mean waiting forever.
        final long deadline = System.currentTimeMillis() + timeoutMs;

        boolean result = false;

        Thread.State state = thread.getState();

        if (state == Thread.State.TERMINATED)
            return true;

        if (state == Thread.State.NEW)
            return false;

        while ((deadline - System.currentTimeMillis()) > 0) {
            try {
                thread.join(Math.max(1, deadline - System.currentTimeMillis()));

                if (!thread.isAlive()) {
                    result = true;
                    break;
                }
            } catch (final Exception ex) {
                // If an AsyncThread's action failed, its stored error replaces the caught
                // exception, so the action's failure is what gets wrapped and rethrown. A plain
                // interrupt with no stored error keeps the loop waiting until the deadline.
                Exception ex1 = ex;
                if (thread instanceof AsyncThread && ((AsyncThread) thread).owner.error != null)
                    ex1 = ((AsyncThread) thread).owner.error;
                if (!(ex1 instanceof InterruptedException))
                    throw new RuntimeException("Uncaught exception.", ex1);

            }
        }

        return result;
    }

    /**
     * Starts the action with disposal after the run and blocks until it has finished.
     */
    public static void EnsureAsync(java.lang.Runnable action) {
        final Thread thread = Async.Start(action);

        Async.Join(thread);
    }

    public final Thread thread;
    public Exception error;

    public Async(java.lang.Runnable action, boolean disposeAfterRun) {
        this.thread = new AsyncThread(this, action, disposeAfterRun);
    }

    public final synchronized void startThread() {
        this.thread.start();
    }

    /**
     * Timeout value for Join that means waiting without limit; any value below it is rejected.
     */
    public static final long Forever = -1;

    public static void sleepThenStart(int delayInMs, Async async) {
        SystemClock.sleep(delayInMs);

        async.startThread();
    }

    public static void sleepThenStartAsync(int delayInMs, Async async) {
        SystemClock.sleep(delayInMs);

        async.startThread();
    }

    public static class AsyncThread extends Thread {

        public final Async owner;
        public final java.lang.Runnable action;
        public final boolean disposeAfterRun;

        public AsyncThread(Async owner, java.lang.Runnable action, boolean disposeAfterRun) {
            // The thread is named after the action's class; a null action fails here with
            // NullPointerException.
            super(action.getClass().getName());
            this.setDaemon(true);

            this.owner = owner;
            this.action = action;
            this.disposeAfterRun = disposeAfterRun;
        }

        @Override
        public void run() {
            try {
                action.run();
            } catch (final Exception ex) {
                // Records the failure for the timed Join and sets this thread's interrupt flag.
                // Only Exception is caught, so Errors still escape.
                this.owner.error = ex;

                this.interrupt();

                ex.printStackTrace();
            } finally {
                // Runs whether or not the action threw, so with disposeAfterRun a Disposable
                // action is disposed after every run.
                if (disposeAfterRun && action instanceof Disposable)
                    ((Disposable) action).dispose();
            }
        }
    }

}
