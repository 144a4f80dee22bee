/*
 * Routes yes/no dialog cancel and confirm events to abstract overloads that also take the held
 * reference, which may be null. Neither path disposes the listener.
 */
package de.quadato.common.dialogs.weak;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.dialogs.SimpleYesNoDialogView;
import de.quadato.common.types.DisposableCallback;

public abstract class WeakSimpleYesNoDialogFinishedListener<T> extends DisposableCallback<T>
        implements SimpleYesNoDialogView.OnDialogFinishedListener {

    @Override
    public void cancel(@NonNull SimpleYesNoDialogView dialog) {
        cancel(dialog, getReference());
    }
    public abstract void cancel(@NonNull SimpleYesNoDialogView dialog, @Nullable T context);

    /**
     * Final, so subclasses implement the two-argument confirm; cancel is not final and can be
     * overridden directly.
     */
    @Override
    public final void confirm(@NonNull SimpleYesNoDialogView dialog) {
        confirm(dialog, getReference());
    }
    public abstract void confirm(@NonNull SimpleYesNoDialogView dialog, @Nullable T context);

    public WeakSimpleYesNoDialogFinishedListener(@Nullable T context) {
        super(context);
    }
}
