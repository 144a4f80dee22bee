package de.quadato.common.threading.executors;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * {@link Executor} implementation, which allows any all runnables to be
 * executed on newly created {@link AsyncThread}s.
 * <p>
 * Has great performance when trying to do a massive workload,
 * terrible performance (and heavy memory-and CPU costs) for
 * massive numbers of runnables.
 *
 * @see SerialAsyncExecutor for an Executor which will create one thread (and a job-queue) to manage its runnables
 */
@SuppressWarnings("WeakerAccess")
public class ThreadExecutor implements Executor {

    /**
     * Priority that spawned threads will initialize with.
     * Default is {@link Thread#NORM_PRIORITY}
     */
    public final int priority;

    /**
     * Whether Exceptions other than {@link IllegalStateException}s
     * are re-thrown instead of being printed.
     */
    public final boolean rethrow;

    /**
     * Opens a new instance of this {@link ThreadExecutor} with the
     * {@link #priority} {@link Thread#NORM_PRIORITY}.
     *
     * @see #ThreadExecutor(int) for more info.
     */
    public ThreadExecutor() {
        // 5 equals Thread.NORM_PRIORITY; passing false means exceptions are re-thrown.
        this(5, false);
    }

    /**
     * @param priority instantiation priority for this object
     * @see #ThreadExecutor(int, boolean) for more details
     */
    public ThreadExecutor(final int priority) {
        this(priority, false);
    }

    /**
     * @param priority          instantiation priority for this object
     * @param suppressExceptions Whether the Exceptions of the underlying
     *                           {@link AsyncThread}s are instantly suppressed to be printed via {@link Exception#printStackTrace()} or to
     *                           be re-thrown.
     *                           Note: Setting this value to true forces the internal {@link #rethrow} attribute to be false!
     */
    public ThreadExecutor(final int priority, final boolean suppressExceptions) {
        super();
        this.priority = priority;
        // Inverted: suppressExceptions true gives rethrow false.
        this.rethrow = !suppressExceptions;
    }

    /**
     * Executes a single {@link Runnable} by encapsulating it in an {@link AsyncThread}
     * Pushing the thread's priority to said predefined {@link #priority}.
     *
     * @param runnable the Runnable to be executed.
     */
    @Override
    public void execute(@NonNull final Runnable runnable) {
        // One new thread per call, with no pooling or limit.
        new AsyncThread(new TryCatchRunnable(runnable, this.rethrow), this.priority).start();
    }

    /**
     * Utility class for Try/Catch functionality.
     */
    public static final class TryCatchRunnable implements Runnable {

        public final Runnable runnable;
        public final boolean rethrow;

        public TryCatchRunnable(final Runnable runnable, final boolean rethrow) {
            this.runnable = runnable;
            this.rethrow = rethrow;
        }

        @Override
        public void run() {
            try {
                this.runnable.run();
            } catch (final IllegalThreadStateException | IllegalStateException e) {
                e.printStackTrace();
            } catch (final Exception e) {
                if (this.rethrow) {
                    // Legal without a throws clause because Runnable.run() declares no checked
                    // exceptions; the exception then ends this thread uncaught.
                    throw e;
                } else {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Extension-class of {@link Thread} with added auto-setup of the Thread
     * 1) {@link #setDaemon(boolean)} true
     */
    public static final class AsyncThread extends Thread {
        public AsyncThread(final Runnable runnable) {
            super(runnable);
            // Daemon so these threads never keep the process alive.
            this.setDaemon(true);
        }

        public AsyncThread(final Runnable runnable, final int priority) {
            this(runnable);
            try {
                // setPriority throws IllegalArgumentException outside 1..10; the thread then keeps
                // the priority it inherited and still starts.
                this.setPriority(priority);
            } catch (final IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
