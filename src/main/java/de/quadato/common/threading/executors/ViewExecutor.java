package de.quadato.common.threading.executors;

import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;

import de.quadato.common.types.DisposableCallback;

import java.util.concurrent.Executor;

/**
 * Specialized implementation of {@link Executor} that is weak to the referenced object
 * and accepts {@link Runnable} objects to be asynchronously executed on the main thread.
 * <p>
 * Always posts the {@link Runnable} to the {@link Handler} of the referenced {@link View}.
 *
 * If the given {@link View} object is not attached to a {@link android.view.Window} then
 * this {@link Executor} will not be able to execute any {@link Runnable Runnables}
 * on the UI-Thread object. Its recommended that the View object provided is part of the {@link android.app.Activity}
 * hierachy.
 *
 * It is recommended that you {@link #dispose()} this {@link Executor ViewExecutor}
 * should it be unused.
 */
@SuppressWarnings("UtilityClass")
public class ViewExecutor extends DisposableCallback<View> implements Executor {

    /**
     * Constructor of this Object, provides the View for this instance
     *
     * @param view the {@link View} whose {@link Handler} is used to post the runnables
     */
    public ViewExecutor(final View view) {
        super(view);
    }

    /**
     * Schedules the specified {@link Runnable} for a delayed execution
     * on the calling {@link View View's} created or attached {@link android.os.Looper}. If the {@link Handler} that
     * will be yielded from said {@link View View} is still alive than said {@link Runnable} will be scheduled
     * @see Handler#post(Runnable)
     *
     * @param command The {@link java.lang.Runnable} the this {@link java.util.concurrent.Executor}
     *                will try to execute. If there is no {@link View} still alive with a respective
     *                {@link Handler} to be used, the execution of this {@link Runnable} is skipped.
     */
    @Override
    public void execute(@NonNull final Runnable command) {
        // A null reference drops the command without notice.
        final View view = this.getReference();
        if (view != null) {
            // View.getHandler() is null while the view is not attached to a window; the command is
            // then dropped as well.
            final Handler handler = view.getHandler();
            if (handler != null) {
                // The boolean result of post() is ignored, so a rejected post goes unnoticed.
                handler.post(() -> ViewExecutor.runSafely(command));
            }
        }
    }

    /**
     * Tries to safely execute {@link Runnable#run()} on the given instance
     * and prints any {@link IllegalStateException} or {@link NullPointerException}
     * that could arise if the View has been disposed or is no longer available.
     *
     * @param r {@link Runnable} the runnable to be safely executed
     */
    @SuppressWarnings({"DuplicateThrows", "ProhibitedExceptionCaught"})
    public static void runSafely(final Runnable r) {
        try {
            // Only these two exception types are swallowed; any other propagates on the main
            // thread.
            r.run();
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }
}
