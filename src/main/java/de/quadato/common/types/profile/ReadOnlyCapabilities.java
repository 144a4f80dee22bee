/*
 * Builds a capabilities object by copying each capability value from an existing Capabilities
 * instance in its constructor. The copy is a separate instance, so reassigning a field on the
 * source later does not change it. Only this package can create it.
 */
package de.quadato.common.types.profile;

final class ReadOnlyCapabilities extends Capabilities {
    public ReadOnlyCapabilities(final Capabilities capabilities) {
        hash = capabilities.hash;
        numChannels = capabilities.numChannels;
        playbackSpeedControl = capabilities.playbackSpeedControl;
        schedule = capabilities.schedule;
        extraStreams = capabilities.extraStreams;
        installedHDDs = capabilities.installedHDDs;
        hasFlash = capabilities.hasFlash;
        numAlarmOutChannels = capabilities.numAlarmOutChannels;
        numAlarmInChannels = capabilities.numAlarmInChannels;
        videoMatrix = capabilities.videoMatrix;
        timeOffset = capabilities.timeOffset;
        canPtz = capabilities.canPtz;
        pan = capabilities.pan;
        tilt = capabilities.tilt;
        zoom = capabilities.zoom;
        numPresetPoints = capabilities.numPresetPoints;
        presetPointOffset = capabilities.presetPointOffset;
        numTours = capabilities.numTours;
        tourOffset = capabilities.tourOffset;
        canTourSpeed = capabilities.canTourSpeed;
        canTour = capabilities.canTour;
        canPresetPoints = capabilities.canPresetPoints;
        panSpeedMin = capabilities.panSpeedMin;
        panSpeedMax = capabilities.panSpeedMax;
        tileSpeedMin = capabilities.tileSpeedMin;
        tileSpeedMax = capabilities.tileSpeedMax;
        // The last two values are read through getters rather than direct field access, so
        // whatever those getters return is what gets stored here.
        canSearchRecordings = capabilities.getCanSearchRecordings();
        canSmartMotionDetection = capabilities.getCanSmartMotionDetection();
    }
}
