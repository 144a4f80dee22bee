/*
 * Holds its target only through a WeakReference and forwards a finished dialog to an abstract
 * callback with that target. The call is skipped once the target has been collected or the
 * listener disposed. Every finished event ends in dispose, so later events reach nothing.
 */
package de.quadato.common.dialogs.weak;

import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.dialogs.OnDialogFinishedListener;
import de.quadato.common.types.DisposableClass;

import java.lang.ref.WeakReference;

public abstract class WeakOnDialogFinishedListener<T> extends DisposableClass implements OnDialogFinishedListener {
    @Nullable
    public WeakReference<T> reference;

    public WeakOnDialogFinishedListener(@NonNull T reference) {
        this.reference = new WeakReference<>(reference);
    }

    @Override
    public void dispose() {
        // Reads the field once into a local, so the null check and the clear act on the same
        // object.
        WeakReference<T> reference = this.reference;
        if (reference != null) {
            reference.clear();
            this.reference = null;
        }
        super.dispose();
    }

    @Override
    public void onDialogFinished(@NonNull Dialog dialog, boolean success, @Nullable Object result){
        WeakReference<T> reference = this.reference;
        if (reference != null) {
            T ref = reference.get();
            if (ref != null) {
                onDialogFinished(ref, dialog, success, result);
            }
        }
        // Runs even when the callback was skipped because the target was gone.
        dispose();
    }
    public abstract  void onDialogFinished(@NonNull T targetView, @NonNull Dialog dialog, boolean success, @Nullable Object result);
}
