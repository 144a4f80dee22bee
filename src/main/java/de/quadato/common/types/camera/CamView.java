package de.quadato.common.types.camera;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.types.EqualityComparator;
import de.quadato.common.types.ImageQuality;
import de.quadato.common.types.InfraredMode;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.camera.features.PTZListener;
import de.quadato.common.types.presetpoint.PresetPointList;
import de.quadato.common.types.tour.TourList;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@Keep
public interface CamView {
    /**
     * returns if multiple channels are supported
     */
    boolean isMultiChannel();

    //region Properties

    /**
     * returns if it is multiple streams supported
     */
    boolean hasMultipleStreams();

    /**
     * returns if the CamView uses the surfaceView
     */
    boolean isAttached();

    /**
     * returns if the CamView is playing.
     */
    boolean isPlaying();

    /**
     * returns if audio is supported.
     */
    boolean hasAudio();

    /**
     * returns if audio playback is supported.
     */
    boolean hasAudioPlayback();

    /**
     * returns if quality is supported.
     */
    boolean hasQuality();

    /**
     * returns if queued buffering is supported.
     */
    boolean isBuffering();

    /**
     * returns if overlays are supported.
     */
    boolean hasOverlay();

    /**
     * returns if internally set aspect ratio is obeyed.
     */
    boolean canKeepAspectRatio();

    //endregion

    //region Capabilities

    /**
     * returns if tours are supported.
     */
    boolean canPTZTour();

    /**
     * returns if pan, tilt and zoom is supported.
     */
    boolean canPTZ();

    /**
     * returns if recording is supported.
     */
    boolean canRecord();

    /**
     * returns if recording for 15 seconds is supported.
     */
    boolean canRecord15();

    /**
     * returns if two way audio is supported.
     */
    boolean canTalk();

    /**
     * returns if a screenshot can be captured.
     */
    boolean canTakeScreenshot();

    /**
     * returns if infra red illuminator is supported.
     */
    boolean hasInfrared();

    /**
     * returns if white light is supported.
     */
    boolean hasLighting();

    /**
     * returns if motion detection is supported.
     */
    boolean canDetectMotion();

    /**
     * returns if motion notifications can be overrided.
     */
    boolean canOverrideMotionNotification();

    /**
     * returns if motion detection can be overrided.
     */
    boolean canOverrideMotionDetection();

    /**
     * returns if a siren can be played.
     */
    boolean hasSiren();

    /**
     * returns if scaling and translation of videostream is supported (see canvas transformation).
     */
    boolean isScalable();

    /**
     * returns if preset-points can be managed.
     */
    boolean hasPresetPoints();

    //endregion

    /**
     * set the listener for camera connection events (connected, connection-error, ...)
     *
     * @param listener the CamEventListener or null
     */
    void setCamEventListener(CamEventListener listener);

    /**
     * set a callback, to get notified on configuration change
     *
     * @param listener the listener or null
     */
    void setConfigChangedListener(ConfigChangedListener listener);

    /**
     * sets a onTouch listener to the component
     */
    void setOnTouchListener(View.OnTouchListener listener);

    /**
     * Counterpart of onDetach.
     */
    void onAttach();

    /**
     * start processing the video stream
     */
    void start();

    /**
     * stop processing the video stream for the camera
     */
    void stop();

    /**
     * Release all state that's associated with this CamView.  This will remove all listeners and should only
     * be called when destroying a CamView.  The CamView should not be used after calling this.
     */
    void clear();

    /**
     * Counterpart of onAttach. clear, not onDetach, is the documented final release of listeners
     * and state.
     */
    void onDetach();

    /* runnable */
    void postSafe(final Runnable r);

    /* runnable */
    void postSafeDelayed(final Runnable r, final int timeout);


    /**
     * extended PresetPoint, with name
     */
    @Keep
    interface NamedPresetPoint extends PresetPoint {

        /**
         * Declared non-null for preset points, unlike NamedTour.getName, which carries no nullness
         * annotation.
         */
        @NonNull
        public String getName();

        public void setName(String name);
    }

    /**
     * extended Tour, with name
     */
    @Keep
    interface NamedTour extends Tour {

