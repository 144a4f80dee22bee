package de.quadato.common.threading;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public abstract class ParametrizedRunnable<T> implements Runnable<T> {
    /**
     * Gets a Runnable bound to the ParametrizedRunnable, that runs the
     * embedded Run method.
     *
     * @param parametrizedRunnable The ParametrizedRunnable to call the Run method.
     * @param parameter            The parameter parameter to the Run method of the
     *                             ParametrizedRunnable.
     * @return The new Runnable that calls the Run method of the
     * ParametrizedRunnable on a supplied Thread context.
     */
    public static <T> java.lang.Runnable GetRunnable(final Runnable<T> parametrizedRunnable,
                                                     final T parameter) {
        // Check parameters.
        if (parametrizedRunnable == null) {
            throw new IllegalArgumentException("parametrizedRunnable is null");
        }
        // The parameter is only weakly held. If nothing else references it, it may be collected
        // and run receives null.
        return new InternalRunnable<>(parametrizedRunnable, parameter);
    }

    /**
     * Gets a Runnable that invokes {@link #run(Object)} with the given parameter.
     * The parameter is only held weakly.
     *
     * @param parameter The parameter passed to the run method
     * @return A Runnable calling the run method.
     */
    public final java.lang.Runnable getRunnable(@Nullable T parameter) {
        return new InternalRunnable<>(this, parameter);
    }

    /**
     * Runs with the given parameter.
     *
     * @param parameter the parameter
     */
    @Override
    public abstract void run(@Nullable T parameter);

    public static final class InternalRunnable<T> implements java.lang.Runnable {

        public Runnable<T> parametrizedRunnable;
        public WeakReference<T> targetRef = null;

        public InternalRunnable(final Runnable<T> runnable, final T parameter) {
            this.parametrizedRunnable = runnable;
            // A null parameter still gets a reference object, whose get() returns null.
            targetRef = new WeakReference<>(parameter);
        }

        @Override
        public void run() {
            // After the first run the delegate is cleared. Running the same instance again throws
            // NullPointerException.
            parametrizedRunnable.run(targetRef == null ? null : targetRef.get());
            parametrizedRunnable = null;
            if (targetRef != null) {
                targetRef.clear();
                targetRef = null;
            }
        }
    }
}
