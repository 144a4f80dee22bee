package de.quadato.common.threading.executors;

import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.LockableList;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.lupusec.AwaiterUtils;

import java.util.concurrent.Executor;

/**
 * Implementation of an {@link Executor} that takes a delegate
 * {@link Executor} and executes all work in a FIFO-nature on another (async) thread.
 * The instance of {@link SerialAsyncExecutor} can be used to save threads and the
 * execution of multiple executors to be executed on the same thread, thus! providing a level
 * in thread-locking.
 * Target of this class are background operations, it's recommended to use
 * {@link ThreadExecutor} or any other instance for any final UI-thread representation if needed.
 *
 * As soon as this executor is constructed it CAN NOT be garbage collected by the system,
 * until it was explicitly {@link #dispose()}d.
 * This is due to the fact that the consumer thread is started when this instance is constructed.
 */
@SuppressWarnings({"CollectionDeclaredAsConcreteClass", "WeakerAccess", "UtilityClass"})
public class SerialAsyncExecutor implements Executor {

    /**
     * The list of actions to be executed on the {@link de.quadato.common.threading.executors.SerialAsyncExecutor.ConsumerThread}.
     * Note: The worker-thread takes work from the top of the queue and
     * {@link #execute(Runnable)} inserts new work at the tail, so when a new piece of work is added
     * one must take care that a proper lock is used to prevent inconsistency
     * during the insertion.
     */
    public final LockableList<Runnable> queue = new ConcurrentArrayList<>();

    /**
     * Guaranteed common signal about the factum that a new work-item has been
     * written to the queue. Enqueuer will set this signal if required.
     */
    public final ManualResetEvent hasWork = new ManualResetEvent(false);

    /**
     * Signalling state of the currently executing task. For new submitters to be able
     * to wait for previous work-pieces w/o having to access the queue itself.
     */
    public final ManualResetEvent idle = new ManualResetEvent(true);

    /**
     * Reference to the actual executor
     */
    public final Executor delegate;

    /**
     * Flag about whether this instance has been disposed already.
     * Makes {@link #dispose()} run only once.
     */
    public boolean disposed;

    /**
     * Shared end-task that stops the consumer thread once it is taken from the queue.
     */
    public static final End END_MARKER = new End();

    /**
     * Reference to the containing thread (Strong!)
     */
    public final Thread consumerThread = new ConsumerThread();

    /**
     * Constructs a new Instance of {@link SerialAsyncExecutor} with a {@link de.quadato.common.threading.executors.DirectExecutor}
     * as underlying {@link Executor}.
     */
    public SerialAsyncExecutor() {
        // A null delegate makes the other constructor fall back to a DirectExecutor.
        this(null);
    }

    /**
     * Constructs a new Instance of {@link SerialAsyncExecutor} with the specified {@param delegate}
     * as underlying {@link Executor}. Implicitly starts the consumer {@link Thread} of this object.
     *
     * @param delegate said delegate to use, if the instance is null then a {@link de.quadato.common.threading.executors.DirectExecutor} will be used instead
     */
    public SerialAsyncExecutor(final Executor delegate) {
        super();
        this.delegate = delegate == null ? new DirectExecutor() : delegate;
        // The consumer is a non-static inner thread holding this instance, so once it runs this
        // executor stays reachable until the thread ends, which only dispose() or an exception
        // of the consumer itself brings about.
        this.consumerThread.start();
    }

    /**
     * Signals this {@link SerialAsyncExecutor} instance to be disposed.
     * It drops all remaining tasks on the queue.
     *
     * Note that should you continue using {@link #execute(Runnable)} after calling {@link #dispose()}
     * the new {@link Runnable} instances are added behind the end marker and will never run.
     *
     * Note that tasks that are currently running will not be affected by the call to this method.
     */
    public void dispose() {
        // Makes repeated calls no-ops once the flag is set.
        if (!this.disposed) {
            // Clearing and queuing the marker under one lock keeps any execute() from slipping in
            // between, so the marker is left as the only entry and later additions land behind it.
            synchronized (this.queue.getSynchronizingObject()) {
                this.queue.clear();
                this.queue.add(END_MARKER);
                this.disposed = true;
            }
            // Done after the marker is queued: whether the consumer next finds the marker or the
            // disposed event, both paths end its loop.
            this.hasWork.dispose();
        }
    }

    /**
     * Schedules the specified task for execution using the delegate of this instance.
     * If the queue was empty before, {@link #hasWork} gets set.
     *
     * @param runnable said Runnable
     */
    @Override
    public void execute(final Runnable runnable) {
        synchronized (this.queue.getSynchronizingObject()) {
            // Null tasks are dropped without notice.
            if (runnable != null) {
                // The queued entry only hands the task to the delegate; the consumer then waits on
                // idle, which the wrapped task sets when it ends.
                this.queue.add(() -> SerialAsyncExecutor.this.runOnDelegate(runnable));
                // A size of 1 after adding means the queue was empty, the only case where the
                // consumer may be waiting on hasWork; later additions rely on it being set
                // already.
                if (this.queue.size() == 1) {
                    this.hasWork.set();
                }
            }
        }
    }

