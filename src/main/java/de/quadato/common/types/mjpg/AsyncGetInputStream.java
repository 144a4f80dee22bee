/*
 * Runs a Callable that builds an MjpgStreamReader on a background thread via Async, while the
 * calling thread waits on a CancellationToken with an optional timeout, then hands the outcome to
 * an InputStreamCallback on the UI thread. GetStreamRunnable stores the reader or the exception in
 * the shared reader and error fields and then sets the token, and run reads those fields after its
 * wait. Both sides lock this object, so either the waiter sees the finished result, or the worker
 * sees the waiter's timeout or cancel error and closes the late reader itself. Each instance
 * disposes itself at the end of run.
 */
package de.quadato.common.types.mjpg;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.CancellationToken;
import de.quadato.common.threading.ICancelable;
import de.quadato.common.threading.ParametrizedRunnable;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.TimeSpan;
import de.quadato.lupusec.AwaiterUtils;
import de.quadato.lupusec.CancellationTokens;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

class AsyncGetInputStream extends WeakRunnable<AsyncGetInputStream.InputStreamCallback>
        implements ICancelable {

    /**
     * Shared between waiter and worker: set() marks completion, cancel() marks an abort.
     */
    public final CancellationToken cancellationToken;
    public final Callable<MjpgStreamReader> callable;
    /**
     * Null when no timeout was given, and passed as is to AwaiterUtils.awaitTimeout.
     */
    public final Long timeoutMillis;
    /**
     * Written by both run and GetStreamRunnable while holding the lock on this object.
     */
    public Exception error = null;
    public MjpgStreamReader reader = null;

    public AsyncGetInputStream(Callable<MjpgStreamReader> callable, InputStreamCallback callback,
                               @Nullable AtomicBoolean cancelFlag, @Nullable TimeSpan timeout) {
        super(callback);
        if (callable == null) {
            throw new IllegalArgumentException("callable is null");
        }
        this.callable = callable;
        this.timeoutMillis = timeout != null ? (long) timeout.getTotalMilliseconds() : null;
        cancellationToken = CancellationTokens.createWith(cancelFlag);
    }

    @Override
    public void dispose() {
        cancellationToken.dispose();
        super.dispose();
    }

    @Override
    public void run(@NonNull InputStreamCallback callback) {
        if (callable != null) {
            Async.Start(GetStreamRunnable.create(this));
            // Blocks this thread until the worker sets the token, the token is canceled, or the
            // timeout passes.
            boolean signaled = AwaiterUtils.awaitTimeout(cancellationToken, timeoutMillis);
            MjpgStreamReader resultReader;
            Exception resultError;
            synchronized (this) {
                // A synthetic error is made only when the wait ended unsignaled and nothing was
                // produced, so a result stored just after the wait ended is still used.
                if (!signaled && error == null && reader == null) {
                    if (cancellationToken.isCanceled()) {
                        error = new CancellationException();
                    } else {
                        error = new TimeoutException();
                    }
                }
                // Copied inside the lock so the callback gets one consistent pair even if the
                // worker finishes afterward.
                resultReader = reader;
                resultError = error;
            }
            ApplicationContextProvider.RunOnUiThread(
                    CallbackRunnable.create(callback, resultReader, resultError), true
            );
        }
        // Runs after the callback is posted, releasing the token; the posted runnable already
        // holds its own copies of reader and error.
        dispose();
    }

    @Override
    public void cancel() {
        cancellationToken.cancel();
    }

    /**
     * Called by the worker once its result is stored, which ends the wait in run as signaled.
     */
    public final void setCancellationSignal() {
        cancellationToken.set();
    }

    public static class CallbackRunnable extends ParametrizedRunnable<InputStreamCallback> {
        public final MjpgStreamReader reader;
        public final Exception error;

        public CallbackRunnable(@Nullable MjpgStreamReader reader, @Nullable Exception error) {
            this.reader = reader;
            this.error = error;
        }

        public static Runnable create(@NonNull InputStreamCallback callback,
                                      @Nullable MjpgStreamReader reader,
                                      @Nullable Exception error) {
            return new CallbackRunnable(reader, error).getRunnable(callback);
        }

        @Override
        public void run(@Nullable InputStreamCallback cb) {
            if (cb != null) {
                // success is true only for a non-null reader with no error; a callable that
                // returns null gives false with both arguments null.
                cb.onResult(reader != null && error == null, reader, error);
            }
        }
    }

    public static class GetStreamRunnable extends ParametrizedRunnable<Callable<MjpgStreamReader>> {
        public final AsyncGetInputStream stream;

        public GetStreamRunnable(AsyncGetInputStream stream) {
            this.stream = stream;
        }

        @Override
        public void run(@Nullable Callable<MjpgStreamReader> callable) {
            if (callable != null) {
                try {
                    MjpgStreamReader result = callable.call();
                    synchronized (stream) {
                        stream.reader = result;
                        // If run already gave up with a timeout or cancel error, no callback will
                        // receive this reader, so it is closed here.
                        if (stream.reader != null && (stream.cancellationToken.isCanceled() ||
                                stream.error != null)) {
                            stream.reader.close();
                        }
                    }
                } catch (Exception e) {
                    synchronized (stream) {
                        stream.error = e;
                    }
                }
                // Set after both success and failure, so the waiter wakes without sitting out the
                // timeout.
                stream.setCancellationSignal();
            }
        }

        public static Runnable create(@NonNull AsyncGetInputStream stream) {
            // The callable becomes the runnable's parameter, so run receives stream.callable.
            return new GetStreamRunnable(stream).getRunnable(stream.callable);
        }
    }

    public interface InputStreamCallback {

        @MainThread
        void onResult(boolean success, @Nullable MjpgStreamReader reader, @Nullable Exception error);
    }
}
