/*
 * Base for overriding a camera's motion notifications, mirroring the motion detection listener.
 * Subclasses supply the getter and the asynchronous setter, and the nested invoker maps a
 * UnifiedResponse to a boolean for the caller's result callback. The view is held only through a
 * weak reference, which dispose clears before the base disposal runs.
 */
package de.quadato.common.types.camera.features;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.camera.CamView;

import java.lang.ref.WeakReference;

public abstract class OverrideNotificationListener extends DisposableClass implements CamView.OverrideMotionNotification {
    /**
     * Empty before a view is set and after dispose. get() also yields null once the view has been
     * garbage collected, so callers must check getVideoView.
     */
    public WeakReference<CamView> videoRef;

    public OverrideNotificationListener(@NonNull CamView view) {
        setVideoView(view);
    }

    /**
     * onResponse is left to subclasses. They can pass the outcome to dispatchResultCallback, and
     * the parent field lets them reach the listener that sent the request.
     */
    public abstract static class ResultCallbackInvokerCallback<T extends OverrideNotificationListener> implements AsyncUnifiedResponseCallback {
        public final OverrideMotionNotificationResultCallback callback;
        public final T parent;
        public ResultCallbackInvokerCallback(@NonNull T parent, OverrideMotionNotificationResultCallback callback) {
            this.parent = parent;
            this.callback = callback;
        }

        @Override
        public abstract void onResponse(@NonNull UnifiedResponse response);

        /**
         * Tolerates a null callback, which setMotionNotificationEnabled permits, by simply not
         * reporting.
         */
        public final void dispatchResultCallback(boolean success) {
            if(this.callback != null) {
                callback.onResult(success);
            }
        }
    }

    @Override
    public abstract boolean getMotionNotificationEnabled();

    @Override
    public abstract void setMotionNotificationEnabled(boolean state, @Nullable OverrideMotionNotificationResultCallback callback);

    @Override
    public void dispose() {
        if (videoRef != null) {
            videoRef.clear();
            videoRef = null;
        }
        super.dispose();
    }

    /**
     * Drops the old reference before storing the new one, and null leaves no view attached.
     */
    public final void setVideoView(@Nullable CamView camView) {
        if (videoRef != null) {
            videoRef.clear();
            videoRef = null;
        }
        if (camView != null) {
            videoRef = new WeakReference<>(camView);
        }
    }

    public final CamView getVideoView() {
        return (videoRef != null ? videoRef.get() : null);
    }
}
