/*
 * Base for overriding a camera's motion detection. Subclasses implement reading and setting the
 * state, and ResultCallbackInvokerCallback turns an asynchronous UnifiedResponse into a boolean
 * result for the caller. The view is held only weakly, so the listener does not keep it alive.
 */
package de.quadato.common.types.camera.features;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.camera.CamView;

import java.lang.ref.WeakReference;

public abstract class OverrideMotionListener extends DisposableClass implements CamView.OverrideMotionDetection {
    /**
     * Null when no view was set or after dispose. get() also returns null once the view has been
     * garbage collected.
     */
    public WeakReference<CamView> videoRef;

    public OverrideMotionListener(@NonNull CamView view) {
        setVideoView(view);
    }

    /**
     * Subclasses implement onResponse and can report the outcome through dispatchResultCallback.
     * The parent field keeps the issuing listener reachable from the reply.
     */
    public abstract static class ResultCallbackInvokerCallback<T extends OverrideMotionListener> implements AsyncUnifiedResponseCallback {
        public final OverrideMotionDetectionResultCallback callback;
        public final T parent;
        public ResultCallbackInvokerCallback(@NonNull T parent, OverrideMotionDetectionResultCallback callback) {
            this.parent = parent;
            this.callback = callback;
        }

        @Override
        public abstract void onResponse(@NonNull UnifiedResponse response);

        /**
         * The callback may be null, since setMotionDetectionEnabled accepts a null one, and the
         * result is then dropped.
         */
        public final void dispatchResultCallback(boolean success) {
            if(this.callback != null) {
                callback.onResult(success);
            }
        }
    }

    @Override
    public abstract boolean getMotionDetectionEnabled();

    @Override
    public abstract void setMotionDetectionEnabled(boolean state, @Nullable OverrideMotionDetectionResultCallback callback);

    @Override
    public void dispose() {
        if (videoRef != null) {
            videoRef.clear();
            videoRef = null;
        }
        super.dispose();
    }

    /**
     * Clears any previous reference first, so passing null detaches the view.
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
