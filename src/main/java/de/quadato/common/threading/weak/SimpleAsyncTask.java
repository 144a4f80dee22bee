package de.quadato.common.threading.weak;

import android.os.AsyncTask;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import de.quadato.common.threading.ICancelable;
import de.quadato.common.types.Disposable;
import de.quadato.common.util.MiscUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

/**
 * Weak implementation of {@link AsyncTask} upon sub-callback reference.
 * <p>
 * Provides weak reference to reference-callback object
 * and executes cancelable AsyncTask on given tasks
 * that either cancel, if {@link #initialize(Object)} returns false,
 * or run until finished.
 *
 * @param <REF> the referential type of the reference holder
 */
@SuppressWarnings("unused")
public abstract class SimpleAsyncTask<REF, P> extends AsyncTask<P, Void, Boolean> implements Callable<Boolean>, ICancelable, Disposable {

    public WeakReference<REF> reference;

    /**
     * weak reference to the current varargs-array.
     * Will be set at the start of {@link #doInBackground(Object[])}
     * and removed after #runInBackground# has been executed
     */
    @Nullable
    public WeakReference<P[]> paramsReference = null;

    /**
     * Initializes a new instance of this {@link SimpleAsyncTask}
     * and stores the provided reference as {@link WeakReference}
     * in an internal {@link #reference} variable, ready to get
     * passed to any call to {@link #runInBackground(Object, Object[])} method.
     *
     * @param subCallbackObject this parameter is the «reference» Object
     */
    @UiThread
    public SimpleAsyncTask(final REF subCallbackObject) {
        super();
        // Weak, so this task does not keep the referent alive while it runs.
        this.reference = new WeakReference<>(subCallbackObject);
    }

    /**
     * Called at a point where this Object is no longer in need.
     * Clears {@link #reference} value and frees it
     */
    @Override
    @CallSuper
    public void dispose() {
        if (this.reference != null) {
            this.reference.clear();
            this.reference = null;
        }
    }

    /**
     * @return true if this {@link SimpleAsyncTask} has finished its execution
     */
    public final boolean hasFinished() {
        // FINISHED is reached after onPostExecute or onCancelled has run.
        return this.getStatus() == Status.FINISHED;
    }

    /**
     * @return true if this {@link SimpleAsyncTask} has started to execute
     */
    public final boolean isStarted() {
        // Also true once finished; only PENDING counts as not started.
        return this.getStatus() != Status.PENDING;
    }

    /**
     * @return true if this {@link SimpleAsyncTask} is currently executing
     */
    public final boolean isRunning() {
        return this.getStatus() == Status.RUNNING;
    }

    public REF getReference() {
        return this.reference == null ? null : this.reference.get();
    }

    /**
     * Signals this {@link SimpleAsyncTask} to be canceled.
     * <p>Note: This {@link #cancel()} method acts as {@link #cancel(boolean)} without
     * interrupting the running task.
     *
     * @see #doInBackground(Object[]) where the actual work is done
     * @see #cancel(boolean) where the canceling information is signaled, as not interrupted
     */
    @Override
    public void cancel() {
        // No interruption: runInBackground runs to its end unless it checks isCancelled() itself.
        super.cancel(false);
    }

    /**
     * Internal implementation of this AsyncTask
     */
    public abstract boolean runInBackground(@Nullable final REF referenceObject, @NonNull final P... params);

    /**
     * Safely run on main Thread
     *
     * @param result          the result of {@link #runInBackground(Object, Object[])}, false if none
     * @param referenceObject the reference-object
     */
    @SuppressWarnings("UnusedParameters")
    @UiThread
    public abstract void runOnMainThread(final boolean result, @Nullable final REF referenceObject);

    /**
     * Initialization sub method
     *
     * @param subCallbackObject the reference-object
     */
    @UiThread
    public boolean initialize(@Nullable final REF subCallbackObject) {
        return true;
    }

    @Nullable
    @SafeVarargs
    @Override
    public final Boolean doInBackground(final P... params) {
        this.paramsReference = new WeakReference<>(params);
        try {
            // Cancellation is checked only once before starting, for instance after initialize()
            // returned false.
            return this.isCancelled()
                    ? null
                    : this.call();
        } finally {
            // In finally so the field is cleared even when runInBackground throws.
            if (this.paramsReference != null) {
                this.paramsReference.clear();
                this.paramsReference = null;
            }
        }
    }

    @Nullable
    @Override
    public final Boolean call() {
        // If the reference is gone, runInBackground gets an empty varargs array rather than null.
        final P[] params = this.paramsReference == null ? null : this.paramsReference.get();
        return params == null
                ? this.runInBackground(this.reference == null ? null : this.reference.get())
                : this.runInBackground(this.reference == null ? null : this.reference.get(), params);
    }

    /**
     * Internal UI-thread pre-execution method, calls {@link #initialize(Object)}
     * and cancels itself, if needed.
     */
    @Override
    @UiThread
    public final void onPreExecute() {
        super.onPreExecute();
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so on this path
        // dispose() below is not reached.
        if (!this.initialize(this.reference == null ? null : this.reference.get())) {
            this.cancel(false);
        }
    }

    /**
     * Calls {@link #runOnMainThread(boolean, Object)} unless canceled and disposes this task afterwards.
     */
    @Override
    public final void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        if (!this.isCancelled()) {
            try {
                // The referent may already be null here, and a null result arrives as false.
                this.runOnMainThread(MiscUtil.GetValueOrDefault(result, false), this.getReference());
            } catch (final IllegalStateException | NullPointerException ignored) {
            }
        }
        // Runs after the callback, so runOnMainThread still sees the referent.
        this.dispose();
    }
}
