/*
 * Contract for producing per-camera feature handlers from a CamView. Two test-task getters each
 * take a callback typed to their own result interface: FeatureTestResult for general features,
 * PresetPointsTestResult for preset points and tours. The other getters return listeners for
 * infrared, lighting, motion and notification overrides, preset points and PTZ. Every getter is
 * marked nullable.
 */
package de.quadato.common.types.camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.threading.ICancelable;
import de.quadato.common.types.InfraredMode;
import de.quadato.common.types.PresetPointsListener;
import de.quadato.common.types.camera.features.InfraredListener;
import de.quadato.common.types.camera.features.LightingListener;
import de.quadato.common.types.camera.features.OverrideMotionListener;
import de.quadato.common.types.camera.features.OverrideNotificationListener;
import de.quadato.common.types.camera.features.PTZListener;
import de.quadato.common.types.presetpoint.PresetPointList;
import de.quadato.common.types.tour.TourList;

public interface FeaturesFactory
{

	// region public interfaces

	interface FeatureTestResult
	{

		boolean canOverrideMotion();

		boolean canOverrideNotification();

		/**
		 * The audio collection itself is nullable, separate from the hasAudioFiles flag.
		 */
		@Nullable
		ReadOnlyCollection<? extends CamView.AudioFile> getAudioFiles();

		@NonNull
		InfraredMode getInfraredMode();

		int getPtzCapabilities();

		boolean hasAudioFiles();

		boolean hasInfrared();

		boolean hasLighting();

		boolean isOverrideMotionEnabled();

		boolean isOverrideNotificationEnabled();

	}

	interface PresetPointsTestResult
	{

		/**
		 * Tour state is boxed and nullable, unlike the offsets, which are plain ints.
		 */
		@Nullable
		Boolean getIsTourStarted();

		@Nullable
		PresetPointList<? extends CamView.PresetPoint> getPresetPointList();

		int getPresetPointOffset();

		@Nullable
		Integer getStartedTourIndex();

		int getTourOffset();

		@Nullable
		TourList<? extends CamView.Tour> getTours();

		boolean hasPresetPoints();

		boolean hasTour();

	}

	/**
	 * Cancelable through ICancelable; the test itself is started with runTest.
	 */
	interface TestTask extends ICancelable
	{

		void runTest();

	}

	// endregion

	// region public methods

	@Nullable
	TestTask getFeatureTestTask(CamView camView, de.quadato.common.threading.Runnable<FeatureTestResult> callback);

	@Nullable
	InfraredListener getInfraredListener(CamView camView, InfraredMode mode);

	@Nullable
	LightingListener getLightingListener(CamView camView);

	@Nullable
	OverrideMotionListener getOverrideMotionListener(CamView camView, boolean value);

	@Nullable
	OverrideNotificationListener getOverrideNotificationListener(CamView camView, boolean value);

	/**
	 * Takes original preset points, tours, offsets and tour state that match, field for field,
	 * what a PresetPointsTestResult reports.
	 */
	@Nullable
	PresetPointsListener getPresetPointsListener(CamView camView, PresetPointList<? extends CamView.PresetPoint> originalValues,
			TourList<? extends CamView.Tour> originalTourValues, int originalPresetPointOffset, int originalTourOffset, Boolean originalIsTourStarted,
			Integer originalStartedTourIndex);

	@Nullable
	TestTask getPresetPointsTestTask(CamView camView, de.quadato.common.threading.Runnable<PresetPointsTestResult> callback);

	@Nullable
	PTZListener getPtzListener(CamView camView);

	// endregion
}
