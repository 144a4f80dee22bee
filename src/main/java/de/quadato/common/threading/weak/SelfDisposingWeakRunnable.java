package de.quadato.common.threading.weak;

/**
 * Specialization of {@link WeakRunnable} that always
 * delininates itself once it has been executed.
 * <p>
 * It's recommended to use this implementation
 * when the given Thread should not continue to live.
 * <p>
 * The call to {@link #dispose()} gets called after {@link #run()}.
 * Typical use are static {@link android.os.Handler}s
 * that need to be weakly referenced to an outer class but
 * are left without a reference once the custom operations
 * have been executed.
 * <p>Can only be instantiated by Deriving classes.
 *
 * @param <T1> the type of the weak-Object of this implementation, gets hold back via {@link #getReference()}
 */
@SuppressWarnings("unused")
public abstract class SelfDisposingWeakRunnable<T1> extends WeakRunnable<T1> {

    /**
     * Calls {@link #dispose()} as soon as the actual work has been done.
     */
    @Override
    public void run() {
        // dispose() is not in a finally, so it runs only when super.run() returns normally.
        super.run();
        this.dispose();
    }

    /**
     * Signals that this subclass has created itself with a given parameter
     *
     * @param referenceObject the weak referenced object parameter
     */
    public SelfDisposingWeakRunnable(final T1 referenceObject) {
        super(referenceObject);
    }
}
