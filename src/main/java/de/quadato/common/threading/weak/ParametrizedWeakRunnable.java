package de.quadato.common.threading.weak;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import de.quadato.common.threading.ParametrizedRunnable;
import de.quadato.common.types.Disposable;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * WeakReference based variant of {@link ParametrizedRunnable}, it provides a weak
 * {@link Disposable#dispose()} {@link java.lang.ref.Reference} property of the Type {@link T1}
 * and executes {@link #run(Object, Object)} with said Object as Parameter.
 *
 * Note: It is recommended to only use this Type for anonymous Instances.
 *
 * @param <T1> the Type of the contained Reference
 * @param <T2> The Type of the input-parameter of {@link #run(Object, Object)}
 */
public abstract class ParametrizedWeakRunnable<T1, T2> extends ParametrizedRunnable<T2> implements Disposable {

    /**
     * Constructor implementation that instantiates the allocated object
     * if the provided Parameter {@link T1} was non-null.
     *
     * @param referenceObject The weak-referenced callback-Object of this {@link ParametrizedWeakRunnable}, can be also null
     */
    public ParametrizedWeakRunnable(final T1 referenceObject) {
        super();
        // A null argument leaves reference null, so getReference() returns null from the start.
        if (referenceObject != null) {
            this.reference = new WeakReference<T1>(referenceObject);
        }
    }

    /**
     * actual reference-Object for this Instance
     */
    @Nullable
    public WeakReference<T1> reference;

    /**
     * Clears the reference and calls {@link #close()}.
     * An {@link IOException} thrown by {@link #close()} gets printed.
     */
    @Override
    @CallSuper
    public void dispose() {
        if (this.reference != null) {
            // Cleared and then dropped, so getReference() returns null from now on.
            this.reference.clear();
            this.reference = null;
        }
        try {
            // close() is final and empty, so this catch does not fire as written.
            this.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwarding-method, calls {@link #dispose()} when finalization is sought
     *
     * @throws Throwable Exception is relayed to {@link Object#finalize()}
     */
    @Override
    public void finalize() throws Throwable {
        // Also clears the reference when this runnable itself is collected.
        this.dispose();
        super.finalize();
    }

    /**
     * Provides the reference-Object held » weakly « in this {@link ParametrizedWeakRunnable} instance
     *
     * @return Reference-Object
     */
    @Nullable
    public final T1 getReference() {
        // Null both after dispose() or a null constructor argument and after the referent has been
        // collected.
        return this.reference == null
                ? null
                : this.reference.get();
    }

    /**
     * Internal run-method that the parameter {@link T1} and the subCallback reference
     * {@link T2} will be a part of.
     *
     * @param referenceObject    the casted object from the WeakReference
     * @param subCallbackObject2 The call-scoped subCallbackObject that has been provided
     *                           upon a call to {@link #run(Object)}
     */
    public abstract void run(@Nullable final T1 referenceObject, @Nullable final T2 subCallbackObject2);

    /**
     * Implementation-skeleton, applies to be called on base Classes. Will be overridden
     * to allow for differentiation from parameter-based Methods.
     * Defaults to local {@link #getReference()} based Object to be applied to internal {@link #run(Object, Object)}
     *
     *
     * @param subCallbackObject2 the sub-callback-object
     */
    @Override
    public void run(@Nullable final T2 subCallbackObject2) {
        // The referent is looked up at call time and may be null by then.
        this.run(this.getReference(), subCallbackObject2);
    }


    /**
     * Empty close method, implicitly called by {@link #dispose()}.
     *
     * @throws IOException an IOException, currently never thrown
     * @see #dispose() where it gets implicitly called from
     */
    @SuppressWarnings("unused")
    public final void close() throws IOException {

    }
}
