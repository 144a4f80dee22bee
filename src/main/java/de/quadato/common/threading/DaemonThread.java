package de.quadato.common.threading;

import android.os.SystemClock;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A daemon thread running in its own daemon thread group, with cooperative cancellation support.
 * Offers static helpers to start threads or to run tasks on a new thread until they are done,
 * optionally delayed or posted to the UI thread.
 *
 * @param <T> The type parameter for the return value of the custom Thread.
 */
@SuppressWarnings({"unused", "CallToThreadYield"})
public class DaemonThread<T> extends Thread implements java.util.concurrent.Callable<T>, ICancelableToken {
    // Name used for the private thread group that each thread gets from the runnable constructor.
    public static final String groupName = DaemonThread.class.getSimpleName();
    public final java.lang.Runnable target;
    public final boolean watchesCancellation;
    public final AtomicBoolean canceled = new AtomicBoolean(false);
    public final AtomicBoolean cancellationHandled = new AtomicBoolean(false);

    /**
     * Instantiates a new Daemon thread in the given thread group without cancellation watching.
     *
     * @param group    the thread group
     * @param name     the name of the new Daemon Thread
     * @param runnable the {@linkplain java.lang.Runnable} to execute
     */
    public DaemonThread(final ThreadGroup group, final String name, @NonNull final java.lang.Runnable runnable) {
        // Here the runnable goes to Thread itself, so Thread.run executes it. target stays null
        // and no watcher is started. run() uses this constructor for the watcher thread.
        super(group, runnable, name);
        setDaemon(true);
        // currently not used
        target = null;
        watchesCancellation = false;
    }

    /**
     * Instantiates a new Daemon thread.
     *
     * @param runnable the {@linkplain java.lang.Runnable} to execute
     */
    public DaemonThread(@NonNull final java.lang.Runnable runnable) {
        this(runnable, (String) null);
    }

    /**
     * Instantiates a new Daemon thread.
     *
     * @param runnable    the {@linkplain java.lang.Runnable} to execute
     * @param threadNamed the name of the new Daemon Thread
     */
    public DaemonThread(@NonNull final java.lang.Runnable runnable, @Nullable final String threadNamed) {
        // Each thread gets its own daemon group. A group interrupt on cancel reaches only this
        // thread, its watcher and threads they create, which inherit the group. No Runnable is
        // handed to Thread; the task is kept in target.
        super(new ThreadGroup(groupName) {
            {
                setDaemon(true);
            }
        }, "");
        this.setDaemon(true);
        // A null name falls back to the runnable's class name. For a lambda this is a generated
        // class name.
        final String name = threadNamed == null ? runnable.getClass().getName() : threadNamed;
        this.setName(name);
        target = runnable;
        watchesCancellation = true;
    }

