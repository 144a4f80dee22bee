/*
 * Base for objects that answer a camera view's preset point, tour and fake-tour requests.
 * Subclasses supply the preset and tour operations. This class holds the view only through a weak
 * reference, so the view can still be garbage-collected. Fake tours are off by default:
 * hasFakeTour and isFakeTourStarted return false, and starting or stopping one does nothing.
 * dispose drops the reference before calling the parent's dispose.
 */
package de.quadato.common.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.presetpoint.PresetPointList;
import de.quadato.common.types.tour.TourList;

import java.lang.ref.WeakReference;

public abstract class PresetPointsListener extends DisposableClass implements CamView.PresetPoints, CamView.Tours,
		CamView.PresetPoints.FakeTour {
	public WeakReference<CamView> videoViewRef;

	public PresetPointsListener(CamView videoView) {
		this.setVideoView(videoView);
	}

	@Override
	@Nullable
	public abstract PresetPointList<? extends CamView.PresetPoint> getAvailablePresetPoints();

	@Override
	@Nullable
	public abstract PresetPointList<? extends CamView.PresetPoint> getPresetPoints();

	@Override
	public abstract void gotoPresetPoint(CamView.PresetPoint point);

	@Override
	public abstract void addPresetPoint(CamView.PresetPoint point);

	@Override
	public abstract void removePresetPoint(CamView.PresetPoint point);

	@Override
	@Nullable
	public abstract TourList<? extends CamView.Tour> getAvailableTours();

	@Override
	@Nullable
	public abstract TourList<? extends CamView.Tour> getTours();

	@Override
	public abstract void setTours(TourList<? extends CamView.Tour> tours);

	@Override
	public boolean hasFakeTour() {
		return false;
	}

	@Override
	public void startFakeTour() {
	}

	@Override
	public abstract Integer getPatrollingTour();

	@Override
	public abstract void startTour(@NonNull CamView.Tour tour);

	@Override
	public abstract void stopTour();

	@Override
	public void stopFakeTour() {
	}

	@Override
	public boolean isFakeTourStarted() {
		return false;
	}

	/**
	 * Returns null when no view was set, after dispose, or once the view has been
	 * garbage-collected.
	 */
	public final CamView getVideoView() {
		WeakReference<CamView> camViewWeakReference = this.videoViewRef;
		return camViewWeakReference != null ? camViewWeakReference.get() : null;
	}

	public final void setVideoView(CamView videoView) {
		// Clears any previous reference first, so passing null leaves no view held.
		if(this.videoViewRef != null) {
			this.videoViewRef.clear();
			this.videoViewRef = null;
		}

		if(videoView != null) {
			this.videoViewRef = new WeakReference<>(videoView);
		}
	}

	@Override
	public void dispose() {
		if(this.videoViewRef != null) {
			this.videoViewRef.clear();
			this.videoViewRef = null;
		}
		super.dispose();
	}
}
