/*
 * Mutable Capabilities that are filled in through setters. The range setters take their two bounds
 * in either order and sort them with Math.min and Math.max; the other setters store values
 * unchecked.
 */
package de.quadato.common.types.profile;

public final class DeviceCapabilities extends Capabilities
{
	public DeviceCapabilities()
	{
		//intentionally empty...
	}

	public void setPanSpeedMinMax(final int min, final int max)
	{
		// Example: (10, 3) stores min 3 and max 10.
		this.panSpeedMin = Math.min(min, max);
		this.panSpeedMax = Math.max(min, max);
	}

	public void setPresetPointMinMax(final int min, final int max)
	{
		this.presetPointOffset = Math.min(min, max);
		// The count is the span between the bounds, not an inclusive count. Example: (1, 255)
		// gives offset 1 and 254 points, and (5, 2) gives offset 2 and 3 points.
		this.numPresetPoints = Math.max(min, max) - this.presetPointOffset;
	}

	public void setPtz(final boolean pan, final boolean tilt, final boolean zoom)
	{
		// PTZ is reported as supported if any one of the three axes is.
		this.canPtz = pan || tilt || zoom;
		this.pan = pan;
		this.tilt = tilt;
		this.zoom = zoom;
	}

	public void setTileSpeedMinMax(final int min, final int max)
	{
		this.tileSpeedMin = Math.min(min, max);
		this.tileSpeedMax = Math.max(min, max);
	}

	public void setTourMinMax(final int min, final int max)
	{
		this.tourOffset = Math.min(min, max);
		// Unlike preset points, numTours keeps the upper bound itself. Example: (1, 8) gives
		// offset 1 and numTours 8.
		this.numTours = Math.max(min, max);
	}

	public void setCanPresetPoints(boolean canPresetPoints) {
		this.canPresetPoints = canPresetPoints;
	}

	public void setCanSearchRecordings(boolean canSearchRecordings) {
		this.canSearchRecordings = canSearchRecordings;
	}

	public void setCanSmartMotionDetection(boolean canSmartMotionDetection) {
		this.canSmartMotionDetection = canSmartMotionDetection;
	}

	public void setCanTour(boolean canTour) {
		this.canTour = canTour;
	}

	public void setCanTourSpeed(boolean canTourSpeed) {
		this.canTourSpeed = canTourSpeed;
	}

	public void setExtraStreams(int extraStreams) {
		this.extraStreams = extraStreams;
	}

	public void setHasFlash(int hasFlash) {
		this.hasFlash = hasFlash;
	}

	public void setInstalledHDDs(int installedHDDs) {
		this.installedHDDs = installedHDDs;
	}

	public void setNumAlarmInChannels(int numAlarmInChannels) {
		this.numAlarmInChannels = numAlarmInChannels;
	}

	public void setNumAlarmOutChannels(int numAlarmOutChannels) {
		this.numAlarmOutChannels = numAlarmOutChannels;
	}

	public void setNumChannels(int numChannels) {
		this.numChannels = numChannels;
	}

	public void setPlaybackSpeedControl(int playbackSpeedControl) {
		this.playbackSpeedControl = playbackSpeedControl;
	}

	public void setSchedule(int schedule) {
		this.schedule = schedule;
	}

	public void setTimeOffset(int timeOffset) {
		this.timeOffset = timeOffset;
	}

	public void setVideoMatrix(int videoMatrix) {
		this.videoMatrix = videoMatrix;
	}
}