        public String getName();

        public void setName(String name);
    }

    /**
     * item of {@link Overlay}'s {@link Overlay#getItems()}
     */
    @Keep
    interface OverlayItem {
        /**
         * index of this item
         */
        int getId();
    }

    /**
     * overlay item with a rectangle
     */
    @Keep
    interface OverlayRect extends OverlayItem {
        RectF getRect();
    }

    /**
     * interface for overlays on the video stream
     */
    @Keep
    interface Overlay {

        boolean isOverlayVisible();

        void setOverlayVisible(boolean visible);

        ReadOnlyCollection<OverlayItem> getItems();
    }

    /**
     * represents an audiofile on a PlaybackAudio capable camera
     */
    @Keep
    interface AudioFile extends EqualityComparator {

        @NonNull
        String getName();

        /**
         * This is a two-argument comparison, not Object.equals(Object). When both arguments are
         * typed as AudioFile, Java picks this overload over equals(Object, Object).
         */
        boolean equals(AudioFile file1, AudioFile file2);

        /**
         * Redeclared from EqualityComparator, so the generic form stays part of this contract and
         * must accept any pair of objects, not only AudioFiles.
         */
        @Override
        boolean equals(Object obj1, Object obj2);
    }

    /**
     * interface for audio playback
     *
     * @param <T> the implementation of {@link AudioFile}
     */
    @Keep
    interface AudioPlayback<T extends AudioFile> {

        /**
         * returns a list of available audio-files or {@code null}
         */
        @Nullable
        ReadOnlyCollection<T> getAudioFiles();

        /**
         * playback the given {@code audioFile}
         */
        boolean startAudioFile(AudioFile audioFile);

        /**
         * stops a running playback
         */
        boolean stopAudioFile();
    }


    /**
     * interface for the camera events
     */
    @Keep
    interface Events {

        /**
         * returns if scene change detection is supported.
         */
        boolean hasSceneChange();

        /**
         * returns if virtual fence is supported.
         */
        boolean hasVirtualFence();

        /**
         * returns if video car is supported.
         */
        boolean hasVehicle();

        /**
         * returns if video blind is supported.
         */
        boolean hasVideoBlind();

        /**
         * returns if video loss is supported.
         */
        boolean hasLoss();

        /**
         * returns if tamper is supported.
         */
        boolean hasTamper();

        /**
         * returns if human detection is supported.
         */
        boolean hasHuman();

        /**
         * returns if alarm is supported.
         */
        boolean hasAlarm();

        /**
         * returns if the alarm input is active.
         */
        boolean isAlarmInputClosed();

        /**
         * returns if motion is supported.
         */
        boolean hasMotion();

        /**
         * returns if sound is supported.
         */
        boolean hasSound();

        /**
         * returns if alarm-region is supported.
         */
        boolean hasAlarmRegion();

        /**
         * sets the listener for event state changes
         */
        void setEventListener(EventsListener listener);

        /**
         * Each callback carries the new state of one event kind. True means the condition is
         * currently active.
         */
        interface EventsListener {
            void onAlarmChanged(boolean active);

            void onAlarmInputChanged(boolean active);

            void onAlarmRegionChanged(boolean active);

            void onAudioChanged(boolean active);

            void onHumanChanged(boolean active);

            void onLossChanged(boolean active);

            void onMotionChanged(boolean active);

            void onSceneChangeChanged(boolean active);

            void onTamperChanged(boolean active);

            void onVehicleChanged(boolean active);

            void onVideoBlindChanged(boolean active);

            void onVirtualFenceChanged(boolean active);
        }
    }


    /**
     * interface for overriding the motion notification
     */
    @Keep
    interface OverrideMotionNotification {

        boolean getMotionNotificationEnabled();

        /**
         * The callback is optional. Implementations must not assume it is non-null and should
         * report success or failure through it when one is given.
         */
        void setMotionNotificationEnabled(boolean enabled, @Nullable OverrideMotionNotificationResultCallback callback);

        @Keep
        interface OverrideMotionNotificationResultCallback {
            void onResult(boolean success);
        }
    }

