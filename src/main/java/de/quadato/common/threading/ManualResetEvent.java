package de.quadato.common.threading;

import androidx.annotation.CallSuper;

import de.quadato.common.types.Disposable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stays signaled until reset, releasing every waiter at once. Disposal releases all waiters with
 * false and freezes the state.
 */
public class ManualResetEvent implements Awaiter, Disposable, AutoCloseable {
    public final Object lock = new Object();
    public final AtomicInteger waitingCount = new AtomicInteger(0);
    public volatile boolean signaled;
    public volatile boolean disposed = false;
    // saves the signaled state on dispose for further hints about the success on the external Operation
    public boolean signaledOnDispose = false;

    /**
     * Initializes a new instance of the {@code ManualResetEvent} class with a Boolean value indicating whether to set the initial state to signaled.
     *
     * @param initialState Whether to set the initial state to signaled.
     */
    @SuppressWarnings("LocalCanBeFinal")
    public ManualResetEvent(boolean initialState) {
        signaled = initialState;
    }

    /**
     * Initializes a new instance of the {@code ManualResetEvent} class with the initial state set to unsignaled.
     *
     * @see #ManualResetEvent(boolean)
     */
    public ManualResetEvent() {
        signaled = false;
    }

    /**
     * Returns whether this event has been disposed.
     *
     * @return {@code true} if this event has been disposed; otherwise, {@code false}.
     */
    public final boolean isDisposed() {
        synchronized (lock) {
            return disposed;
        }
    }

    /**
     * Returns the current number of threads that are currently waiting for an Object to receive a signal.
     *
     * @return The current number of threads that are currently waiting for an Object to receive a signal.
     */
    public final int getWaiting() {
        return waitingCount.get();
    }

    /**
     * Gets a value indicating whether this instance is set. After disposal, the state at the time of disposal is returned.
     *
     * @return {@code true} if this instance is set; otherwise, {@code false}.
     */
    public boolean isSet() {
        // Disposal forces signaled to true to release waiters, so the state from before disposal
        // comes from signaledOnDispose.
        return disposed ? signaledOnDispose : signaled;
    }

    /**
     * Resets the state of the event to unsignaled, which causes threads to block.
     */
    public void reset() {
        // Resetting after disposal is ignored, so a disposed event never blocks again.
        if (!disposed) {
            signaled = false;
        }
    }

    /**
     * Sets the state of the {@code EventWaitHandle} to signaled, allowing one or more threads waiting on the event to proceed.
     */
    public final void set() {
        synchronized (lock) {
            if (!disposed) {
                signaled = true;
                lock.notifyAll();
            }
        }
    }

    /**
     * Blocks the current thread and only returns if a signal is received.
     * <br/>
     * The ManualResetEvent firstly testing the preconditions and acts like that:
     * <ul> disposed == true -> return false</ul>
     * <ul> signaled == true -> return true</ul>
     *
     * @return {@code true} if a signal is received; otherwise, {@code false}.
     */
    @Override
    public final boolean waitOne() throws InterruptedException {
        // These fast paths read the volatile fields without taking the lock.
        if (disposed) {
            return false;
        }
        if (signaled) {
            return true;
        }
        synchronized (lock) {
            // increment the waiting count
            waitingCount.incrementAndGet();
            // The loop covers spurious wakeups and a reset between notify and wake. Disposal sets
            // signaled, so the loop ends and false is returned.
            while (!signaled) {
                if (disposed) {
                    break;
                }
                lock.wait();
            }
            // decrement the waiting count
            waitingCount.decrementAndGet();
            return !disposed;
        }
    }

    /**
     * Blocks the current thread and only returns if a signal is received or a timeout interval on milliseconds elapses.
     * <br/>
     *
     * @param millisecondsTimeout MS value if 0 -> return isSet of signaled
     * @return If a signal is received true; otherwise, {@code false}.
     */
    @Override
    public final boolean waitOne(long millisecondsTimeout) throws InterruptedException {
        if (disposed) {
            return false;
        }
        // A zero timeout only polls. A negative one makes Object.wait throw
        // IllegalArgumentException.
        if (millisecondsTimeout == 0) {
            // no waiting, only report the current state
            return signaled;
        }
        synchronized (lock) {
            if (disposed) {
                return false;
            }
            if (signaled) {
                return true;
            }
            // increment the waiting count
            waitingCount.incrementAndGet();
            lock.wait(millisecondsTimeout);
            // decrement the waiting count
            waitingCount.decrementAndGet();
            return signaled && !disposed;
        }
    }

    @Override
    @CallSuper
    public void dispose() {
        if (disposed) {
            return;
        }
        synchronized (lock) {
            // disposed is set before signaled, under the lock, so every woken waiter sees disposed
            // and returns false.
            disposed = true;
            signaledOnDispose = signaled;
            signaled = true;
            lock.notifyAll();
        }
    }

    /**
     * Disposes this event.
     *
     * @throws Exception the exception
     */
    @Override
    public void close() throws Exception {
        dispose();
    }
}
