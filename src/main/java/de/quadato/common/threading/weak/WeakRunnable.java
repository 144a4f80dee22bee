package de.quadato.common.threading.weak;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableClass;

import java.lang.ref.WeakReference;

/**
 * Small weak reference Runnable.
 *
 * @param <T> Main Reference
 */
public abstract class WeakRunnable<T> extends DisposableClass implements de.quadato.common.threading.Runnable<T>,
        java.lang.Runnable {

    /**
     * Constructor for Main Reference.
     *
     * @param reference Main Reference
     */
    public WeakRunnable(T reference) {
        // A null reference leaves ref null, so run() never calls run(T). The same holds after
        // dispose().
        if (reference != null) {
            this.ref = new WeakReference<>(reference);
        }
    }

    public WeakReference<T> ref;

    @Override
    public void dispose() {
        // Nulling ref after clearing makes getReference() return null and run() a no-op from then
        // on.
        if (this.ref != null) {
            this.ref.clear();
            this.ref = null;
        }
        super.dispose();
    }

    /**
     * Get the Main Reference of denoted {@link WeakRunnable WeakRunnable} as a strong reference.
     *
     * @return Strong reference of Main Reference
     */
    @Nullable
    public final T getReference() {
        return this.ref == null ? null : this.ref.get();
    }

    @Override
    public void run() {
        final T reference = this.getReference();
        if (reference != null) {
            this.run(reference);
        }
    }

    @Override
    public abstract void run(@NonNull T reference);
}
