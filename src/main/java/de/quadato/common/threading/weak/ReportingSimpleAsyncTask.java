package de.quadato.common.threading.weak;

import android.os.AsyncTask;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.threading.CancellationToken;
import de.quadato.common.threading.ICancellationToken;
import de.quadato.common.types.Disposable;
import de.quadato.common.util.MiscUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Version of {@link SimpleAsyncTask} that provides the additional feature of being
 * able to report progress and properly differentiate between the progressed changed
 * Type and the final parameter-Type from running the specified AsyncTask
 * in the {@link AsyncTask#doInBackground(Object[])} method.
 *
 * @param <REF>     the referenced Type, provides a weak-reference to function as long
 *                  as the instance of this Type is provided
 * @param <P>       the Type of the Parameter, when first calling {@link #execute(Object[])}
 * @param <R>       the Type of the progress indicator
 */
@SuppressWarnings("WeakerAccess")
public abstract class ReportingSimpleAsyncTask<REF, P, R> extends AsyncTask<P, R, Boolean> implements Callable<Boolean>, Disposable {

    /**
     * Reference to the provided Object, if any
     */
    public WeakReference<REF> reference;

    /**
     * weak reference to the current varargs-array.
     * Will be set at the start of {@link #doInBackground(Object[])}
     * and removed after #runInBackground# has been executed
     */
    @Nullable
    public WeakReference<P[]> paramsReference = null;

    /**
     * ListenerObject for the specified {@link CancellationToken} token of this instance of this {@link ReportingSimpleAsyncTask}.
     * Gets registered at said token in the Constructor.
     */
    public TaskCancelListener cancelListener;

    /**
     * {@link CancellationToken} instance that is used to hold the
     * cancel-flag of the associated {@link ReportingSimpleAsyncTask}.
     * For now this ist just a simple instance pointing at a raw {@link AtomicBoolean}.
     * Forced-cancellation can be emitted in {@link #forceCancel()}
     */
    public CancellationToken cancellationToken = new CancellationToken(new AtomicBoolean(false));

    /**
     * Initializes a new instance of this {@link ReportingSimpleAsyncTask}
     * and stores the provided reference as {@link WeakReference}
     * in an internal {@link #reference} variable, ready to get
     * passed to any call to {@link #runInBackground(REF, Object[])} method.
     * Registers a listener that cancels this task once the {@link #getCancellationToken()} is canceled.
     *
     * @param subCallbackObject this parameter is the «reference» Object
     */
    @UiThread
    public ReportingSimpleAsyncTask(final REF subCallbackObject) {
        super();
        // Weak, so this task does not keep the referent alive while it runs.
        this.reference = new WeakReference<>(subCallbackObject);
        // The listener holds this task only weakly, so registering it with the token does not keep
        // the task alive.
        this.cancelListener = new TaskCancelListener(this);
        this.cancellationToken.addOnCanceledCallback(this.cancelListener);
    }

    /**
     * Called at a point where this Object is no longer in need.
     * Clears {@link #reference} and {@link #cancelListener} and frees them.
     *
     * Gets automatically called once on post-execute.
     */
    @Override
    @CallSuper
    public void dispose() {
        // Clearing the listener's referent makes a later token cancellation a no-op for this task.
        if (this.reference != null) {
            this.reference.clear();
            this.reference = null;
        }
        if (this.cancelListener != null) {
            this.cancelListener.clear();
            this.cancelListener = null;
        }
    }

    /**
     * Runs this {@link ReportingSimpleAsyncTask} in the background unless it has been canceled,
     * storing the parameters in a temporary {@link WeakReference} of {@link #paramsReference}
     * and delegating to {@link #call()}.
     *
     * @param params a list of parameters that gets passed to the backing reference object
     * @return either null on cancellation or the actual result from {@link #runInBackground(Object, Object[])}
     * @see #runInBackground(Object, Object[])
     */
    @Nullable
    @SafeVarargs
    @Override
    public final Boolean doInBackground(final P... params) {
        // call() reads the parameters back from this field.
        this.paramsReference = new WeakReference<>(params);
        try {
            // Cancellation is checked only once before starting; runInBackground must check for
            // itself after that.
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

    /**
     * Actually performs the when-not-canceled-Work of this object with the parameters
     * stored in {@link #doInBackground(Object[])}.
     *
     * @return the final result of {@link #runInBackground(Object, Object[])}
     */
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
        // dispose() in onPostExecute is not reached.
        if (!this.initialize(this.reference == null ? null : this.reference.get())) {
            this.cancel(false);
        }
    }

    /**
     * Method that will get called whenever a {@link #report(Object)} has been called.
     * Gives you the possibility to latch on the progressChanged values that get reported.
     *
     * @param subCallbackObject the referencveObject
     * @param progress          the progressed object
     */
    @SuppressWarnings("unused")
    public void progressChanged(@Nullable final REF subCallbackObject, @Nullable final R progress) {
    }

    /**
     * Called on the UI thread after {@link #report(Object)}; forwards a single value
     * to {@link #progressChanged(Object, Object)}, otherwise null.
     *
     * @param values current progress-values to be published
     */
    @SafeVarargs
    @Override
    public final void onProgressUpdate(final R... values) {
        super.onProgressUpdate(values);
        if (values == null) {
            this.progressChanged(this.getReference(), null);
        } else {
            // report() always publishes one value, so a length of 1 is the normal case; 0 or 2 and
            // more values both give null.
            switch (values.length) {
                case 1:
                    this.progressChanged(this.getReference(), values[0]);
                    break;
                default:
                    this.progressChanged(this.getReference(), null);
            }
        }
    }

    /**
     * Calls {@link #runOnMainThread(boolean, Object)} unless canceled and disposes this task afterwards.
     */
    @Override
    public final void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        // A task cancelled after starting skips runOnMainThread but is still disposed below.
        if (!this.isCancelled()) {
            try {
                // A null result, as from a doInBackground that returned early, arrives as false.
                this.runOnMainThread(MiscUtil.GetValueOrDefault(result, false), this.reference == null ? null : this.reference.get());
            } catch (final IllegalStateException ignored) {
            } catch (final NullPointerException e) {
                // IllegalStateException is swallowed silently; NullPointerException is printed
                // only in debuggable builds.
                if (ApplicationContextProvider.IsDebugable()) {
                    e.printStackTrace();
                }
            }
        }
        // Disposed only after runOnMainThread, so that callback still sees the referent.
        this.dispose();
    }

    @UiThread
    public void runOnMainThread(final boolean result, @SuppressWarnings("UnusedParameters") @Nullable final REF reference) {
    }

    /**
     * Pushes an object to be used as progress monitor
     *
     * @param value  actual value
     */
    public void report(final R value) {
        // Publishes a single value, so onProgressUpdate receives an array of length 1.
        this.publishProgress(value);
    }

    /**
     * Internal implementation of this AsyncTask
     *
     * @param referenceObject the reference-object
     * @param params      parameters of the asynchronous to be executed
     * @return a boolean object
     */
    public abstract boolean runInBackground(@Nullable final REF referenceObject, @NonNull final P... params);

    /**
     * Initialization sub method
     *
     * @param subCallbackObject the reference-object
     */
    @UiThread
    public boolean initialize(@Nullable final REF subCallbackObject) {
        return true;
    }

    /**
     * Forces this running {@link ReportingSimpleAsyncTask} to be canceled by canceling
     * its {@link CancellationToken}, whose listener calls {@link #cancel(boolean)} with interruption.
     */
    public void forceCancel() {
        // The registered listener reacts with cancel(true), which may interrupt the running
        // doInBackground.
        this.cancellationToken.cancel();
    }

    /**
     * Returns true if the internal cancellation flag has changed to <code>true</code>,
     * indicating that some source requested the current {@link ReportingSimpleAsyncTask}
     * to be canceled.
     * Calling this method has the same effect as calling {@link ICancellationToken#isCanceled()}
     * via {@link #getCancellationToken()}.
     *
     * @return true when {@link #runInBackground(Object, Object[])} should be interrupted, otherwise false
     */
    public boolean isForcedCancelled() {
        return this.cancellationToken.isCanceled();
    }

    /**
     * Provides the cancellation token of this {@link ReportingSimpleAsyncTask}.
     * In {@link #doInBackground(Object[])} it would help to call {@link #isForcedCancelled()} and
     * to gracefully clean up instead of waiting to be forcefully be disposed via an {@link InterruptedException}.
     *
     * @return the {@link CancellationToken} of this task
     * @see #isForcedCancelled()
     */
    public CancellationToken getCancellationToken() {
        return this.cancellationToken;
    }

    /**
     * Listener that cancels the weakly referenced task once the token has been canceled.
     */
    public static class TaskCancelListener extends WeakReference<ReportingSimpleAsyncTask> implements ICancellationToken.OnCanceledListener {
        @Override
        public void onCanceled(@NonNull final ICancellationToken token) {
            final ReportingSimpleAsyncTask task = this.get();
            if (task != null) {
                // Nothing happens if the task has been collected or dispose() has cleared this
                // reference.
                task.cancel(true);
            }
        }

        public TaskCancelListener(final ReportingSimpleAsyncTask referent) {
            super(referent);
        }
    }

    /**
     *
     * @return the {@link #reference} of this object, may be null if dispose has been called or not thread-safe
     */
    public REF getReference() {
        return this.reference == null ? null : this.reference.get();
    }
}