    /**
     * interface for overriding the motion detection
     */
    @Keep
    interface OverrideMotionDetection {

        boolean getMotionDetectionEnabled();

        /**
         * Same contract as setMotionNotificationEnabled: a null callback means the caller ignores
         * the outcome.
         */
        void setMotionDetectionEnabled(boolean enabled, @Nullable OverrideMotionDetectionResultCallback callback);

        @Keep
        interface OverrideMotionDetectionResultCallback {
            void onResult(boolean success);
        }
    }


    /**
     * projection between video pixels and view coordinates
     */
    @Keep
    interface Projection {

        /**
         * the width of the original, selected stream
         * (0 means, no stream was selected)
         */
        int getOriginalVideoWidth();

        /**
         * the height of the original, selected stream
         * (0 means, no stream was selected)
         */
        int getOriginalVideoHeight();

        /**
         * the width of the currently displayed stream
         * (0 means, no stream was selected)
         *
         * @see AspectRatio#setKeepAspect(boolean)
         */
        int getVideoWidth();

        /**
         * the height of the currently displayed stream
         * (0 means, no stream was selected)
         *
         * @see AspectRatio#setKeepAspect(boolean)
         */
        int getVideoHeight();


        /**
         * @param x x-location in "videoScreen" (unscaled) pixel
         * @param y y-location in "videoScreen" (unscaled) pixel
         * @return the PointF of the projectedPoint or null
         */
        @Nullable
        PointF project(@IntRange(from = 0) int x, @IntRange(from = 0) int y);

        /**
         * @param point the projected point
         * @return the Point in "videoScreen" (unscaled) pixel or null
         */
        @Nullable
        Point unproject(PointF point);
    }

    /**
     * interface for the playback of records
     */
    @Keep
    interface Playback {

        /**
         * Typed as Object, so callers cast to the record type they expect. The result is null when
         * the feature is not supported.
         */
        interface CurrentRecord {
            /**
             * Get the CamRecord for the current file position
             *
             * @return the CamRecord for current file position or null, if not supported
             */
            @Nullable
            Object getCurrentRecord();
        }


        /**
         * Registered through Playback.setEndedCallback.
         */
        interface EndedCallback {
            /**
             * will be called on playback ended
             */
            void onPlaybackEnded(boolean success);
        }

        /**
         * Both methods report success as a boolean, so callers can stop stepping once one returns
         * false.
         */
        interface SpeedControl {

            /**
             * Set the playback speed faster/higher
             *
             * @return true on success
             */
            boolean playFaster();

            /**
             * Set the playback speed slower/lower
             *
             * @return true on success
             */
            boolean playSlower();
        }

        /**
         * Can the playback-speed currently controlled e.g. should the UI adjust
         */
        boolean canControlSpeed();

        /**
         * sets the callback for the end of the playback
         */
        void setEndedCallback(EndedCallback endedCallback);

        /**
         * Get the absolute timestamp of the current play-position or null
         *
         * @return the absolute timestamp of the current play-position or null
         */
        @Nullable
        TimeSpan getTime();

        /**
         * Get the absolute timestamp of the end of the stream
         *
         * @return the absolute timestamp of the end of the stream
         */
        TimeSpan getDuration();

        /**
         * true, if the replay has ended
         */
        boolean hasEnded();

        /**
         * set pause without toggle
         */
        void pause();

        /**
         * set resume without toggle
         */
        void resume();

        /**
         * @return {@code true}, if the playback is paused
         */
        boolean isPaused();

        /**
         * seek to the given timestamp
         */
        void seek(TimeSpan time);

        /**
         * pauses the playback if running, or resumes it
         */
        void togglePause();
    }


    /**
     * interface for queued buffering (pre-event buffering)
     */
    @Keep
    interface Buffering {

        @Keep
        interface BufferingProgressCallback {
            void onProgressChanged(float progress);
        }

        void setBufferingProgressCallback(BufferingProgressCallback callback);
    }


    /**
     * returns the original width / height for the videostream before scaling
     */
    @Keep
    interface AspectRatio {
        /**
         * returns if the camStream adjusts to its children and keeps the aspect ratio by cropping
         *
         * @return true, if the camStream automatically crops its stream to keep aspect ratio, false if it stretches itself to have no visual cropping depending on its children
         */
        boolean getKeepAspect();

