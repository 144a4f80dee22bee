package de.quadato.common.threading.executors;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * Implementation of {@link Executor} which queues said tasks in a serial fashion (FIFO).
 *
 * This instance may target any underlying executor it is used via the Constructor parameter.
 * The behavior of this class depends on the {@link Executor} which has been used to construct a certain instance.
 *
 *
 * Example: <br />
 * <pre>
 * <code>
 * SerialExecutor executor = new SerialExecutor (executors);
 * executor.execute(() => {});
 * executor.execute(() => {});
 * </code>
 * </pre>
 * Would result in
 * <pre>
 * <code>
 * executors.execute(() => {});
 * </code>
 * </pre>
 * being called right away and after that has finished,
 * <pre>
 * <code>
 * executors.execute(() => {});
 * </code>
 * </pre>
 * being called again
 * and so on.
 */
@SuppressWarnings("UtilityClass")
public class SerialExecutor implements Executor {

    /**
     * The FIFO queue of entries that have to be dealt with.
     *
     * @see #execute(Runnable) way to add items
     * @see #scheduleNext() used to get an entry and remove it at the same time
     */
    public final Queue<Runnable> tasks = new ArrayDeque<>();

    /**
     * The actual {@link Executor} which will provide the execution of a single runnable.
     */
    public final Executor delegate;

    /**
     * The currently active {@link java.lang.Runnable}.
     * This parameter will be used as a token to determine
     * whether a new task should be executed right away or not
     *
     * @see #scheduleNext() populates the active {@link Runnable} with the next
     */
    public Runnable active;

    /**
     * Creates a new instance of this {@link SerialExecutor} without an explicit
     * delegate variable. A new instance {@link DirectExecutor} will be instantiated
     */
    public SerialExecutor() {
        // Unlike the constructor below, this always has a non-null delegate.
        this.delegate = new DirectExecutor();
    }

    /**
     * Creates a new instance of this {@link SerialExecutor} with an explicit
     * {@link Executor} this instance has to use.
     *
     * @param delegate said delegate
     */
    public SerialExecutor(final Executor delegate) {
        super();
        // Stored as given; there is no fallback to a DirectExecutor here.
        this.delegate = delegate;
    }

    /**
     * Takes a new {@link Runnable} at its current state to be executed
     * on the underlying {@link #delegate}. Then it adds the specified
     * {@link Runnable} to the internal queue and starts its execution
     * if currently possible. Note that the added {@link Runnable} is a
     * modified Object with additional functionality and not the actual
     * {@link Runnable} itself.
     *
     * @param runnable the runnable to be executed
     * @see #runAndScheduleNext(Runnable) to see the wrapper-like behavior of the new Runnable instance.
     */
    @SuppressWarnings("SynchronizedMethod")
    @Override
    public synchronized void execute(final Runnable runnable) {
        // The wrapper chains the next task once this one ends, so only one task at a time is
        // handed to the delegate.
        this.tasks.offer(() -> SerialExecutor.this.runAndScheduleNext(runnable));
        // A null active means no chain is running; otherwise the finishing task picks this entry
        // up through scheduleNext().
        if (this.active == null) {
            this.scheduleNext();
        }
    }

    /**
     * Implementation that wraps the delegated {@link Runnable} and executes
     * an additional method after the task has been deemed finished.
     *
     * @param command the Runnable to be executed
     */
    private void runAndScheduleNext(final Runnable command) {
        try {
            command.run();
        } finally {
            // In finally so a throwing task still starts the next one instead of stalling the
            // queue.
            this.scheduleNext();
        }
    }

    /**
     * Dequeues another item out of the {@link java.util.Queue} with all of its contained
     * {@link Runnable}s and executes it on the delegate.
     *
     * @see #execute(Runnable) Scheduling a task and then running the task calls this method once the task is finished.
     */
    @SuppressWarnings("SynchronizedMethod")
    public synchronized void scheduleNext() {
        // poll() returns null on an empty queue, and storing that null in active lets the next
        // execute() restart the chain.
        final Runnable runnable = this.tasks.poll();
        this.active = runnable;
        if (runnable != null) {
            // Called while holding this monitor; if the delegate runs the task inline, its
            // scheduleNext() re-enters the monitor on the same thread, which Java permits.
            this.delegate.execute(runnable);
        }
    }
}
