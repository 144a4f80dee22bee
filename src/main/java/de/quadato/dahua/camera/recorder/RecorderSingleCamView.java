/*
 * A Dahua recorder channel is shown as one camera view, which adds per-channel capability flags,
 * alarm event routing and motion override control on top of DahuaCamView. Most CamView calls pass
 * straight to the base class. PTZ, audio and speech results are also gated by flags fixed at
 * construction. Alarm state comes in through EventBus events, which EventsListenerWrapper filters
 * by channel and applies to the view. The wrapper also forwards the base view's change
 * notifications to the listener stored by setEventListener. The wrapper is created on attach,
 * rebuilt on channel change and disposed on detach.
 */
package de.quadato.dahua.camera.recorder;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.ImageQuality;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.camera.features.PTZListener;
import de.quadato.common.types.presetpoint.PresetPointList;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderLogin;
import de.quadato.dahua.sdk.DahuaCamView;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.RecorderEventListener;
import de.quadato.dahua.sdk.events.AlarmEvent;
import de.quadato.dahua.sdk.events.AlarmInEvent;
import de.quadato.dahua.sdk.events.AlarmRegionEvent;
import de.quadato.dahua.sdk.events.AudioDetectEvent;
import de.quadato.dahua.sdk.events.MotionDetectEvent;
import de.quadato.dahua.sdk.events.TamperEvent;
import de.quadato.dahua.sdk.events.VideoBlindEvent;
import de.quadato.dahua.sdk.events.VideoLossEvent;
import de.quadato.dahua.sdk.events.VirtualFenceEvent;
import de.quadato.dahua.types.DahuaImageQuality;
import de.quadato.lupusec.PtzAbilityChecks;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Capability flags combine with what the base reports, so a flag set to false hides a feature even
 * when the device supports it.
 */
@Keep
public final class RecorderSingleCamView extends DahuaCamView implements CamView.PTZ, CamView.Speaking, CamView.Speaking.PPT, CamView.PresetPoints, CamView.PresetPoints.FakeTour, CamView.OverrideMotionDetection, CamView.OverrideMotionNotification, CamView.Recording, CamView.Audio, CamView.Quality, CamView.Events, CamView.Overlay {
    private static final String TAG = RecorderSingleCamView.class.getSimpleName();
    /**
     * Fixed at construction and ANDed into hasAudio; setPushToTalk also checks it.
     */
    private final boolean audioCapable;
    /**
     * When false, canPTZ is false, getPtzAbilities returns 0 and getPtzListener returns null.
     */
    private final boolean ptzCapable;
    private final boolean speechCapable;
    /**
     * Listener supplied by the caller; it is only stored here and is read by the wrapper when it
     * forwards notifications.
     */
    private CamView.Events.EventsListener eventsCallback;
    /**
     * Holds the channel-bound EventBus subscriber that the base view uses as its event listener;
     * null while detached.
     */
    private EventsListenerWrapper eventsWrapper;
    /**
     * Records whether this view started the shared RecorderEventListener, so stopMotionListener
     * only stops a listener it started itself.
     */
    private boolean listenerStartedByView = false;

    /**
     * Uses channel 0 with PTZ, audio and speech all enabled.
     */
    public RecorderSingleCamView(Context context) {

        this(context, 0, true, true, true);
    }

    public RecorderSingleCamView(Context context, int channel) {
        this(context, channel, true, true, true);
    }

    public RecorderSingleCamView(Context context, int channel, final boolean ptzCapable, final boolean audioCapable) {
        this(context, channel, ptzCapable, audioCapable, true);
    }

    /**
     * setChannel runs before the capability fields are assigned, so the setChannel override must
     * not depend on them. At that point eventsWrapper is still null, so no old wrapper is
     * disposed.
     */
    public RecorderSingleCamView(Context context, int channel, final boolean ptzCapable, final boolean audioCapable, final boolean speechCapable) {
        super(context, true, audioCapable);
        setChannel(channel);
        this.ptzCapable = ptzCapable;
        this.audioCapable = audioCapable;
        this.speechCapable = speechCapable;
        // Speech starts with sending turned off; setPushToTalk turns it on later.
        super.setSendSpeech(false);
    }


    /**
     * Gives the static nested wrapper the caller's listener; the result is null when none was set.
     */
    public static CamView.Events.EventsListener getEventsCallback(final RecorderSingleCamView cam) {
        return cam.eventsCallback;
    }

    @Override
    public void addPresetPoint(final CamView.PresetPoint presetPoint) {
        // A null preset point is ignored rather than passed to the base class.
        if(presetPoint != null) {
            super.addPresetPoint(presetPoint);
        }
    }