    /**
     * Runs a callable on a new daemon thread and blocks the current thread until
     * that thread has ended.
     *
     * @param name        the name of the new thread
     * @param callable    the {@linkplain java.util.concurrent.Callable} to execute
     * @param isUiRunnart true to run the callable on the UI thread
     * @param <T>         the type parameter of the Callable Type
     * @return the result of the callable operation, or null on failure
     */
    public static <T> T Call(final String name, @NonNull final java.util.concurrent.Callable<T> callable, final boolean isUiRunnart) {
        // The callable's result lands in this reference. If the callable throws an Exception, it
        // is printed and the reference stays null.
        final AtomicReference<T> reference = new AtomicReference<>();
        final java.lang.Runnable callableCall = () -> callIntoReference(reference, callable);
        final ManualResetEvent toSync = isUiRunnart ? new ManualResetEvent(false) : null;
        final java.lang.Runnable executer = isUiRunnart ? () -> postRunThenSignal(callableCall, new StateObject(), toSync) : callableCall;
        Thread thread;
        try {
            //noinspection ConstantConditions
            thread = new DaemonThread(executer, name);
            try {
                thread.start();
                // An interrupted join is printed and the current reference value is returned
                // anyway.
                thread.join();
                if (isUiRunnart) {
                    toSync.waitOne();
                    toSync.dispose();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return reference.get();
    }

    /**
     * Runs a callable on a new daemon thread and blocks the current thread until
     * that thread has ended.
     *
     * @param name     the name of the new thread
     * @param callable the {@linkplain java.util.concurrent.Callable} to execute
     * @param <T>      the type parameter of the Callable Type
     * @return the result of the callable operation, or null on failure
     */
    public static <T> T Call(final String name, @NonNull final java.util.concurrent.Callable<T> callable) {
        return Call(name, callable, false);
    }

    /**
     * Factory method
     *
     * @param param      the {@linkplain Runnable} to execute
     * @param parameters the parameter the input {@linkplain Runnable}
     * @param <T>        the type parameter for the runnable.
     * @return A reference to the new DaemonThread
     */
    public static <T> DaemonThread<T> Start(final Runnable<T> param, final T parameters) {
        final StateObject state = new StateObject();
        // Errors from the runnable are caught into a state object that is not returned, so the
        // caller never sees them.
        final DaemonThread<T> result = new DaemonThread<>(() -> runParamStoringErrorAsync(param, parameters, state));
        try {
            // A failed start is only printed. The unstarted thread is still returned.
            result.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Factory method.
     *
     * @param threadNamed The name for this thread.
     * @param param       the {@linkplain Runnable} to execute
     * @param parameters  the parameter the input {@linkplain Runnable}
     * @param <T>         the type parameter for the runnable.
     * @return A reference to the new DaemonThread.
     */
    public static <T> DaemonThread<T> Start(final String threadNamed, final Runnable<T> param, final T parameters) {
        final StateObject state = new StateObject();
        final DaemonThread<T> result = new DaemonThread<>(() -> runParamStoringErrorNamed(param, parameters, state), threadNamed);
        try {
            result.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates a new Thread, <b>waits until the Runnable is done</b>.
     *
     * @param param       the {@linkplain Runnable} to execute
     * @param parameters  the parameter the input {@linkplain Runnable}
     * @param <T>         the type parameter for the runnable.
     * @return the Throwable raised while running, or null.
     */
    public static <T> Throwable RunToEnd(final Runnable<T> param, final T parameters) {
        final StateObject state = new StateObject();
        try {
            Thread newThread = new DaemonThread<>(() -> runParamStoringError(param, parameters, state));
            try {
                newThread.start();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // If join is interrupted, the InterruptedException is returned as though the task had
            // thrown it.
            newThread.join();
        } catch (Throwable e) {
            state.error = e;
        }

        return state.error;
    }

    /**
     * Creates a new Daemon Thread.
     *
     * @param runnable    the {@linkplain java.lang.Runnable} to execute
     * @param isUiRunnart true to run the Runnable on the UI thread
     * @return A reference to the new Daemon Thread
     */
    public static DaemonThread<?> Start(@NonNull final java.lang.Runnable runnable, final boolean isUiRunnart) {
        // With isUiRunnart the new thread only posts the runnable and ends. The UI run happens
        // later, outside this thread.
        return isUiRunnart ? Start(() -> runOnUiForDaemon(runnable)) : Start(runnable);
    }

    /**
     * Creates a new named Daemon Thread.
     *
     * @param threadNamed The name for the thread.
     * @param runnable    the {@linkplain java.lang.Runnable} to execute
     * @param isUiRunnart true to run the Runnable on the UI thread
     * @return A reference to the new Daemon Thread
     */
    public static DaemonThread<?> Start(final String threadNamed, @NonNull final java.lang.Runnable runnable, final boolean isUiRunnart) {
        return isUiRunnart ? Start(threadNamed, () -> runOnUiNamed(runnable)) : Start(threadNamed, runnable);
    }

    /**
     * Creates and starts a new Daemon Thread.
     *
     * @param threadNamed The name for the thread.
     * @param runnable    the {@linkplain java.lang.Runnable} to execute
     * @return A reference to the new Daemon Thread
     */
    public static DaemonThread<?> Start(final String threadNamed, @NonNull final java.lang.Runnable runnable) {
        DaemonThread thread = new DaemonThread(runnable, threadNamed);
        try {
            thread.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return thread;
    }

    /**
     * Creates and starts a new Daemon Thread.
     *
     * @param runnable the {@linkplain java.lang.Runnable} to execute
     * @return A reference to the new Daemon Thread
     */
    public static DaemonThread<?> Start(@NonNull final java.lang.Runnable runnable) {
        DaemonThread result = new DaemonThread(runnable);
        try {
            result.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates a new Daemon Thread, <b>waits until the Runnable is done</b>.
     *
     * @param runnable    the {@linkplain java.lang.Runnable} to execute
     * @param isUiRunnart true to run the Runnable on the UI thread
     * @return the Throwable raised while running, or null
     */
    public static Throwable RunToEnd(@NonNull final java.lang.Runnable runnable, final boolean isUiRunnart) {
        if (isUiRunnart) {
            final StateObject state = new StateObject();
            try {
                final ManualResetEvent toSync = new ManualResetEvent(false);
                // The thread only posts to the UI and ends, so join returns early. The event wait
                // below is what blocks until the posted runnable has finished.
                Thread thread = new DaemonThread<>(() -> postRunThenSignal(runnable, state, toSync));
                try {
                    thread.start();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                thread.join();
                toSync.waitOne();
                // Dispose comes only after the wait. Disposing earlier would make waitOne return
                // false at once.
                toSync.dispose();
            } catch (Throwable e) {
                state.error = e;
            }
            return state.error;
        }
        return RunToEnd(runnable);
    }

    /**
     * Creates a new Daemon Thread and <b>waits until it has finished the task to execute</b>.
     *
     * @param runnable the {@linkplain java.lang.Runnable} to execute
     * @return the Throwable raised while running, or null
     */
    public static Throwable RunToEnd(@NonNull final java.lang.Runnable runnable) {
        final StateObject state = new StateObject();
        try {
            final java.lang.Runnable toRun = () -> runCapturingError(runnable, state);
            DaemonThread thread = new DaemonThread<>(toRun);
            try {
                thread.start();
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            thread.join();
        } catch (Throwable e) {
            state.error = e;
        }
        return state.error;
    }

    /**
     * Creates a new Daemon Thread and <b>waits until it has finished the task to execute</b>.
     *
     * @param runnable the {@linkplain java.lang.Runnable} to execute
     * @param priority the {@code priority} from 1 to 10
     * @return the Throwable raised while running, or null
     */
    public static Throwable RunToEnd(@NonNull final java.lang.Runnable runnable, final int priority) {
        final StateObject state = new StateObject();
        // Priority is clamped into 1..10, so 15 becomes 10 and 0 becomes 1.
        int thePriority = priority > Thread.MAX_PRIORITY ? Thread.MAX_PRIORITY : priority;
        @IntRange(from = Thread.MIN_PRIORITY, to = Thread.MAX_PRIORITY)
        final int priorityIntern = thePriority < Thread.MIN_PRIORITY ? Thread.MIN_PRIORITY : thePriority;
        final java.lang.Runnable toRun = () -> runCapturingErrorWithPriority(runnable, state);
        DaemonThread thread;
        try {
            thread = new DaemonThread<>(toRun);
            // The priority is set before start, so the task runs with it from the first
            // instruction.
            thread.setPriority(priorityIntern);
            try {
                thread.start();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            thread.join();
        } catch (Throwable e) {
            state.error = e;
        }
        return state.error;
    }

    /**
     * Starts a new Daemon Thread that runs the Runnable after a delay.
     *
     * @param runnable the {@linkplain java.lang.Runnable} to execute
     * @param delay    the delay in milliseconds
     * @return A reference to the new Daemon Thread
     */
    public static DaemonThread<?> StartDelayed(@NonNull final java.lang.Runnable runnable, @IntRange(from = 0) final int delay) {
        // Negative delays are rejected on the caller's thread before any thread is created.
        if (delay < 0) {
            throw new IllegalArgumentException("delayInMs");
        }
        // Android's SystemClock.sleep ignores interrupts, so the full delay always elapses.
        // Exceptions from the runnable are only printed.
        final java.lang.Runnable toRun = () -> sleepThenRunSilently(delay, runnable);
        return Start(toRun);
    }

    /**
     * Creates a new Daemon Thread and <b>waits until it has finished the task to execute</b> after a delay.
     *
     * @param runnable the {@linkplain java.lang.Runnable} to execute
     * @param delay    the delay in milliseconds
     * @return the Throwable raised while running, or null
     */
    public static Throwable RunToEndDelayed(@NonNull final java.lang.Runnable runnable, @IntRange(from = 0) final int delay) {
        if (delay < 0) {
            throw new IllegalArgumentException("delayInMs");
        }
        // Unlike StartDelayed, errors are not caught here. They reach RunToEnd, which returns
        // them.
        final java.lang.Runnable toRun = () -> sleepThenRun(delay, runnable);

        return RunToEnd(toRun);
    }

    /**
     * Creates a new Daemon Thread and <b>waits until it has finished the task to execute</b> after a delay.
     *
     * @param runnable    the {@linkplain java.lang.Runnable} to execute
     * @param delay       the delay in milliseconds
     * @param isUiRunnart true to run the Runnable on the UI thread
     * @return the Throwable raised while running, or null
     */
    public static Throwable RunToEndDelayed(@NonNull final java.lang.Runnable runnable, @IntRange(from = 0) final int delay, final boolean isUiRunnart) {
        if (delay < 0) {
            throw new IllegalArgumentException("delayInMs");
        }
        if (isUiRunnart) {
            final StateObject state = new StateObject();
            try {
                final ManualResetEvent toSync = new ManualResetEvent(false);
                Thread thread = new DaemonThread<>(() -> sleepThenPostRunThenSignal(delay, runnable, state, toSync));
                try {
                    thread.start();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                thread.join();
                toSync.waitOne();
                toSync.dispose();
            } catch (Throwable e) {
                state.error = e;
            }
            return state.error;
        }
        return RunToEndDelayed(runnable, delay);
    }

    /**
     * Starts a new Daemon Thread that runs the Runnable after a delay.
     *
     * @param runnable    the {@linkplain java.lang.Runnable} to execute
     * @param delay       the delay in milliseconds
     * @param isUiRunnart true to run the Runnable on the UI thread
     * @return A reference to the new Daemon Thread
     */
    public static DaemonThread<?> StartDelayed(@NonNull final java.lang.Runnable runnable, @IntRange(from = 0) final int delay, final boolean isUiRunnart) {
        if (delay < 0) {
            throw new IllegalArgumentException("delayInMs");
        }
        // The sleep always happens on the new thread. Only the runnable itself is posted to the UI
        // thread.
        return isUiRunnart ? Start(() -> sleepThenPostToUi(delay, runnable))
                : Start(() -> sleepThenRunIgnoringCancel(delay, runnable));
    }

    /**
     * Creates and starts a new Daemon Thread with the given priority.
     *
     * @param threadNamed The name for the thread.
     * @param runnable    the {@linkplain java.lang.Runnable} to execute
     * @param priority    the {@code priority} from 1 to 10
     * @return A reference to the new Daemon Thread
     */
    public static DaemonThread<?> Start(@NonNull final String threadNamed, int priority, @NonNull final java.lang.Runnable runnable) {
        // Priority is clamped into 1..10 before being applied, because setPriority throws outside
        // that range.
        priority = priority < Thread.MAX_PRIORITY ? priority : Thread.MAX_PRIORITY;
        @IntRange(from = Thread.MIN_PRIORITY, to = Thread.MAX_PRIORITY)
        int priorityIntern = priority < Thread.MIN_PRIORITY ? Thread.MIN_PRIORITY : priority;
        final DaemonThread result = new DaemonThread(runnable, threadNamed);

        result.setPriority(priorityIntern);
        try {
            result.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sleeps for the specified time (in milliseconds) and then posts the
     * Runnable callableTarget to the UI Thread of the associated application.
     *
     * @param delay          the delay in milliseconds through a previous sleep
     * @param callableTarget the Runnable to run after the sleep
     */
    private static void sleepThenPostToUi(final int delay, @NonNull final java.lang.Runnable callableTarget) {
        try {
            // The delay runs off the UI thread. A failure to post is printed rather than thrown.
            SystemClock.sleep(delay);
            ApplicationContextProvider.RunOnUiThread(callableTarget);
        } catch (CancellationException cancel) {
            // do nothing..
        } catch (Throwable t) {
            // and before leaving..
            t.printStackTrace();
        }
    }

    /**
     * Sleeps for the specified time (in milliseconds) and then invokes the
     * Runnable callableTarget in the current thread.
     *
     * @param delay          the delay in milliseconds through a previous sleep
     * @param callableTarget the Runnable to run after the sleep
     */
    private static void sleepThenRunSilently(final int delay, @NonNull final java.lang.Runnable callableTarget) {
        try {
            SystemClock.sleep(delay);
            callableTarget.run();
        } catch (CancellationException cancel) {
            // do nothing..
        } catch (Throwable t) {
            // and before leaving..
            t.printStackTrace();
        }
    }

    /**
     * Sleeps for the specified time (in milliseconds) and then invokes the
     * Runnable callableTarget in the current thread. Errors are passed on.
     *
     * @param delay          the delay in milliseconds through a previous sleep
     * @param callableTarget the Runnable to run after the sleep
     */
    private static void sleepThenRun(final int delay, @NonNull final java.lang.Runnable callableTarget) {
        SystemClock.sleep(delay);
        callableTarget.run();
    }

    private static void sleepThenRunIgnoringCancel(final int delay, @NonNull final java.lang.Runnable callableTarget) {
        try {
            SystemClock.sleep(delay);
            callableTarget.run();
        } catch (CancellationException cancel) {
            // do nothing..
        } catch (Throwable t) {
            // and before leaving..
            t.printStackTrace();
        }
    }

    // Only Exceptions are caught. An Error thrown by the callable ends the thread uncaught and
    // leaves the reference null.
    private static void callIntoReference(final AtomicReference reference, final java.util.concurrent.Callable callable) {
        try {
            reference.set(callable.call());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void runOnUi(final java.lang.Runnable runnable) {
        ApplicationContextProvider.RunOnUiThread(runnable);
    }

    private static void runOnUiNamed(final java.lang.Runnable runnable) {
        ApplicationContextProvider.RunOnUiThread(runnable);
    }

    private static void runOnUiForDaemon(final java.lang.Runnable runnable) {
        ApplicationContextProvider.RunOnUiThread(runnable);
    }

    private static void postRunThenSignal(final java.lang.Runnable callableTarget, final StateObject t, final ManualResetEvent toSync) {
        ApplicationContextProvider.RunOnUiThread(() -> runThenSignal(callableTarget, t, toSync));
    }

    // finally releases the waiting caller even when the target throws. Otherwise the caller would
    // wait on the event forever.
    private static void runThenSignal(java.lang.Runnable callableTarget, StateObject t, ManualResetEvent toSync) {
        try {
            callableTarget.run();
        } catch (Throwable currentError) {
            t.error = currentError;
        } finally {
            toSync.set();
        }
    }

    private static void runThenSignalFromUi(java.lang.Runnable callableTarget, StateObject t, ManualResetEvent toSync) {
        try {
            callableTarget.run();
        } catch (Throwable currentError) {
            t.error = currentError;
        } finally {
            toSync.set();
        }
    }

    // The sleep happens on the background thread, so the UI thread is never held for the delay.
    private static void sleepThenPostRunThenSignal(final int delay, final java.lang.Runnable callableTarget, final StateObject t, final ManualResetEvent toSync) {
        SystemClock.sleep(delay);
        ApplicationContextProvider.RunOnUiThread(() -> runThenSignalFromUi(callableTarget, t, toSync));
    }

    /**
     * Runs the supplied Runnable-Target and stores any Throwable it raises.
     *
     * @param callableTarget The Runnable-Target.
     * @param t              Receives the Throwable raised by the target.
     */
    private static void runCapturingError(@NonNull final java.lang.Runnable callableTarget,
                                          @NonNull final StateObject t) {
        try {
            callableTarget.run();
        } catch (Throwable currentError) {
            t.error = currentError;
        }
    }

    /**
     * Runs the supplied Runnable-Target and stores any Throwable it raises.
     *
     * @param callableTarget The Runnable-Target.
     * @param t              Receives the Throwable raised by the target.
     */
    private static void runCapturingErrorWithPriority(@NonNull final java.lang.Runnable callableTarget, @NonNull final StateObject t) {
        try {
            callableTarget.run();
        } catch (Throwable currentError) {
            t.error = currentError;
        }
    }

    /**
     * Blocks the current thread until the specified thread has finished.
     *
     * @param thread The thread to wait for
     */
    public static void JoinThread(@NonNull final Thread thread) {
        // @NonNull is not enforced at runtime, so null is checked explicitly.
        if (thread == null) {
            throw new IllegalArgumentException("thread");
        }
        boolean joined = false;
        // The join is retried after an interruption, so this returns only once the thread has
        // died. The interrupt is swallowed, and the caller's interrupt status is cleared.
        while (!joined && thread.isAlive()) {
            try {
                thread.join();
                if (!thread.isAlive()) {
                    joined = true;
                }
            } catch (InterruptedException e) {
                if (ApplicationContextProvider.IsDebugable()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static <T> void runParamStoringError(final Runnable<T> runnable, final T parameter, final StateObject state) {
        try {
            runnable.run(parameter);
        } catch (final Throwable t) {
            state.error = t;
        }
    }

    private static <T> void runParamStoringErrorAsync(final Runnable<T> runnable, final T parameter, final StateObject state) {
        try {
            runnable.run(parameter);
        } catch (final Throwable t) {
            state.error = t;
        }
    }

    private static <T> void runParamStoringErrorNamed(final Runnable<T> runnable, final T parameter, final StateObject state) {
        try {
            runnable.run(parameter);
        } catch (final Throwable t) {
            state.error = t;
        }
    }

    @Override
    public void run() {
        try {
            if (watchesCancellation) {
                // finished tells the watcher that the target is done, so it stops polling.
                final AtomicBoolean finished = new AtomicBoolean(false);
                final DaemonThread<T> self = this;
                // start a task that watches whether this thread gets canceled...
                final java.lang.Runnable watchTask = () -> self.watchCancellation(self, finished);
                // The watcher shares this thread's group. A group interrupt on cancel therefore
                // also interrupts the watcher.
                final Thread watcher = new DaemonThread(getThreadGroup(), getName() + "->CancellationCheck", watchTask);
                try {
                    watcher.start();
                    // Exceptions other than CancellationException pass through the finally block
                    // and leave run() uncaught.
                    target.run();
                } catch (CancellationException sleepInterrupt) {
                    cancellationHandled.set(true);
                    Thread.yield();
                } finally {
                    // finished is set before joining, so the watcher returns within about one 5 ms
                    // poll.
                    finished.set(true);
                    Thread.yield();
                    // The join is repeated because an interrupt, such as the group interrupt from
                    // cancellation, would otherwise end the wait early.
                    while (watcher.isAlive()) {
                        try {
                            watcher.join();
                        } catch (InterruptedException|CancellationException ignore) {
                            SystemClock.sleep(5);
                        }
                    }
                }
                super.run();
            } else {
                try {
                    // Thread.run executes the runnable passed to the group constructor. Errors are
                    // printed instead of ending the thread uncaught.
                    super.run();
                } catch (CancellationException ignore) {
                    if (ApplicationContextProvider.IsDebugable()) {
                        ignore.printStackTrace();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (CancellationException ignore) {
            if (ApplicationContextProvider.IsDebugable()) {
                ignore.printStackTrace();
            }
        }
    }

    // Runs on the watcher thread, polling every 5 ms while the worker is alive. canceled is read
    // on the worker instance this method is called on.
    private void watchCancellation(DaemonThread<T> thread, AtomicBoolean finished) {
        while (thread != null && thread.isAlive()) {
            if (finished.get()) {
                return;
            }
            if (canceled.get()) {
                if (!finished.get()) {
                    // Cancellation is cooperative. The target stops only if it checks its
                    // interrupt status or blocks in an interruptible call; SystemClock.sleep is
                    // not interruptible. The throw then ends the watcher.
                    getThreadGroup().interrupt();
                    throw new CancellationException("canceled by user");
                } else {
                    Thread.yield();
                    super.run();
                    return;
                }
            }
            SystemClock.sleep(5);
            Thread.yield();
        }
        super.run();
    }

    /**
     * Blocks the current thread until this thread has finished.
     */
    public void joinThread() {
        DaemonThread.JoinThread(this);
    }

    /**
     * Requests cancellation if this thread is still alive.
     */
    @Override
    public void cancel() {
        // Canceling before start or after the thread ended leaves isCanceled() false.
        if (isAlive()) {
            canceled.set(true);
        }
    }

    @Override
    public boolean isCanceled() {
        return canceled.get();
    }

    @Override
    public T call() throws Exception {
        return null;
    }

    /**
     * Holds the Throwable raised by a task run on another thread.
     */
    public static final class StateObject {
        /**
         * Written by the worker and read by the caller after join or the event wait. Both give the
         * needed visibility, so the field needs no volatile.
         */
        public Throwable error;
    }
}
