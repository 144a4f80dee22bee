/*
 * Base for wizard background jobs that return a Boolean and report to a single
 * WizardTaskResultCallback. onPreExecute marks the task started, raises the busy signal and
 * records the start time. onPostExecute or onCancelled clears busy, delivers the result with a
 * cancelled flag and marks the task finished, so isRunning is true only between those points. An
 * error set during the run with setError reaches the listener after the result. waitMinimum lets
 * subclasses stretch short runs to two seconds.
 */
package de.quadato.common.wizard;

import android.os.SystemClock;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.DeviceTask;
import de.quadato.common.types.Disposable;
import de.quadato.common.util.DateUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.io.Closeable;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class WizardTask<K> extends DeviceTask<K, Void, Boolean>
        implements Disposable, Closeable {

    public static final String TAG = WizardTask.class.getSimpleName();
    public final AtomicBoolean finished = new AtomicBoolean(false);
    public final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * A null or empty error counts as no error in hasError.
     */
    public String error = null;
    public WizardTaskResultCallback listener;
    public long startTime;

    public WizardTask(WizardTaskResultCallback listener) {
        this.listener = listener;
    }

    public final void notifyBusy(boolean isBusy) {
        if (listener != null) listener.onBusy(isBusy);
    }

    @Override
    @CallSuper
    public void dispose() {
        try {
            close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Tasks that never reach onPostExecute still get dispose called here when they are
        // collected.
        dispose();
        super.finalize();
    }

    public void invokeError(@NonNull String error) {
        // The cancelled flag is read from the task's state at the moment of the call.
        if (listener != null) listener.onError(error, isCancelled());
    }

    public void invokeResult(Boolean result, boolean wasCanelled) {
        if (listener != null) listener.onResult(this, result, wasCanelled);
    }

    @Override
    public void onPreExecute() {
        started.set(true);
        if (ApplicationContextProvider.IsDebugable()) {
            String msg = String.format("%s started at %s", getClass().getSimpleName(),
                    DateUtil.ToShortTimeString(new Date(System.currentTimeMillis())));
        }
        notifyBusy(true);
        super.onPreExecute();
        // The clock starts after the busy signal and the parent hook, and that is the point
        // waitMinimum measures from.
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Example: if 500 ms have passed since onPreExecute, the caller sleeps 1500 ms; at 2000 ms or
     * more it returns at once. Before onPreExecute, startTime is 0, so no sleep happens.
     */
    public void waitMinimum() {
        final long endTime = System.currentTimeMillis();
        final long timeStarted = endTime - startTime;
        final long minimum = 2000L;
        if (timeStarted < minimum) {
            SystemClock.sleep(minimum - timeStarted);
        }
    }

    @Override
    public void onCancelled(Boolean result) {
        try {
            notifyBusy(false);
            super.onCancelled();
            invokeResult(result, true);
        }
        finally
        {
            // finished is set even if a callback throws, so isRunning cannot stay true; unlike the
            // normal path, no dispose happens here.
            finished.set(true);
        }
    }

    @Override
    public void onPostExecute(Boolean result) {
        try {
            notifyBusy(false);
            super.onPostExecute(result);
            // The result is delivered before any error, so a listener can receive both for one
            // run.
            invokeResult(result, false);
            if (hasError()) {
                invokeError(error);
            }
        }
        finally
        {
            finished.set(true);
            dispose();
        }
    }

    /**
     * dispose only calls this, and it does nothing here, so subclasses release their resources by
     * overriding it.
     */
    @Override
    public void close() throws IOException {
    }

    public final boolean hasError() {
        return !StringUtil.IsNullOrEmpty(error);
    }

    public boolean isRunning() {
        return this.started.get() && !this.finished.get();
    }

    public void setCallback(WizardTaskResultCallback callback) {
        this.listener = callback;
    }

    public void setError(String error) {
        // A null message is replaced by a default text, so the error still registers in hasError.
        this.error = MiscUtil.GetValueOrDefault(error, "Unknown Error");
    }

    public boolean wasStarted() {
        return this.started.get();
    }

    public interface WizardTaskResultCallback {
        void onResult(WizardTask task, Boolean result, boolean wasCanceled);

        void onError(@NonNull String error, boolean wasCanceled);

        void onBusy(boolean busy);
    }
}