    @Override
    public boolean canOverrideMotionDetection() {
        return super.canOverrideMotionDetection();
    }

    @Override
    public boolean canOverrideMotionNotification() {
        return super.canOverrideMotionNotification();
    }

    @Override
    public boolean canPTZ() {
        // Example: with ptzCapable false, this returns false even if super.canPTZ() is true.
        return this.ptzCapable && super.canPTZ();
    }

    @Override
    public boolean canPan() {
        // canPan, canTilt and canZoom are all decided by PtzAbilityChecks on this view.
        return PtzAbilityChecks.isPanSupported(this);
    }

    @Override
    public boolean canRecord() {
        return true;
    }

    @Override
    public boolean canTalk() {
        return speechCapable && super.canTalk();
    }

    @Override
    public boolean canTilt() {
        return PtzAbilityChecks.isTiltSupported(this);
    }

    @Override
    public boolean canZoom() {
        return PtzAbilityChecks.isZoomSupported(this);
    }

    @Override
    @Nullable
    public PresetPointList<? extends CamView.PresetPoint> getAvailablePresetPoints() {
        return super.getAvailablePresetPoints();
    }


    @Override
    public int getChannel() {
        return super.getChannel();
    }

    @Override
    public boolean getIsSpeaking() {
        return super.getIsSpeaking();
    }

    @Override
    public ReadOnlyCollection<CamView.OverlayItem> getItems() {
        return super.getItems();
    }

    @Override
    public String getLastFilename() {
        return super.getLastFilename();
    }

    @Override
    public boolean getMotionDetectionEnabled() {
        // Motion detection maps to the base detection flag; setMotionDetectionEnabled changes it
        // through MotionDetectionRunnable.
        return super.getDetectionEnabled();
    }

    @Override
    public boolean getMotionNotificationEnabled() {
        return super.getNotificationEnabled();
    }

    @Override
    @Nullable
    public PresetPointList<? extends CamView.PresetPoint> getPresetPoints() {
        return super.getPresetPoints();
    }

    @Override
    public int getPtzAbilities() {
        // Returns 0 when PTZ is disabled, so a bitmask check on the result finds no abilities.
        return this.ptzCapable ? super.getPtzAbilities() : 0;
    }

    @Override
    public ImageQuality getQuality() {
        return super.getImageQuality();
    }

    @Override
    public float getVolume() {
        return super.getVolume();
    }

    @Override
    public void gotoPresetPoint(final CamView.PresetPoint presetPoint) {
        // A null preset is skipped, as in addPresetPoint and removePresetPoint.
        if(presetPoint != null) {
            super.gotoPresetPoint(presetPoint);
        }
    }

    @Override
    public boolean hasAlarm() {
        return super.hasAlarm();
    }

    @Override
    public boolean hasAlarmRegion() {
        return super.hasAlarmRegion();
    }

    @Override
    public boolean hasAudio() {
        // Needs both the audioCapable flag and base audio support.
        return audioCapable && super.hasAudio();
    }

    @Override
    public boolean hasFakeTour() {
        return false;
    }

    @Override
    public boolean hasHuman() {
        return super.hasHuman();
    }

    @Override
    public boolean hasLoss() {
        return super.hasLoss();
    }

    @Override
    public boolean hasMotion() {
        return super.hasMotion();
    }

    @Override
    public boolean hasSceneChange() {
        return super.hasSceneChange();
    }

    @Override
    public boolean hasSound() {
        return super.hasSound();
    }

    @Override
    public boolean hasTamper() {
        return super.hasTamper();
    }

    @Override
    public boolean hasVehicle() {
        return super.hasVehicle();
    }

    @Override
    public boolean hasVideoBlind() {
        return super.hasVideoBlind();
    }

    @Override
    public boolean hasVirtualFence() {
        return super.hasVirtualFence();
    }

    @Override
    public boolean isAlarmInputClosed() {
        return super.isAlarmInputClosed();
    }

    @Override
    public boolean isFakeTourStarted() {
        return false;
    }

    @Override
    public boolean isMuted() {
        return super.isMuted();
    }

    @Override
    public boolean isOverlayVisible() {
        return super.isOverlayVisible();
    }

    @Override
    public boolean isRecording() {
        return super.isRecording();
    }

    @Override
    public void mute() {
        super.mute();
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // The null check keeps a repeated attach from creating and registering a second EventBus
        // subscriber.
        if (this.eventsWrapper == null) {
            // The wrapper goes to the base listener slot through super, because this class's own
            // setEventListener only stores the caller's listener.
            super.setEventListener(this.eventsWrapper = new EventsListenerWrapper(this, getChannel()));
        }
    }

