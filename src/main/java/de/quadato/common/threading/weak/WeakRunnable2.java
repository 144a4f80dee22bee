package de.quadato.common.threading.weak;

import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableClass;

import java.lang.ref.WeakReference;

/**
 * Small weak reference Runnable.
 *
 * @param <T> Main Reference
 * @param <R> Sub Reference
 */
public abstract class WeakRunnable2<T, R> extends DisposableClass implements de.quadato.common.threading.Runnable<T>,
        java.lang.Runnable {

    /**
     * Constructor for Main and Sub Reference.
     *
     * @param reference Main Reference
     * @param subRef    Sub Reference
     */
    public WeakRunnable2(T reference, R subRef) {
        // Either reference may be null; its field is then left null and the matching getter
        // returns null.
        if (reference != null) {
            this.mainRef = new WeakReference<>(reference);
        }

        if (subRef != null) {
            this.subRef = new WeakReference<>(subRef);
        }
    }

    /**
     * Constructor only for Sub Reference without a Main Reference.
     *
     * @param subRef Sub Reference
     */
    public WeakRunnable2(R subRef) {
        // mainRef stays null, so run() always passes a null main value.
        if (subRef != null) {
            this.subRef = new WeakReference<>(subRef);
        }
    }


    public WeakReference<T> mainRef;
    public WeakReference<R> subRef;


    @Override
    public void dispose() {
        // After dispose both getters return null, but run() still dispatches to the abstract run
        // with nulls.
        if (this.mainRef != null) {
            this.mainRef.clear();
            this.mainRef = null;
        }

        if (this.subRef != null) {
            this.subRef.clear();
            this.subRef = null;
        }

        super.dispose();
    }

    /**
     * Get the Main Reference of denoted {@link WeakRunnable2 WeakRunnable2} as a strong reference.
     *
     * @return Strong reference of Main Reference
     */
    public final T getMainReference() {
        return this.mainRef == null ? null : this.mainRef.get();
    }

    /**
     * Get the Sub Reference of denoted {@link WeakRunnable2 WeakRunnable2} as a strong reference.
     *
     * @return Strong reference of Sub Reference
     */
    public final R getSubReference() {
        return this.subRef == null ? null : this.subRef.get();
    }


    @Override
    public void run() {
        // Unlike WeakRunnable, this always invokes the abstract run, even when the references were
        // never set, have been collected or were disposed. Implementations must accept null for
        // both values.
        this.run(this.getMainReference());
    }

    @Override
    public void run(@Nullable T reference) {
        this.run(reference, this.getSubReference());
    }

    /**
     * Overloaded "run" method to get as parameter the Main and Sub Reference of
     * the denoted {@link WeakRunnable2 WeakRunnable2} as a strong reference.
     *
     * @param mainValue Strong reference of the Main Reference
     * @param subValue  Strong reference of the Sub Reference
     */
    public abstract void run(@Nullable T mainValue, @Nullable R subValue);
}
