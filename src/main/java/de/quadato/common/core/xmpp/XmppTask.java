/*
 * Runs a background job in the manner of AsyncTask. runAsync queues a CompleteTask on the task's
 * own executor; that step skips the job if the owner is not runnable or cancel was called, and
 * otherwise marks the state RUNNING and runs runInBackground on the executor passed to runAsync.
 * The result, or null when the job threw, goes back to the task's executor, where deliverResult
 * calls onResult and then sets completionEvent. A WaitForDispose started alongside the job blocks
 * on that event and then disposes the task, moving it from RUNNING to FINISHED.
 */
package de.quadato.common.core.xmpp;

import android.os.AsyncTask;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import de.quadato.common.threading.Async;
import de.quadato.common.threading.ICancelable;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.lupusec.AwaiterUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

abstract class XmppTask<T, P> extends DisposableCallback<T> implements ICancelable {
    public final ManualResetEvent completionEvent = new ManualResetEvent(false);
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final AtomicBoolean finished = new AtomicBoolean(false);

    /**
     * Runs both the start-up step and result delivery; the job itself runs on the executor given
     * to runAsync.
     */
    public final Executor executor;

    public final AtomicState state = new AtomicState();

    public XmppTask(T reference, Executor executor) {
        super(reference);
        this.executor = executor;
    }

    public abstract boolean runInBackground(@Nullable T owner, @NonNull P... reference);

    @UiThread
    public abstract void onResult(boolean succeeded, @Nullable T taskOwner);

    /**
     * Checked before the job starts. Returning false skips the job and sets completionEvent
     * without calling onResult.
     */
    public boolean isRunnable(@Nullable T owner) {
        return true;
    }

    @Override
    @CallSuper
    public void cancel() {
        // The flag is set before onCancel runs, and any exception from onCancel is swallowed, so
        // the flag stays set either way. Within this class it is checked only when CompleteTask
        // starts; a job already running keeps going unless runInBackground polls wasCancelled.
        cancelled.set(true);
        try {
            onCancel();
        } catch (Exception ignored) {
        }
    }

    public boolean wasCancelled() {
        return cancelled.get();
    }

    @Override
    public void dispose() {
        // Only a RUNNING task becomes FINISHED; a task disposed while still PENDING keeps that
        // status.
        state.compareAndSetStatus(AsyncTask.Status.RUNNING, AsyncTask.Status.FINISHED);

        if (!completionEvent.isDisposed())
            completionEvent.dispose();

        super.dispose();
    }

    public final void deliverResult(@Nullable Boolean succeeded) {
        // A missing result means the background work failed
        onResult(Boolean.TRUE.equals(succeeded), getReference());
        // onResult runs before the event is set, so the dispose triggered by WaitForDispose cannot
        // happen until onResult has returned.
        completionEvent.set();
    }

    public abstract void onCancel();

    @SafeVarargs
    public final void runAsync(Executor executor, P... parameters) {
        // The executor argument is kept for the job itself, while this.executor runs the start-up
        // step.
        this.executor.execute(new CompleteTask(this, executor, parameters));
    }

    public final synchronized AsyncTask.Status getStatus() {
        return state.getStatus();
    }

    public class ExecutionCallable extends DisposableCallback<P[]> implements Callable<Boolean> {
        public final XmppTask<T, P> owner;

        public ExecutionCallable(XmppTask<T, P> owner, P[] parameters) {
            super(parameters);
            this.owner = owner;
        }

        @Override
        public Boolean call() throws Exception {
            // Passes the task's reference as owner and the stored parameters as the varargs array.
            return owner.runInBackground(owner.getReference(), getReference());
        }
    }

    public class CompleteTask extends WeakRunnable<P[]> {
        public final XmppTask<T, P> owner;
        public final Executor executor;

        public CompleteTask(@NonNull XmppTask<T, P> owner, @NonNull Executor executor, @NonNull P[] parameters) {
            super(parameters);
            this.executor = executor;
            this.owner = owner;
        }

        public final void runAndPostResult() {
            Boolean result = null;
            try {
                Callable<Boolean> callable = new ExecutionCallable(owner, getReference());
                // Any exception from runInBackground is swallowed and leaves result null, which
                // deliverResult reports as failure.
                result = callable.call();
            } catch (Exception ignored) {

            }
            postResult(result);
        }

        @Override
        public void run(@NonNull P[] reference) {
            // wasCancelled and completionEvent here belong to the enclosing task, which is the
            // same object as owner when runAsync creates this step.
            if (!owner.isRunnable(owner.getReference()) || wasCancelled()) {
                completionEvent.set();
                return;
            }
            owner.state.setStatus(AsyncTask.Status.RUNNING);

            // No waiter is started on the skipped path above, so dispose is not called there.
            Async.Start(new WaitForDispose(owner.completionEvent, owner::dispose));
            executor.execute(this::runAndPostResult);
        }

        // The result is delivered on the task's own executor
        private void postResult(@Nullable Boolean result) {
            owner.executor.execute(() -> owner.deliverResult(result));
        }
    }

    public static class WaitForDispose implements Runnable {
        @NonNull
        public final ManualResetEvent event;
        @NonNull
        public final Runnable onDispose;

        public WaitForDispose(@NonNull ManualResetEvent event, @NonNull Runnable onDispose) {
            this.event = event;
            this.onDispose = onDispose;
        }

        @Override
        public void run() {
            // Waits without a timeout; dispose runs only after the event is set.
            AwaiterUtils.awaitForever(event);
            onDispose.run();
        }
    }

    public static class AtomicState {
        /**
         * Starts at PENDING, moves to RUNNING when the job starts and to FINISHED on dispose.
         */
        public final AtomicReference<AsyncTask.Status> status = new AtomicReference<>(AsyncTask.Status.PENDING);
        public final Lock readLock;
        public final Lock writeLock;

        public AtomicState() {
            ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
            readLock = lock.readLock();
            writeLock = lock.writeLock();
        }

        public final boolean compareAndSetStatus(AsyncTask.Status expect, AsyncTask.Status next) {
            // Reads and compare-and-set share the read lock and can run at the same time;
            // setStatus takes the write lock and so excludes both.
            readLock.lock();
            try {
                return status.compareAndSet(expect, next);
            } finally {
                readLock.unlock();
            }
        }

        public final AsyncTask.Status getStatus() {
            readLock.lock();
            try {
                return status.get();
            } finally {
                readLock.unlock();
            }
        }

        public final void setStatus(AsyncTask.Status status) {
            writeLock.lock();
            try {
                this.status.set(status);
            } finally {
                writeLock.unlock();
            }
        }
    }
}
