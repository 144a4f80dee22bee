package de.quadato.common.threading.weak;

import androidx.annotation.Nullable;

/**
 * Specialization of {@link WeakRunnable2} that always
 * delininates itself once it has been executed.
 * <p>
 * It's recommended to use this implementation
 * when the given Thread should not continue to live.
 * <p>
 * The call to {@link #dispose()} gets called automatically after {@link #run(Object)} gets executed.
 * Typical use are static {@link android.os.Handler}s that need to be weakly referenced to an outer class but
 * are left without a reference once the custom operations have been executed.
 * <p>Can only be instantiated by Deriving classes.
 *
 * @param <T1> the type of the weak-Object of this implementation, gets hold back via {@link #getReference()}
 * @param <T2> the CallBack-Object of the Method that will be used as SubCallBack-Reference, yielded
 *             by {@link #getSubReference()}
 */
@SuppressWarnings("unused")
public abstract class SelfDisposingWeakRunnable2<T1, T2> extends WeakRunnable2<T1, T2> {

    /**
     * Forwarding Constructor of same use and type of Arguments.
     * does not have any impact on the original work of {@link #run(Object, Object)}
     * for more info on the given parameters please check out {@link WeakRunnable} and {@link WeakRunnable2}.
     *
     * @param referenceObject1    the referenceObject that will be used and yielded in and by {@link #getReference()}
     * @param subCallbackObject2 the subCallback-Object that will be used and yielded in and by {@link #getSubReference()}
     */
    public SelfDisposingWeakRunnable2(final T1 referenceObject1, final T2 subCallbackObject2) {
        super(referenceObject1, subCallbackObject2);
    }

    /**
     * Actual implementation of the internal {@link #run(Object, Object)} Method.
     * When finished-running, will call {@link #dispose()} to kill self.
     *
     * @param referenceObject the weakly stored reference-Object that gets fed into this method
     */
    @Override
    public void run(@Nullable final T1 referenceObject) {
        // The sub-reference is read before dispose() clears it.
        this.run(referenceObject, this.getSubReference());
        // Not in a finally; a throwing run(Object, Object) skips disposal.
        this.dispose();
    }
}