        /**
         * tell the camStream to adjust to its children and keep internal aspect ratio by cropping
         *
         * @param keepAspect true, if internal croping should be enabled, false, if internal cropping should be disabled so that the camStream will stretch itself to the aspect of its children to have no visual cropping
         */
        void setKeepAspect(boolean keepAspect);

        /**
         * returns the current aspect ratio of this camview, depending on if crop is enabled or not.
         */
        float getAspectRatio();
    }


    /**
     * another interface to switch between 2 video streams
     */
    @Keep
    interface MultipleStreams {

        /**
         * returns true, if sub-stream is selected
         *
         * @return true, if sub-stream is selected
         */
        boolean isSubStream();

        /**
         * tells the CamView to use the sub-stream
         *
         * @param subStream true to tell the cam to use the sub-stream
         */
        void setSubStream(boolean subStream);
    }


    /**
     * special interface to switch between cameras of an multi-camera
     */
    @Keep
    interface MultiChannel {

        /**
         * returns the current camera from a list of available cameras
         *
         * @return the camera index or null, if not supported
         */
        @IntRange(from = 1, to = 8)
        @Nullable
        Integer getCameraIndex();

        /**
         * set the factory to create a new camera profile
         */
        void setFeaturesFactory(@Nullable FeaturesFactory factory);

        /**
         * tells the cam, to not kill its stream (and don't continue it to prevent reconnect etc)
         * on false, the cam must resume its stream
         */
        void setKeepStreaming(boolean keep);

        /**
         * switches to another camera of the multi-camera
         *
         * @param camera1Based the camera index start with 1
         * @return true, if switched
         */
        boolean switchToChannel(@IntRange(from = 1, to = 8) int camera1Based);
    }

    /**
     * parameters of a siren (like volume, sampleNumber, ...)
     */
    @Keep
    interface SirenParameters {
    }

    /**
     * Start and stop both report their outcome through an optional SirenResultCallback, and
     * isSirenBelling gives the current state.
     */
    @Keep
    interface Siren {

        /**
         * getter for the siren-parameters (like volume, sampleNumber, ...)
         * can be null or empty, if the camera does not support it
         */
        @Nullable
        SirenParameters getSirenParameters();

        /**
         * @return boolean whether the siren should be beeing belled
         */
        boolean isSirenBelling();

        /**
         * Starts bell the siren.
         *
         * @param sirenParameter can be {@code null}
         */
        void startSiren(@Nullable SirenParameters sirenParameter, @Nullable SirenResultCallback callback);

        /**
         * stops the siren from beeping.
         */
        void stopSiren(@Nullable SirenResultCallback callback);

        /**
         * Callback to get the result of a {@link #stopSiren(SirenResultCallback)} or {@link #startSiren(SirenParameters, SirenResultCallback)} call
         */
        @Keep
        interface SirenResultCallback {
            void onResult(boolean success);
        }
    }

    /**
     * White-light control. setLightEnabled reports its outcome only through the optional callback.
     */
    @Keep
    interface Lighting {

        /**
         * get the current state of white light
         *
         * @return current state of WhiteLight
         */
        boolean getLightEnabled();

        /**
         * toggles the white light
         *
         * @param enabled on true on enable, false on disable
         * @param callback maybe null. Callback to confirm or cancel the process.
         */
        void setLightEnabled(boolean enabled, @Nullable LightingResultCallback callback);

        /**
         * Callback to get the result of a {@link #setLightEnabled(boolean, LightingResultCallback)} call
         */
        @Keep
        interface LightingResultCallback {
            void onResult(boolean success);

        }
    }


    /**
     * snapshot; grabs the VideoSurfaceView to a Bitmap
     */
    @Keep
    interface TakeScreenshot {

        /**
         * @return snaps a Bitmap or null
         */
        Bitmap getBitmap();
    }

    /**
     * interface for recording the camera as .mp4; MaxDuration of the record is RecordDuration (if RecordDuration > 0)
     */
    @Keep
    interface Recording {

