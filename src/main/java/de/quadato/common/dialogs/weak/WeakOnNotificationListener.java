/*
 * Forwards tour dialog notifications to an abstract callback with the held reference and skips the
 * call when getReference returns null. This method never calls dispose, so the listener keeps
 * forwarding later notifications.
 */
package de.quadato.common.dialogs.weak;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.dialogs.TourDialog;
import de.quadato.common.types.DisposableCallback;

public abstract class WeakOnNotificationListener<T> extends DisposableCallback<T>
        implements TourDialog.NotificationListener {
    @Override
    public void onNotification(@NonNull TourDialog dialog, boolean success, @Nullable Object result){
        T reference = getReference();
        if (reference != null) {
            onNotification(reference, dialog, success, result);
        }
    }
    public WeakOnNotificationListener(@Nullable T reference) {
        super(reference);
    }


    abstract public void onNotification(@NonNull  T targetView, @NonNull TourDialog dialog, boolean success, @Nullable Object result);
}
