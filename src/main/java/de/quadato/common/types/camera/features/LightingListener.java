/*
 * Base for camera light control, keeping its view only weakly so a disposed or discarded view can
 * be collected. Subclasses decide how the light is read and switched. The nested callback bridges
 * UnifiedResponse replies to a LightingResultCallback.
 */
package de.quadato.common.types.camera.features;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.camera.CamView;

import java.lang.ref.WeakReference;

/**
 * Base lighting listener holding a weak reference to its camera view.
 */
public abstract class LightingListener extends DisposableClass implements CamView.Lighting {
	public WeakReference<CamView> videoViewRef;

	public LightingListener(CamView videoView) {
		setVideoView(videoView);
	}

	/**
	 * Final so the constructor's call stays in this class; any earlier reference is cleared, and a
	 * null view leaves the listener without one.
	 */
	public final void setVideoView(CamView videoView) {
		if (videoViewRef != null) {
			videoViewRef.clear();
			videoViewRef = null;
		}

		if (videoView != null) {
			videoViewRef = new WeakReference<>(videoView);
		}
	}

	@Override
	public void dispose() {
		// Clearing here means getVideoView yields null from now on, even if the view is still
		// alive elsewhere.
		if (videoViewRef != null) {
			videoViewRef.clear();
			videoViewRef = null;
		}

		super.dispose();
	}

	@Override
	public abstract boolean getLightEnabled();

	@Override
	public abstract void setLightEnabled(boolean value, @Nullable LightingResultCallback callback);

	/**
	 * @return CamView instance
	 */
	@Nullable
	public final CamView getVideoView() {
		// Null means either no view was given or the weakly held view is gone.
		return videoViewRef != null ? videoViewRef.get() : null;
	}

	/**
	 * The base listener that returns results using result callback
	 *
	 * @param <T> - class of the parent lighting listener
	 */
	public abstract static class ResultCallbackInvokerCallback<T extends LightingListener> implements AsyncUnifiedResponseCallback {

		public final T parent;
		public final LightingResultCallback callback;

		public ResultCallbackInvokerCallback(T parent, LightingResultCallback callback) {
			this.parent = parent;
			this.callback = callback;
		}

		@Override
		public abstract void onResponse(@NonNull UnifiedResponse response);

		public final void dispatchResultCallback(boolean success) {
			// A null callback is allowed; the result is then simply dropped.
			LightingResultCallback tmpCallback = callback;
			if (tmpCallback != null) {
				tmpCallback.onResult(success);
			}
		}
	}
}