        /**
         * tells, if recording is currently in progress
         *
         * @return true, if recording is currently in progress
         */
        boolean isRecording();

        /**
         * start recording the camera as .mp4
         */
        void startRecord();

        /**
         * stop recording the camera; will save the recorded videofile
         */
        void stopRecord();

        /**
         * get the filename of the last invokeRecord or null for no records
         *
         * @return the filename of the last recording or null
         */
        String getLastFilename();

    }

    /**
     * the interface for a CamView that supports two way talk
     */
    @Keep
    interface Speaking {

        /**
         * @return boolean the value of IsSpeaking property
         */
        boolean getIsSpeaking();

        /**
         * if not already speaking, start talking / start microphone
         */
        void startSpeech();

        /**
         * stops the talking / the microphone of the cam
         */
        void stopSpeech();

        /**
         * toggles the talking / the microphone of the cam
         *
         * @return the new speaking state
         */
        boolean toggleSpeech();

        /**
         * Optional add-on to Speaking for push-to-talk mode.
         */
        @Keep
        interface PPT {
            /**
             * set Push-To-Talk Mode (ppt)
             */
            void setPushToTalk(boolean ppt);
        }
    }

    /**
     * represents an speed
     * value is in degree per second
     */
    @Keep
    abstract class Speed {

        /**
         * Raw value whose unit depends on the camera (see the constructor). The field is public
         * and mutable, so getValue may differ from the constructor argument.
         */
        public int value;

        /**
         * Constructor for speed-vaues
         *
         * @param value the value (unit depends on the cam)
         */
        public Speed(int value) {
            this.value = value;
        }

        /**
         * returns a normalized list of this speed-values
         */
        public abstract List<Speed> getList();

        /**
         * returns a string for this speed-value (like "1 °/s" for the value 1)
         */
        @Override
        @NonNull
        public abstract String toString();

        /**
         * returns the raw value
         */
        public int getValue() {
            return value;
        }

        /**
         * Writes the same public field that getValue reads.
         */
        public void setValue(int value) {
            this.value = value;
        }
    }


    /**
     * interface for AutoTour capable cameras
     */
    @Keep
    interface Tour extends Iterable<TourPoint> {

        /**
         * Gets the index of the Tour.
         */
        int getIndex();

        /**
         * adds an point to the tour
         *
         * @param pointIndex the number of the point to add to the tour
         * @param speed      the speed of the next point in the tour
         * @param durationMs the duration in ms
         */
        void add(int pointIndex, int speed, int durationMs);

        /**
         * clears a tour
         */
        void clear();

        /**
         * Gets the default speed
         *
         * @return Speed
         */
        public Speed getDefaultSpeed();

        /**
         * Gets the default duration
         *
         * @return TimeSpan
         */
        public TimeSpan getDefaultDuration();

        /**
         * Gets the maximal number of tour-points
         *
         * @return number of maximal tour-points
         */
        int getMaxTourPoints();

        /**
         * Gets the minimum duration of a TourPoint
         *
         * @return TimeSpan
         */
        @NonNull
        public TimeSpan getDurationMin();

        /**
         * Gets the maximum duration of a TourPoint
         *
         * @return TimeSpan
         */
        @NonNull
        public TimeSpan getDurationMax();

        public boolean isEnabled();

        public void setEnabled(boolean enabled);

    }

    /**
     * a tourpoint of a tour
     */
    @Keep
    interface TourPoint {

        /**
         * gets the index of this tour-point
         */
        int getIndex();

        /**
         * Gets the speed
         *
         * @return Speed
         */
        public Speed getSpeed();

        /**
         * Gets the duration
         *
         * @return TimeSpan
         */
        @NonNull
        public TimeSpan getDuration();

    }

    /**
     * a preset point of the camera
     */
    @Keep
    interface PresetPoint {

        /**
         * gets the index of this preset-point
         */
        int getIndex();

        boolean isEditable();

        boolean isEmpty();

        boolean isEnabled();
    }

    /**
     * interface for retrieving a list of the available tours and start a tour
     */
    @Keep
    interface Tours {

