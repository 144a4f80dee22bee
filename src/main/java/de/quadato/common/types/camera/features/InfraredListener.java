/*
 * Base for infrared control of a camera view. It holds the view only through a WeakReference, so
 * the listener does not keep the view alive, and subclasses supply the get and set mode logic. The
 * nested callback turns a UnifiedResponse callback into an InfraredResultCallback for subclasses
 * to complete.
 */
package de.quadato.common.types.camera.features;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.InfraredMode;
import de.quadato.common.types.camera.CamView;

import java.lang.ref.WeakReference;

/**
 * Base infrared listener holding a weak reference to its camera view.
 */
public abstract class InfraredListener extends DisposableClass implements CamView.Infrared {
	public WeakReference<CamView> videoViewRef;

	public InfraredListener(CamView videoView) {
		setVideoView(videoView);
	}

	/**
	 * Declared final, so the call from the constructor cannot reach a subclass override; the old
	 * reference is cleared first, and passing null leaves no reference at all.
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
		// Drops the view reference before the base disposal, after which getVideoView returns
		// null.
		if (videoViewRef != null) {
			videoViewRef.clear();
			videoViewRef = null;
		}

		super.dispose();
	}

	@Override
	@NonNull
	public abstract InfraredMode getInfraredMode();

	@Override
	public abstract void setInfraredMode(@NonNull InfraredMode value, @Nullable InfraredResultCallback callback);

	/**
	 * @return CamView instance
	 */
	@Nullable
	public final CamView getVideoView() {
		// Returns null both when no view was set and when the view has already been collected.
		return videoViewRef != null ? videoViewRef.get() : null;
	}

	/**
	 * The base listener that returns results using result callback
	 *
	 * @param <T> class of the parent infrared manager
	 */
	public abstract static class ResultCallbackInvokerCallback<T extends InfraredListener> implements AsyncUnifiedResponseCallback {

		public final T parent;
		public final InfraredResultCallback callback;

		public ResultCallbackInvokerCallback(T parent, InfraredResultCallback callback) {
			this.parent = parent;
			this.callback = callback;
		}

		@Override
		public abstract void onResponse(@NonNull UnifiedResponse response);

		public final void dispatchResultCallback(boolean success) {
			// Reads the callback into a local and skips it when null, so a request made without a
			// callback still completes quietly.
			InfraredResultCallback tmpCallback = callback;
			if (tmpCallback != null) {
				tmpCallback.onResult(success);
			}
		}

		public final InfraredResultCallback getCallback() {
			return callback;
		}
	}
}
