/*
 * Thread base class with a cooperative stop flag: start sets running to true, run clears it when
 * the thread body returns, and stopThread clears it early so that a subclass loop polling
 * isRunning can exit. Every constructor makes the thread a daemon, so it does not keep the JVM
 * alive. stopAndJoin sets the flag and then waits for the thread to end. The nested
 * StopableThreadImplementation runs one java.lang.Runnable and drops its references once that has
 * run.
 */
package de.quadato.common.threading;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.Disposable;
import de.quadato.common.util.MiscUtil;

import java.lang.ref.WeakReference;

public abstract class StoppableThread extends Thread
{
    public StoppableThread()
    {
        super();
        this.setDaemon(true);
    }
    public StoppableThread(String threadName, java.lang.Runnable runnable)
    {
        // A null name is replaced with a default through MiscUtil.GetValueOrDefault, because
        // Thread throws NullPointerException for a null name.
        super(runnable, MiscUtil.GetValueOrDefault(threadName, ""));
        this.setDaemon(true);
    }
    public StoppableThread(java.lang.Runnable runnable)
    {
        super(runnable);
        this.setDaemon(true);
    }
    public StoppableThread(String threadName)
    {
        super(threadName);
        this.setDaemon(true);
    }

    @NonNull
    public static StoppableThread Create(java.lang.Runnable runnable)
    {
        return new StopableThreadImplementation(runnable);
    }

    /**
     * Volatile, so a write by stopThread on one thread is seen by the next read on the running
     * thread.
     */
    public volatile boolean running = false;
    public boolean isRunning() {
        return this.running;
    }

    /**
     * Only clears the flag and does not interrupt, so a blocked thread ends only when its own code
     * next checks isRunning. Overrides must call super.
     */
    @CallSuper
    public void stopThread() {
        this.running = false;
    }

    public void stopAndJoin() {
        this.stopThread();
        this.joinThread();
    }

    public void joinThread() {
        // join is retried after an InterruptedException, so the caller waits for the thread to end
        // even when interrupted; the interrupt is consumed and not restored. Any other exception
        // ends the wait.
        while(true) try {
            join();
            return;
        } catch (Exception e) {
            if(e instanceof InterruptedException) {
                continue;
            }
            else {
                return;
            }
        }
    }


    @Override
    public void run()
    {
        // Thread.run executes the Runnable given to the constructor, if there is one; running is
        // cleared only when that returns without throwing.
        super.run();
        running = false;
    }

    @Override
    public synchronized void start(){
        // The flag is set before super.start, so isRunning is already true when start returns.
        this.running = true;
        super.start();
    }

    /**
     * Holds the runnable until run finishes or dispose is called, then releases it.
     */
    public static class StopableThreadImplementation extends StoppableThread implements Disposable
    {
        /**
         * run reads the target through the weak reference, and runnableHold keeps the target
         * strongly reachable until dispose so that it cannot be collected before it runs.
         */
        public final WeakReference<java.lang.Runnable> runnableRef;
        private volatile java.lang.Runnable runnableHold;
        public StopableThreadImplementation(java.lang.Runnable toExecute)
        {
            runnableRef = new WeakReference<>(toExecute);
            runnableHold = toExecute;
        }
        @Override
        public void finalize() throws Throwable
        {
            this.dispose();
            super.finalize();
        }

        @Override
        public void run() {

            java.lang.Runnable runnable = getRunnable();
            if(runnable != null) {
                runnable.run();
            }
            // This constructor chain gives Thread no target, so super.run here only clears
            // running.
            super.run();

            // Drops both references once the task is done, so the finished thread object no longer
            // keeps the Runnable alive.
            this.dispose();
        }
        @Nullable
        public final java.lang.Runnable getRunnable()
        {
            return runnableRef.get();
        }
        @Override
        public void dispose()
        {
            runnableHold = null;
            runnableRef.clear();
        }
    }
}