        /**
         * the list of (could) running tours
         */
        @Nullable TourList<? extends Tour> getTours();

        /**
         * the list of available tours (for setView your tours)
         */
        @Nullable TourList<? extends Tour> getAvailableTours();

        /**
         * the updated list of running (patrolling) tours
         */
        @Nullable
        Integer getPatrollingTour();

        /**
         * used to set your tours
         */
        void setTours(TourList<? extends Tour> tourList);

        /**
         * starts the tour with the given {@code camTour}
         */
        void startTour(@NonNull Tour camTour);

        /**
         * stops the tour (without testing, if maybe no tour was running
         */
        void stopTour();
    }

    /**
     * interface for retrieving a list of the saved preset points and "goto" a preset point
     */
    @Keep
    interface PresetPoints {


        /**
         * the list of saved preset points
         */
        @Nullable PresetPointList<? extends PresetPoint> getPresetPoints();

        /**
         * the list of available preset points
         */
        @Nullable PresetPointList<? extends PresetPoint> getAvailablePresetPoints();

        /**
         * goto the preset-point
         */
        void gotoPresetPoint(PresetPoint presetPoint);

        /**
         * Removes a presetPoint from camera.
         */
        void removePresetPoint(PresetPoint presetPoint);

        /**
         * Adds a presetPoint to the camera.
         */
        void addPresetPoint(PresetPoint presetPoint);

        /**
         * hasFakeTour
         * <br> This is true in the case on AutoTour isn't supported but emulated from presetPoints.
         *
         * @return true, if tour is supported; false, if not
         */
        boolean hasFakeTour();

        /**
         * interface for emulated camera tours from preset points
         */
        interface FakeTour {

            /**
             * Gets fakeTourStarted
             *
             * @return true, if fake tour is started, false if not.
             */
            boolean isFakeTourStarted();


            /**
             * Only meaningful when PresetPoints.hasFakeTour returns true, that is, when the tour
             * is emulated from preset points instead of being run by the camera.
             */
            void startFakeTour();

            void stopFakeTour();
        }
    }


    /**
     * interface for dragging a video
     */
    @Keep
    interface Scalable {

        /**
         * Gets maxZoom
         *
         * @return maxZoom ist float
         */
        public float getMaxZoom();

        /**
         * Sets @see maxZoom
         *
         * @param maxZoom float
         */
        void setMaxZoom(float maxZoom);

        /**
         * Is VideoStream zoomed / scaled
         *
         * @return true if videoStream can be scrolled. (means scaleX > 1)
         */
        boolean isZoomed();

        /**
         * Permission switch set from outside the CamView through allowScale. It is distinct from
         * isScalable, which reports support.
         */
        @Keep
        interface Allow {
            /**
             * Used by StreamView to set this camView as scalable (zoom) or not
             */
            void allowScale(boolean allowed);

            /**
             * shall videoStream can be scaled?
             *
             * @return true, if videostream can be scaled (like zoomed), false if not.
             */
            boolean isScaleAllowed();
        }

        /**
         * setZoom takes factors from 1.0 upward, where 1.0 is the unzoomed state that resetZoom
         * restores. isZoomed is true only above 1.
         */
        @Keep
        interface Controllable {
            /**
             * resets the zoom to 1x
             */
            void resetZoom();

            /**
             * sets the zoom to value
             */
            void setZoom(@FloatRange(from = 1.0) float zoom);
        }

        /**
         * Dragging only matters while zoomed, since isZoomed is what marks the stream as
         * scrollable.
         */
        @Keep
        interface Translatable {
            /**
             * Enables the touch-"drag" function
             */
            void setMovementEnabled(boolean enabled);
        }
    }

    /**
     * interface for P/T/Z commands
     */
    @Keep
    public interface PTZ {

        /**
         * Gets the PTZ abilities
         *
         * @return e.g
         * PTZ.None, PTZ.Pan, PTZ.Tilt, PTZ.Zoom or all if connected.
         */
        @PtzCapability
        public int getPtzAbilities();

        /**
         * Single-capability shortcuts. Each one corresponds to one flag bit of getPtzAbilities.
         */
        boolean canPan();

        boolean canTilt();

