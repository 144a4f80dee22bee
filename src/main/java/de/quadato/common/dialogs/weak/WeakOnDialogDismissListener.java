/*
 * Passes a dialog dismiss event to an abstract callback together with the held reference, which
 * may be null, and disposes the listener right after that call.
 */
package de.quadato.common.dialogs.weak;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableCallback;

public abstract class WeakOnDialogDismissListener<T> extends DisposableCallback<T>
        implements DialogInterface.OnDismissListener {
    public abstract void onDismiss(@Nullable  T reference, @NonNull DialogInterface dialog);

    public WeakOnDialogDismissListener(@Nullable  T reference) {
        super(reference);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        onDismiss(getReference(), dialog);
        // Disposal follows the subclass callback, so that callback still receives the reference.
        dispose();
    }
}