    /**
     * Called by the garbage collector.
     *
     * This method {@link #dispose()}s this instance and if the {@link de.quadato.common.threading.executors.SerialAsyncExecutor.ConsumerThread}
     * of this instance is still alive it will try to {@link Thread#join()} said thread.
     * See overridden method of {@link Object#finalize()} for more details.
     *
     * @throws Throwable Anything that may be thrown by calling {@link Object#finalize()}
     */
    @Override
    public void finalize() throws Throwable {
        // dispose() queues the end marker first, so the join below waits only until the consumer
        // leaves its loop.
        this.dispose();
        if (this.consumerThread.isAlive()) {
            this.consumerThread.join();
        }
        super.finalize();
    }

    /**
     * Hands the specified task to the delegate, wrapped so that {@link #idle} is set when it has finished.
     *
     * @param command The runnable to be executed on the delegate
     */
    private void runOnDelegate(final Runnable command) {
        // idle is set from inside the delegated task, on whichever thread the delegate uses, and
        // only after the task has finished.
        this.delegate.execute(() -> SerialAsyncExecutor.this.runThenSignal(command));
    }

    /**
     * Runs the specified runnable and executes {@link ManualResetEvent#set()} on {@link #idle} at the
     * end of the runnable's execution.
     *
     * @param command the Runnable to be executed
     */
    private void runThenSignal(final Runnable command) {
        try {
            command.run();
        } finally {
            // In finally so a throwing task still sets idle; the consumer waits on idle after each
            // task and would not get past this one otherwise.
            this.idle.set();
        }
    }

    /**
     * Gets the amount of entries that currently reside in the internal queue.
     * If this number is used to determine Thread-safe actions ensure to lock over {@link #queue}
     * in a way of:
     * <pre>
     * {@code
     *     synchronized (this.queue.getSynchronizingObject()) {
     *         int i = this.size();
     *         //do work with i
     *     }
     * }
     * </pre>
     *
     * @return Said amount.
     */
    @SuppressWarnings({"CollectionSizeMayBeExpensive", "CollectionWithoutInitialCapacity"})
    public int size() {
        synchronized (this.queue.getSynchronizingObject()) {
            return this.queue.size();
        }
    }

    /**
     * Thread that will run until this instance has been disposed, waiting for the Queue to receive objects
     * once it has, it will pull the first object and run it.
     * <p>
     * This thread can only be stopped using {@link #dispose()} and will be stopped either when said dispose method has been called
     * or when a {@link RuntimeException} is thrown somewhere along the chain of events other than by a task itself.
     * @see #run()
     */
    public final class ConsumerThread extends Thread {

        public ConsumerThread() {
            this.setName(SerialAsyncExecutor.class.getSimpleName() + '.' + ConsumerThread.class.getSimpleName());
            // Daemon so a waiting consumer does not keep the process alive.
            this.setDaemon(true);
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // Size is read without the lock; only this thread removes entries and
                    // dispose() refills the queue with the marker under the same lock, so the
                    // removal below always finds an entry.
                    if (queue.size() > 0) {
                        final Runnable work;
                        synchronized (queue.getSynchronizingObject()) {
                            work = queue.remove(0);
                        }
                        // The marker is checked before running, so it ends the loop instead of
                        // being handed to the delegate.
                        if (work instanceof SerialAsyncExecutor.End) {
                            break;
                        }
                        if (work != null) {
                            idle.reset();
                            try {
                                work.run();
                            } catch (final RuntimeException e) {
                                // A task's own exception, which a direct delegate passes up here
                                // after runThenSignal has set idle, is printed and the next task runs.
                                e.printStackTrace();
                            }
                        } else {
                            // execute() never queues null, so a null entry is treated as
                            // impossible; the exception is caught below and stops the consumer.
                            throw new RuntimeException("This can not be!");
                        }
                        // Waiting for idle is what keeps tasks strictly one after another even
                        // when the delegate runs them on other threads; a false result stops the
                        // consumer.
                        if (!AwaiterUtils.awaitForever(idle)) {
                            break;
                        }
                        // Reset before the next entry so the next wait blocks until that entry
                        // signals.
                        idle.reset();
                    } else {
                        // A disposed event means dispose() has run, so the consumer stops even on
                        // an empty queue.
                        if (hasWork.isDisposed()) {
                            break;
                        }
                        // Reset before waiting so an earlier signal does not let the wait return
                        // at once on an empty queue.
                        synchronized (queue.getSynchronizingObject()) {
                            if (queue.size() == 0) {
                                hasWork.reset();
                            }
                        }

                        if (!AwaiterUtils.awaitForever(hasWork)) {
                            break;
                        }
                    }
                }
            } catch (final RuntimeException e) {
                //suppress exception and stop consuming
            }
            // Runs however the loop ended, including after a caught exception.
            idle.dispose();
        }
    }

    /**
     * Marker task that ends the consumer thread.
     */
    public static final class End implements Runnable {
        @Override
        public void run() {
        }
    }
}