        boolean canZoom();

        public PTZListener getPtzListener();

        /**
         * Capability values are distinct powers of two, so they combine with bitwise OR. Pan |
         * Tilt = 3 and all three = 7. Test a single ability with (abilities & Zoom) != 0.
         */
        @IntDef(value = {None, Pan, Tilt, Zoom})
        @Retention(RetentionPolicy.SOURCE)
        public @interface PtzCapability {
        }

        @PtzCapability
        int None = 0;

        @PtzCapability
        int Pan = 1;

        @PtzCapability
        int Tilt = 2;

        @PtzCapability
        int Zoom = 4;
    }

    /**
     * interface for capabilityChanged changes in the CamProfile
     */
    @Keep
    interface ConfigChangedListener {
        /**
         * sender is non-null, so one listener can serve several CamViews and tell them apart.
         */
        void onConfigChanged(@NonNull CamView sender);
    }

    /**
     * interface for connection / initialization events
     */
    @Keep
    interface CamEventListener {

        /**
         * cam connection has been successfully established and authenticated
         */
        void onCamConnectSuccess();

        /**
         * cam connection-attempt failed
         */
        void onCamConnectFailed();

        /**
         * cam connection has been lost for a while, used by cams that go onto high latency networks
         */
        void onCamConnectionLost();

        /**
         * cam connection has been failed cause of login failed.
         */
        void onCamLoginFailed();

        /**
         * started, but first image was no got received
         */
        void onCamRequestStart();

        /**
         * there are really images incoming
         */
        void onCamFirstPictureReceived();
    }

    /**
     * interface for error notification
     */
    @Keep
    interface CamErrorListener {
        /**
         * can be called by the cam-stream-view on error (like login fail)
         *
         * @param type    the error-type
         * @param message the error message
         */
        void onError(int type, Exception message);
    }


    /**
     * interface for quality
     */
    @Keep
    interface Quality {

        /**
         * returns the current quality or null, if unknown
         */
        ImageQuality getQuality();

        /**
         * sets the quality or ignore the request on unknown or unsupported quality-levels
         */
        boolean setQuality(ImageQuality quality);
    }

    /**
     * interface for retrieving and changing the infrared mode
     */
    @Keep
    interface Infrared {

        /**
         * @return the current InfraredMode
         */
        @NonNull
        InfraredMode getInfraredMode();

        /**
         * Sets @see InfraredMode
         */
        void setInfraredMode(InfraredMode mode, @Nullable InfraredResultCallback callback);

        /**
         * Callback to get the result of a {@link #setInfraredMode(InfraredMode, InfraredResultCallback)} call
         */
        @Keep
        interface InfraredResultCallback {
            /**
             * Same optional-callback pattern as the siren, lighting and motion results.
             */
            void onResult(boolean success);
        }
    }

    /**
     * interface to set internal audio parameter
     */
    @Keep
    interface Audio {
        /**
         * @return true when muted
         */
        boolean isMuted();

        /**
         * mutes the stream
         */
        void mute();

        /**
         * unmutes the stream
         */
        void unMute();

        /**
         * toggle mute state
         *
         * @return the new mute state
         */
        boolean toggleMute();

        /**
         * @return float volume from 0.0 to 1.0
         */
        float getVolume();

        /**
         * sets a new Volume for the stream
         */
        void setVolume(float volume);
    }

    /**
     * interface for recording a 15 seconds video
     */
    @Keep
    interface Recording15 {

        /**
         * Gets RecordDuration
         *
         * @return returns the time the stream will be recorded in seconds if MaxRecordDuration > 0, 0 if not
         */
        int getRecordDuration();

        /**
         * tells, if Recording / buffering is currently in progress
         *
         * @return true, if recording is currently in progress
         */
        boolean isRecording();

        /**
         * makes one record and save it to sd-card
         */
        void invokeRecord();
    }

    /**
     * interface for generic streams/camera initialization
     */
    @Keep
    interface Init {

        /**
         * config is untyped, and each implementation decides what object it expects. Credentials
         * arrive as plain strings.
         */
        void onInit(String host, int port, String username, String password, Object config);
    }

}
