/*
 * Adapts task callbacks to a weakly held target. Each WizardTaskResultCallback method looks up the
 * referent and passes the call to the matching overload that receives it. The call is dropped if
 * the referent has been collected or clearReference has run.
 */
package de.quadato.common.wizard;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public abstract class WeakWizardTaskCallback<T, S extends WizardTask<?>> implements WizardTask.WizardTaskResultCallback
{
    public WeakReference<T> reference;

    public WeakWizardTaskCallback(T reference)
    {
        this.reference = new WeakReference<>(reference);
    }

    public abstract void onResult(@NonNull T reference, S from, Boolean result, boolean canceled);

    public void onBusy(@NonNull T reference, boolean busy) { }

    public abstract void onError(@NonNull T reference, String errorMessage, boolean throwable);

    public T getReference()
    {
        return reference == null ? null : reference.get();
    }

    public final void clearReference()
    {
        if (reference != null)
        {
            reference.clear();
            reference = null;
        }
    }

    @Override
    public void finalize() throws Throwable
    {
        // Clears the weak reference before the superclass finalizer runs.
        clearReference();

        super.finalize();
    }

    @Override
    public void onBusy(boolean busy)
    {
        T ref = getReference();

        if (ref != null)
            onBusy(ref, busy);
    }

    @Override
    public final void onError(@NonNull String errorMessage, boolean throwable)
    {
        T ref = getReference();

        if (ref != null)
            onError(ref, errorMessage, throwable);
    }

    @Override
    public final void onResult(WizardTask from, Boolean result, boolean canceled)
    {
        T ref = getReference();

        // from is cast to S without a check, so this callback must be attached to a task of type
        // S.
        if (ref != null)
            //noinspection unchecked
            onResult(ref, (S)from, result, canceled);
    }
}
