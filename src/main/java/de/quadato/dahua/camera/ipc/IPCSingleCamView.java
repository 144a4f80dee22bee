/*
 * Wraps the base camera view so that PTZ, audio and speech are offered only when enabled at
 * construction, and passes most other calls straight to the superclass. Motion detection and
 * notification changes run on a background task through the two nested runnables, which report
 * their result through an optional callback. startMotionListener starts the per-camera event
 * listener and registers this view on the default EventBus. handleIpcMotionEvent then copies each
 * matching event's flags into the view's state until stopMotionListener unregisters the view and
 * stops the listener. start installs the IVS callback before the base playback starts.
 */
package de.quadato.dahua.camera.ipc;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.ImageQuality;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.camera.features.PTZListener;
import de.quadato.common.types.presetpoint.PresetPointList;
import de.quadato.common.types.tour.TourList;
import de.quadato.common.util.StringUtil;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.sdk.DahuaAudioFile;
import de.quadato.dahua.sdk.DahuaCamView;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.IPCEventListener;
import de.quadato.dahua.types.DahuaImageQuality;
import de.quadato.lupusec.PtzAbilityChecks;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Dahua CamView implementation with support for PTZ
 */
@Keep
final public class IPCSingleCamView extends DahuaCamView
    implements CamView.Scalable.Controllable, CamView.PTZ, CamView.Speaking, CamView.Speaking.PPT, CamView.PresetPoints,
        CamView.Tours, CamView.Events, CamView.OverrideMotionDetection, CamView.OverrideMotionNotification,
        CamView.Recording, CamView.Audio, CamView.Quality, CamView.Siren, CamView.Lighting,
        CamView.AudioPlayback<DahuaAudioFile>, CamView.Overlay
{
    private static final String TAG = IPCSingleCamView.class.getSimpleName();

    /**
     * Background task for setMotionNotificationEnabled: the view is handed to WeakRunnable in the
     * constructor and comes back as the argument of run, so the task reaches the view only through
     * that base class.
     */
    public static class MotionNotificationRunnable extends WeakRunnable<IPCSingleCamView> {
        public final boolean enabled;
        public final CamView.OverrideMotionNotification.OverrideMotionNotificationResultCallback resultCallback;

        public MotionNotificationRunnable(final IPCSingleCamView view, final boolean enabled,
                                          @SuppressWarnings("NullableProblems")
                                          final CamView.OverrideMotionNotification.OverrideMotionNotificationResultCallback resultCallback) {
            super(view);
            this.enabled = enabled;
            this.resultCallback = resultCallback;
        }

        @Override
        public void run(@NonNull final IPCSingleCamView view) {
            // Runs on whatever thread Async.Start uses, so the callback is also invoked there and
            // not on the caller's thread; a null callback just drops the result.
            final boolean result = view.setNotificationEnabled(enabled);
            if (resultCallback != null) {
                resultCallback.onResult(result);
            }
        }
    }

    /**
     * Same pattern as MotionNotificationRunnable, but for the detection switch, calling
     * setDetectionEnabled on the view.
     */
    public static class MotionDetectionRunnable extends WeakRunnable<IPCSingleCamView> {
        public final boolean enabled;
        public final CamView.OverrideMotionDetection.OverrideMotionDetectionResultCallback resultCallback;

        public MotionDetectionRunnable(final IPCSingleCamView view, final boolean enabled,
                                       @SuppressWarnings("NullableProblems")
                                       final CamView.OverrideMotionDetection.OverrideMotionDetectionResultCallback resultCallback) {
            super(view);
            this.enabled = enabled;
            this.resultCallback = resultCallback;
        }

        @Override
        public void run(@NonNull final IPCSingleCamView view) {
            final boolean result = view.setDetectionEnabled(enabled);
            if (resultCallback != null) {
                resultCallback.onResult(result);
            }
        }
    }

    /**
     * Capability flags fixed at construction; every gate below combines them with the base class's
     * own check using AND, so a flag can only narrow what the base reports, never widen it.
     */
    private final boolean ptzCapable;
    private final boolean audioCapable;
    private final boolean speechCapable;

    /**
     * Shortest form: PTZ, audio and speech all off, scaling left at the base default.
     */
    public IPCSingleCamView(@NonNull final Context context)
    {this(context, false, false);}

    public IPCSingleCamView(@NonNull final Context context, final boolean allowPTZ, final boolean allowAudio)
    {this(context, allowPTZ, allowAudio, false);}

    /**
     * Builds the view through the four-flag constructor first, then applies the scaling flag,
     * since allowScale needs the constructed base.
     */
    public IPCSingleCamView(@NonNull final Context context, final boolean allowPTZ, final boolean allowAudio,
                            final boolean allowSpeech,
                            final boolean allowScale) {
        this(context, allowPTZ, allowAudio, allowSpeech);
        allowScale(allowScale);
    }

    public IPCSingleCamView(@NonNull final Context context, final boolean allowPTZ, final boolean allowAudio,
                            final boolean allowSpeech) {
        // The base receives only the audio flag; the PTZ and speech flags are kept here and used
        // by the gating overrides.
        super(context, true, allowAudio);
        ptzCapable = allowPTZ;
        audioCapable = allowAudio;
        speechCapable = allowSpeech;
        // Sending speech starts off, so opening a talk channel transmits nothing until
        // setPushToTalk(true) is called.
        IPCSingleCamView.super.setSendSpeech(false);
    }

    @Override
    public void addPresetPoint(final CamView.PresetPoint preset) {
        // Null presets are dropped here instead of being passed to the base; gotoPresetPoint and
        // removePresetPoint do the same.
        if (preset != null)
            super.addPresetPoint(preset);
    }

    @Override
    public boolean canOverrideMotionDetection() { return super.canOverrideMotionDetection(); }

    @Override
    public boolean canOverrideMotionNotification() { return super.canOverrideMotionNotification(); }

    /**
     * Example: with ptzCapable false, canPTZ is false whatever the camera reports; with true, the
     * base result decides.
     */
    @Override
    public boolean canPTZ() { return ptzCapable && super.canPTZ(); }

    @Override
    public boolean canPTZTour() { return ptzCapable && super.canPTZTour(); }

    /**
     * Pan, tilt and zoom support is decided by PtzAbilityChecks, given this view, rather than by
     * the ptzCapable flag directly.
     */
    @Override
    public boolean canPan() {
        return (PtzAbilityChecks.isPanSupported(this));
    }

    @Override
    public boolean canTalk() { return speechCapable && super.canTalk(); }

    @Override
    public boolean canTilt() {
        return (PtzAbilityChecks.isTiltSupported(this));
    }

    @Override
    public boolean canZoom() {
        return (PtzAbilityChecks.isZoomSupported(this));
    }

    @Nullable
    @Override
    public ReadOnlyCollection<DahuaAudioFile> getAudioFiles() { return super.getAudioFiles(); }

    @Nullable
    @Override
    public PresetPointList<? extends CamView.PresetPoint> getAvailablePresetPoints() { return super.getAvailablePresetPoints(); }

    @Nullable
    @Override
    public TourList<? extends CamView.Tour> getAvailableTours() { return super.getAvailableTours(); }

    @Override
    public boolean getIsSpeaking() { return super.getIsSpeaking(); }

    @Override
    public ReadOnlyCollection<CamView.OverlayItem> getItems() { return super.getItems(); }

    @Override
    public String getLastFilename() {return super.getLastFilename();}

    @Override
    public boolean getLightEnabled() { return super.getLightEnabled(); }

    @Override
    public boolean getMotionDetectionEnabled() { return super.getDetectionEnabled(); }

    @Override
    public boolean getMotionNotificationEnabled() { return super.getNotificationEnabled(); }

    @Override
    public int getOriginalVideoHeight() {return super.getOriginalVideoHeight();}

    @Override
    public int getOriginalVideoWidth() {return super.getOriginalVideoWidth();}

    @Override
    @Nullable
    public Integer getPatrollingTour() { return super.getPatrollingTour(); }

    @Override
    @Nullable
    public PresetPointList<? extends CamView.PresetPoint> getPresetPoints() { return super.getPresetPoints(); }

    /**
     * Reports no PTZ abilities (0) when PTZ was not allowed, without asking the base.
     */
    @Override
    public int getPtzAbilities() {
        //noinspection ConstantConditions
        return ptzCapable ? super.getPtzAbilities() : 0;
    }

    @Override
    public PTZListener getPtzListener() {
        // Callers get null instead of a listener when PTZ was not allowed, so they must check for
        // null before use.
        return ptzCapable ? super.getPtzListener() : null;
    }

    @Override
    public ImageQuality getQuality() {
        return super.getImageQuality();
    }

    @Override
    @Nullable
    public CamView.SirenParameters getSirenParameters() { return null; }

    @Override
    @Nullable
    public TourList<? extends CamView.Tour> getTours() { return super.getTours(); }

    @Override
    public int getVideoHeight() {return super.getVideoHeight();}

    @Override
    public int getVideoWidth() {return super.getVideoWidth();}

    @Override
    public float getVolume() { return super.getVolume(); }

    @Override
    public void gotoPresetPoint(final CamView.PresetPoint preset) {
        if (preset != null)
            super.gotoPresetPoint(preset);
    }

    @Override
    public boolean hasAlarm() { return super.hasAlarm(); }

    @Override
    public boolean hasAlarmRegion() { return super.hasAlarmRegion(); }

    /**
     * Audio needs both the constructor flag and the base's own audio support.
     */
    @Override
    public boolean hasAudio() { return audioCapable && super.hasAudio(); }

    /**
     * This view never reports a fake tour.
     */
    @Override
    public boolean hasFakeTour() { return false; }

    @Override
    public boolean hasHuman() { return super.hasHuman(); }

    @Override
    public boolean hasLoss() { return super.hasLoss(); }

    @Override
    public boolean hasMotion() { return super.hasMotion(); }

    /**
     * Needs the PTZ flag, base PTZ support and base preset support, so presets are hidden on
     * cameras that cannot move.
     */
    @Override
    public boolean hasPresetPoints() { return ptzCapable && super.canPTZ() && super.hasPresetPoints(); }

    @Override
    public boolean hasSceneChange() { return super.hasSceneChange(); }

    @Override
    public boolean hasSound() { return super.hasSound(); }

    @Override
    public boolean hasTamper() { return super.hasTamper(); }

    @Override
    public boolean hasVehicle() { return super.hasVehicle(); }

    @Override
    public boolean hasVideoBlind() { return super.hasVideoBlind(); }

    @Override
    public boolean hasVirtualFence() { return super.hasVirtualFence(); }

    @Override
    public boolean isAlarmInputClosed() { return super.isAlarmInputClosed(); }

    @Override
    public boolean isMuted() { return super.isMuted(); }

    @Override
    public boolean isOverlayVisible() { return super.isOverlayVisible(); }

    @Override
    public boolean isRecording() {return super.isRecording();}

    @Override
    public boolean isSirenBelling() { return super.isSirenBelling(); }

    @Override
    public void mute() { super.mute(); }

    @Override
    public DahuaLogin onGetLogin() {
        // The login comes from the SDK's shared GetLogin(false) and is cast to DahuaLogin; a login
        // of any other type would throw ClassCastException here.
        return (DahuaLogin) DahuaSdk.GetLogin(false);
    }

    @Nullable
    @Override
    public PointF project(final int x, final int y) { return super.project(x, y); }

    @Override
    public void removePresetPoint(final CamView.PresetPoint preset) {
        if (preset != null)
            super.removePresetPoint(preset);
    }

    @Override
    public void resetZoom() { super.resetZoom(); }

    @Override
    public void setEventListener(final EventsListener listener) { super.setEventListener(listener); }

    @Override
    public void setLightEnabled(final boolean enabled, @Nullable final LightingResultCallback resultCallback) { super.setLightEnabled(enabled, resultCallback); }

    @Override
    public void setMotionDetectionEnabled(final boolean enabled, @Nullable final OverrideMotionDetectionResultCallback resultCallback) {
        // Returns at once; the switch and the callback happen later on the task started by
        // Async.Start.
        Async.Start(new MotionDetectionRunnable(this, enabled, resultCallback));}

    @Override
    public void setMotionNotificationEnabled(final boolean enabled, @Nullable final OverrideMotionNotificationResultCallback resultCallback) {
        Async.Start(new MotionNotificationRunnable(this, enabled, resultCallback));}

    @Override
    public void setOverlayVisible(final boolean visible) { super.setOverlayVisible(visible); }

    @Override
    public boolean setQuality(final ImageQuality imageQuality) {
        // The generic quality is converted by DahuaImageQuality.From before the base applies it;
        // the boolean comes from the base.
        return super.setImageQuality(DahuaImageQuality.From(imageQuality));
    }

    @Override
    public void setTours(final TourList<? extends CamView.Tour> tours) { super.setTourList(tours); }

    @Override
    public void setZoom(final float zoom) { super.setZoom(zoom); }

    @Override
    public void start() {
        // The IVS callback is set before super.start() so it is already installed when playback
        // begins.
        this.setIvsCallback(new IPC_IVSCallback(this));
        super.start();
    }

    @Override
    public boolean startAudioFile(final CamView.AudioFile file) {
        // Files of any other AudioFile type, and null (instanceof is false for null), return false
        // without reaching the base.
        if (file instanceof DahuaAudioFile)
            return super.startAudioFile((DahuaAudioFile) file);
        return false;
    }

    @Override
    public void startMotionListener() {
        // The listener is keyed by this view's uid and told whether audio is allowed; the
        // registration check keeps a second call from registering twice, which EventBus rejects
        // with an exception.
        IPCEventListener.StartListener(getLogin(), uid, audioCapable);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void startRecord() { super.startRecord(); }

    @Override
    public void startSiren(@Nullable final CamView.SirenParameters parameters, @Nullable final SirenResultCallback resultCallback) { super.startSiren(parameters, resultCallback); }

    @Override
    public void startSpeech() { super.startSpeech(); }

    /**
     * Only the tour's index reaches the base, so the tour must be non-null.
     */
    @Override
    public void startTour(@NonNull final CamView.Tour tour) { super.startTour(tour.getIndex()); }

    @Override
    public void stop() { super.stop(); }

    @Override
    public boolean stopAudioFile() { return super.stopAudioFile(); }

    @Override
    public void stopMotionListener() {
        // Unregistering first stops handleIpcMotionEvent from being called while the listener for
        // this uid is being stopped; the base cleanup runs last.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        IPCEventListener.StopListener(uid);
        super.stopMotionListener();
    }

    @Override
    public void stopRecord() {
        super.stopRecord();
    }

    @Override
    public void stopSiren(@Nullable final SirenResultCallback resultCallback) { super.stopSiren(resultCallback); }

    @Override
    public void stopSpeech() {super.stopSpeech();}

    @Override
    public void stopTour() {super.stopTour();}

    @Override
    public boolean toggleMute() { return super.toggleMute(); }

    @Override
    public boolean toggleSpeech() { return super.toggleSpeech(); }

    @Override
    public void unMute() { super.unMute(); }

    @Nullable
    @Override
    public Point unproject(final PointF point) { return super.unproject(point); }

    /**
     * Only acts when audio is allowed and a talk session is already running; otherwise the call is
     * ignored and sending stays unchanged.
     */
    @Override
    public void setPushToTalk(final boolean talking) { if (audioCapable && getIsSpeaking()) setSendSpeech(talking); }

    /**
     * POSTING mode runs this on the thread that posted the event, so the setters below run on that
     * thread too.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleIpcMotionEvent(@NonNull IPCEventListener.StateChangedEvent event) {
        // Every view subscribes to the same bus, so events for other cameras are filtered out by
        // comparing uid with the event id.
        if (!StringUtil.Equals(uid, event.id))
            return;
        // While the view is not playing, incoming events are dropped and the flags keep their last
        // values.
        if (!isPlaying())
            return;

        setHasMotion(event.motion);
        setHasSound(event.audio);
        setHasAlarm(event.alarm);
        setHasLoss(event.loss);
        setHasVideoBlind(event.blind);
        setHasTamper(event.tamper);
        setHasVideoBlind(event.blind);
        setHasVirtualFence(event.virtualFence);
        setAlarmInputClosed(event.alarmInput);
        setHasSceneChange(event.sceneChange);
        setHasAlarmRegion(event.alarmRegion);
        setHasHuman(event.human);
        setHasVehicle(event.vehicle);
    }
}