    @Override
    public void onDetach() {
        // The wrapper is disposed before super.onDetach, so it is unregistered from EventBus while
        // the view is being torn down.
        if (this.eventsWrapper != null) {
            this.eventsWrapper.dispose();
            this.eventsWrapper = null;
        }
        super.onDetach();
    }

    @Override
    public DahuaRecorderLogin onGetLogin() {
        // The SDK login is cast to DahuaRecorderLogin, so a login of any other type throws
        // ClassCastException here.
        return (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
    }

    @Override
    public void onOrientationChanged(final boolean landscape, final boolean inverse) {
        // Any zoom is cleared whenever the device orientation changes.
        this.resetZoom();
    }

    @Override
    public void removePresetPoint(final CamView.PresetPoint presetPoint) {
        if(presetPoint != null) {
            super.removePresetPoint(presetPoint);
        }
    }

    /**
     * The wrapper's channel is final, so a channel change has to drop the old wrapper. Otherwise
     * it would keep filtering events for the old channel.
     */
    @Override
    public void setChannel(int channel) {
        super.setChannel(channel);
        if(this.eventsWrapper != null) {
            this.eventsWrapper.dispose();
            this.eventsWrapper = null;
        }
        // A new wrapper is built only while attached and playing. If attached but not playing, the
        // wrapper stays null until the next onAttach creates one.
        if(this.isAttached() && this.isPlaying()) {
            super.setEventListener(this.eventsWrapper = new EventsListenerWrapper(this, getChannel()));
        }
    }

    @Override
    public void setEventListener(@Nullable CamView.Events.EventsListener eventsListener) {
        // The listener is stored for forwarding and does not replace the wrapper held by the base
        // view.
        this.eventsCallback = eventsListener;
    }

    @Override
    public void setMotionDetectionEnabled(boolean enabled, @Nullable CamView.OverrideMotionDetection.OverrideMotionDetectionResultCallback callback) {
        // The change is handed to Async.Start. The result comes back later through the callback,
        // which may be null.
        Async.Start(new MotionDetectionRunnable(this, enabled, callback));
    }

    @Override
    public void setMotionNotificationEnabled(boolean enabled, @Nullable CamView.OverrideMotionNotification.OverrideMotionNotificationResultCallback callback) {
        Async.Start(new MotionNotificationRunnable(this, enabled, callback));
    }

    @Override
    public void setOverlayVisible(boolean visible) {
        super.setOverlayVisible(visible);
    }

    @Override
    public void setPushToTalk(boolean pushToTalk) {
        // Push-to-talk has an effect only with audio capability and an active speech session;
        // otherwise the call is ignored.
        if (audioCapable && this.getIsSpeaking()) this.setSendSpeech(pushToTalk);
    }

    @Override
    public boolean setQuality(ImageQuality quality) {
        // The generic quality is converted to the Dahua type, and the base result is returned as
        // success.
        return super.setImageQuality(DahuaImageQuality.From(quality));
    }

    @Override
    public void start() {
        // The IVS callback is set before super.start so it is in place when playback begins.
        this.setIvsCallback(new Recorder_IVSCallback(this));
        super.start();
    }

    @Override
    public void startFakeTour() {

    }


    @Override
    public void startMotionListener() {
        // RecorderEventListener is shared through static calls. If another view already started
        // it, this view leaves it alone and does not take ownership.
        if (!RecorderEventListener.IsListening()) {
            this.listenerStartedByView = true;
            // Example: view A starts the listener and sets its flag, then view B finds it
            // listening and does not set its flag. B's stop leaves the listener running; A's stop
            // shuts it down.
            RecorderEventListener.StartListener(getLogin());
        }
        super.startMotionListener();
    }

    @Override
    public void startRecord() {
        super.startRecord();
    }

    @Override
    public void startSpeech() {
        super.startSpeech();
    }

    @Override
    public void stop() {
        if (this.isFakeTourStarted()) this.stopFakeTour();
        super.stop();
    }

    @Override
    public void stopFakeTour() {

    }

    @Override
    public void stopMotionListener() {
        if (this.listenerStartedByView) {
            // The flag is cleared before StopListener, so a second stop call does not stop the
            // shared listener again.
            this.listenerStartedByView = false;
            RecorderEventListener.StopListener();
        }
        super.stopMotionListener();
    }

    @Override
    public void stopRecord() {
        super.stopRecord();
    }

    @Override
    public void stopSpeech() {
        super.stopSpeech();
    }

    @Override
    public boolean toggleMute() {
        return super.toggleMute();
    }

    @Override
    public boolean toggleSpeech() {
        return super.toggleSpeech();
    }

    @Override
    public void unMute() {
        super.unMute();
    }

    @Override
    public PTZListener getPtzListener() {
        // Returns null when PTZ is disabled, so callers must check for null before sending PTZ
        // commands.
        return this.ptzCapable ? super.getPtzListener() : null;
    }

    /**
     * Has two roles. It subscribes to EventBus alarm events for one channel and applies them to
     * the view, and it serves as the base view's listener, forwarding changes to the caller's
     * listener. The view is reached through getReference, which the handlers check for null.
     */
    public static class EventsListenerWrapper extends DisposableCallback<RecorderSingleCamView> implements CamView.Events.EventsListener {
        /**
         * Set once; events whose channel differs from this value are ignored.
         */
        public final int channel;

        public EventsListenerWrapper(RecorderSingleCamView cam, int channel) {
            super(cam);
            this.channel = channel;
            // The isRegistered guard avoids a second registration of the same object, which
            // EventBus rejects.
            if(!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        @Override
        public void dispose() {
            // Unregistering first stops further EventBus deliveries before the base dispose runs.
            if(EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            super.dispose();
        }

        /**
         * ThreadMode.MAIN delivers the event on the Android main thread, so the view's state
         * setters run there.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Keep
        public void handleEvents(MotionDetectEvent e) {
            RecorderSingleCamView cam = this.getReference();
            // The event is dropped if the view reference is gone or the channel differs. Example:
            // a wrapper on channel 2 ignores a MotionDetectEvent for channel 0.
            if (cam != null && e.getChannel() == this.channel) {
                cam.setHasMotion(e.getValue());
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Keep
        public void handleEvents(AudioDetectEvent e) {
            RecorderSingleCamView cam = this.getReference();
            if (cam != null && e.getChannel() == this.channel) {
                cam.setHasSound(e.getValue());
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Keep
        public void handleEvents(AlarmEvent e) {
            RecorderSingleCamView cam = this.getReference();
            if (cam != null && e.getChannel() == this.channel) {
                cam.setHasAlarm(e.getValue());
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Keep
        public void handleEvents(AlarmInEvent e) {
            RecorderSingleCamView cam = this.getReference();
            if (cam != null && e.getChannel() == this.channel) {
                // An AlarmInEvent sets the alarm-input-closed state rather than a has-flag like
                // the other events.
                cam.setAlarmInputClosed(e.getValue());
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Keep
        public void handleEvents(AlarmRegionEvent e) {
            RecorderSingleCamView cam = this.getReference();
            if (cam != null && e.getChannel() == this.channel) {
                cam.setHasAlarmRegion(e.getValue());
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Keep
        public void handleEvents(TamperEvent e) {
            RecorderSingleCamView cam = this.getReference();
            if (cam != null && e.getChannel() == this.channel) {
                cam.setHasTamper(e.getValue());
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Keep
        public void handleEvents(VideoBlindEvent e) {
            RecorderSingleCamView cam = this.getReference();
            if (cam != null && e.getChannel() == this.channel) {
                cam.setHasVideoBlind(e.getValue());
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Keep
        public void handleEvents(VideoLossEvent e) {
            RecorderSingleCamView cam = this.getReference();
            if (cam != null && e.getChannel() == this.channel) {
                cam.setHasLoss(e.getValue());
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Keep
        public void handleEvents(VirtualFenceEvent e) {
            RecorderSingleCamView cam = this.getReference();
            if (cam != null && e.getChannel() == this.channel) {
                cam.setHasVirtualFence(e.getValue());
            }
        }

        /**
         * Each on...Changed method forwards only when the view still exists and a listener is set;
         * with no listener, the notification is dropped.
         */
        @Override
        public void onAlarmChanged(boolean alarm) {
            RecorderSingleCamView cam = this.getReference();
            // getEventsCallback is read twice here, once for the check and once for the call.
            if (cam != null && getEventsCallback(cam) != null) {
                getEventsCallback(cam).onAlarmChanged(alarm);
            }
        }

        @Override
        public void onAlarmInputChanged(boolean alarmInput) {
            RecorderSingleCamView cam = this.getReference();
            if (cam != null && getEventsCallback(cam) != null) {
                getEventsCallback(cam).onAlarmInputChanged(alarmInput);
            }
        }

        @Override
        public void onAlarmRegionChanged(boolean alarmRegion) {
            RecorderSingleCamView cam = this.getReference();
            if (cam != null && getEventsCallback(cam) != null) {
                getEventsCallback(cam).onAlarmRegionChanged(alarmRegion);
            }
        }

        @Override
        public void onAudioChanged(boolean audio) {
            RecorderSingleCamView cam = this.getReference();
            if (cam != null && getEventsCallback(cam) != null) {
                getEventsCallback(cam).onAudioChanged(audio);
            }
        }

        /**
         * Human, vehicle and scene-change notifications are forwarded, but no EventBus event type
         * here sets those states.
         */
        @Override
        public void onHumanChanged(boolean human) {
            RecorderSingleCamView cam = this.getReference();
            if (cam != null && getEventsCallback(cam) != null) {
                getEventsCallback(cam).onHumanChanged(human);
            }
        }

        @Override
        public void onLossChanged(boolean loss) {
            RecorderSingleCamView cam = this.getReference();
            if (cam != null && getEventsCallback(cam) != null) {
                getEventsCallback(cam).onLossChanged(loss);
            }
        }

        @Override
        public void onMotionChanged(boolean motion) {
            RecorderSingleCamView cam = this.getReference();
            if (cam != null && getEventsCallback(cam) != null) {
                getEventsCallback(cam).onMotionChanged(motion);
            }
        }

        @Override
        public void onSceneChangeChanged(boolean sceneChange) {
            RecorderSingleCamView cam = this.getReference();
            if (cam != null && getEventsCallback(cam) != null) {
                getEventsCallback(cam).onSceneChangeChanged(sceneChange);
            }
        }

        @Override
        public void onTamperChanged(boolean tamper) {
            RecorderSingleCamView cam = this.getReference();
            if (cam != null && getEventsCallback(cam) != null) {
                getEventsCallback(cam).onTamperChanged(tamper);
            }
        }

        @Override
        public void onVehicleChanged(boolean vehicle) {
            RecorderSingleCamView cam = this.getReference();
            if (cam != null && getEventsCallback(cam) != null) {
                getEventsCallback(cam).onVehicleChanged(vehicle);
            }
        }

        @Override
        public void onVideoBlindChanged(boolean videoBlind) {
            RecorderSingleCamView cam = this.getReference();
            if (cam != null && getEventsCallback(cam) != null) {
                getEventsCallback(cam).onVideoBlindChanged(videoBlind);
            }
        }

        @Override
        public void onVirtualFenceChanged(boolean virtualFence) {
            RecorderSingleCamView cam = this.getReference();
            if (cam != null && getEventsCallback(cam) != null) {
                getEventsCallback(cam).onVirtualFenceChanged(virtualFence);
            }
        }
    }

    /**
     * Carries one notification override request to Async.Start. The view is passed to run as
     * non-null by WeakRunnable, which holds it.
     */
    public static class MotionNotificationRunnable extends WeakRunnable<RecorderSingleCamView> {
        public final boolean enabled;
        public final CamView.OverrideMotionNotification.OverrideMotionNotificationResultCallback callback;

        public MotionNotificationRunnable(RecorderSingleCamView recorderSingleCamView, boolean enabled, CamView.OverrideMotionNotification.OverrideMotionNotificationResultCallback callback) {
            super(recorderSingleCamView);
            this.enabled = enabled;
            this.callback = callback;
        }

        @Override
        public void run(@NonNull RecorderSingleCamView recorderSingleCamView) {
            // The base setter's boolean result is reported as is; no retry or rollback happens
            // here.
            final boolean result = recorderSingleCamView.setNotificationEnabled(this.enabled);
            // A null callback is allowed; the result is then discarded.
            if(this.callback != null) {
                this.callback.onResult(result);
            }
        }
    }

    /**
     * Same flow as MotionNotificationRunnable, but for motion detection: it calls
     * setDetectionEnabled and reports the result to the callback when present.
     */
    public static class MotionDetectionRunnable extends WeakRunnable<RecorderSingleCamView> {
        public final boolean enabled;
        public final CamView.OverrideMotionDetection.OverrideMotionDetectionResultCallback callback;

        public MotionDetectionRunnable(RecorderSingleCamView recorderSingleCamView, boolean enabled, CamView.OverrideMotionDetection.OverrideMotionDetectionResultCallback callback) {
            super(recorderSingleCamView);
            this.enabled = enabled;
            this.callback = callback;
        }

        @Override
        public void run(@NonNull RecorderSingleCamView recorderSingleCamView) {
            // The result reflects the base call only. getMotionDetectionEnabled reads the same
            // base flag afterwards.
            final boolean result = recorderSingleCamView.setDetectionEnabled(this.enabled);
            if(this.callback != null) {
                this.callback.onResult(result);
            }
        }
    }
}
