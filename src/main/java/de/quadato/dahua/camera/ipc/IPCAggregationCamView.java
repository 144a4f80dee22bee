/*
 * Wraps a Dahua camera view and exposes its PTZ, speech, audio, preset, tour, siren, lighting,
 * overlay and event features through the CamView interfaces, mostly by forwarding to DahuaCamView.
 * Three capability flags are fixed at construction and gate the PTZ, talk, audio and push-to-talk
 * answers on top of what the base class reports. onInit stores the Profile that onGetLogin later
 * uses to fetch a login on first demand, start a log-in and block until it settles.
 * startMotionListener starts the SDK event listener for this view's uid and registers on the
 * default EventBus, so handleMotionEvent copies each matching state event into the base flags.
 * stopMotionListener undoes both steps in reverse order.
 */
package de.quadato.dahua.camera.ipc;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.threading.Async;
import de.quadato.common.types.ImageQuality;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.camera.features.PTZListener;
import de.quadato.common.types.presetpoint.PresetPointList;
import de.quadato.common.types.profile.Profile;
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

@Keep
public final class IPCAggregationCamView extends DahuaCamView implements
		CamView.Scalable.Controllable, CamView.PTZ, CamView.Speaking.PPT, CamView.PresetPoints, CamView.Tours,
		CamView.Events, CamView.OverrideMotionDetection, CamView.OverrideMotionNotification, CamView.Init, CamView.Quality,
		CamView.Audio, CamView.Speaking, CamView.Recording, CamView.Siren, CamView.AudioPlayback<DahuaAudioFile>,
		CamView.Lighting, CamView.Overlay {
	private static final String TAG = IPCAggregationCamView.class.getSimpleName();

	/**
	 * Set only by onInit when its param is a Profile; while it is null, onGetLogin returns null.
	 */
	private Profile subProfile;

	/**
	 * No PTZ, no audio and no speech, so canPTZ, hasAudio and canTalk all answer false.
	 */
	public IPCAggregationCamView(final Context context) {
		this(context, false, false);
	}

	public IPCAggregationCamView(final Context context, final boolean ptz, final boolean audio) {
		this(context, ptz, audio, false);
	}

	/**
	 * The base constructor always gets true, true; the three flags below only narrow what the
	 * overrides report.
	 */
	public IPCAggregationCamView(final Context context, final boolean ptz, final boolean audio, final boolean speech) {
		super(context, true, true);
		this.ptzCapable = ptz;
		this.audioCapable = audio;
		this.speechCapable = speech;
	}

	@Override
	public void addPresetPoint(final CamView.PresetPoint presetPoint) {
		// A null preset point is dropped silently instead of reaching the base class.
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
		// Both must hold: with ptz=false this is false even when the base class reports PTZ
		// support.
		return ptzCapable && super.canPTZ();
	}

	@Override
	public boolean canPan() {
		return PtzAbilityChecks.isPanSupported(this);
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

	@Nullable
	@Override
	public ReadOnlyCollection<DahuaAudioFile> getAudioFiles() {
		return super.getAudioFiles();
	}

	@Override
	@Nullable
	public PresetPointList<? extends CamView.PresetPoint> getAvailablePresetPoints() {
		return super.getAvailablePresetPoints();
	}

	@Nullable
	@Override
	public TourList<? extends CamView.Tour> getAvailableTours() {
		return super.getAvailableTours();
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
	public boolean getLightEnabled() {
		return super.getLightEnabled();
	}

	@Override
	public boolean getMotionDetectionEnabled() {
		// The interface's motion-detection state maps onto the base detection flag; the
		// notification getter below maps the same way.
		return super.getDetectionEnabled();
	}

	@Override
	public boolean getMotionNotificationEnabled() {
		return super.getNotificationEnabled();
	}

	@Override
	public Integer getPatrollingTour() {
		return super.getPatrollingTour();
	}

	@Override
	@Nullable
	public PresetPointList<? extends CamView.PresetPoint> getPresetPoints() {
		return super.getPresetPoints();
	}

	@Override
	public int getPtzAbilities() {
		// Zero is returned for a view built without PTZ, so callers testing ability bits see none
		// set.
		return this.ptzCapable ? super.getPtzAbilities() : 0;
	}

	@Override
	public PTZListener getPtzListener() {
		// Null for a view built without PTZ, so callers must handle a missing listener.
		return ptzCapable ? super.getPtzListener() : null;
	}

	@Override
	public ImageQuality getQuality() {
		return super.getImageQuality();
	}

	@Nullable
	@Override
	public CamView.SirenParameters getSirenParameters() {
		// No siren parameters are ever supplied; startSiren forwards whatever the caller passes,
		// including null.
		return null;
	}

	@Override
	@Nullable
	public TourList<? extends CamView.Tour> getTours() {
		return super.getTours();
	}

	@Override
	public float getVolume() {
		return super.getVolume();
	}

	@Override
	public void gotoPresetPoint(final CamView.PresetPoint presetPoint) {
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
	public boolean isSirenBelling() {
		return super.isSirenBelling();
	}

	@Override
	public void mute() {
		super.mute();
	}

	@Override
	public void removePresetPoint(final CamView.PresetPoint presetPoint) {
		if(presetPoint != null) {
			super.removePresetPoint(presetPoint);
		}
	}

	@Override
	public void resetZoom() {
		super.resetZoom();
	}

	@Override
	public void setEventListener(final EventsListener eventsListener) {
		super.setEventListener(eventsListener);
	}

	@Override
	public void setLightEnabled(final boolean enable, @Nullable final LightingResultCallback callback) {
		super.setLightEnabled(enable, callback);
	}

	@Override
	public void setMotionDetectionEnabled(final boolean enable, @Nullable final OverrideMotionDetectionResultCallback callback) {
		// The base setter runs inside the task started by Async.Start, and the callback gets its
		// boolean from within that task rather than on the caller's thread.
		Async.Start(() -> {
			boolean result = super.setDetectionEnabled(enable);

			if (callback != null) {
				callback.onResult(result);
			}
		});
	}

	@Override
	public void setMotionNotificationEnabled(final boolean enable, @Nullable final OverrideMotionNotificationResultCallback callback) {
		Async.Start(() -> {
			boolean result = super.setNotificationEnabled(enable);

			if (callback != null) {
				callback.onResult(result);
			}
		});
	}

	@Override
	public void setOverlayVisible(final boolean visible) {
		super.setOverlayVisible(visible);
	}

	@Override
	public void setPushToTalk(final boolean on) {
		// Ignored unless the view is audio-capable and a speech session is active, so calling this
		// before startSpeech changes nothing.
		if(audioCapable && getIsSpeaking()) {
			setSendSpeech(on);
		}
	}

	@Override
	public boolean setQuality(final ImageQuality quality) {
		// The generic quality is converted to the Dahua type, and the base setter's result is
		// returned unchanged.
		return super.setImageQuality(DahuaImageQuality.From(quality));
	}

	@Override
	public void setTours(final TourList<? extends CamView.Tour> tours) {
		super.setTourList(tours);
	}

	@Override
	public void setZoom(final float zoom) {
		super.setZoom(zoom);
	}

	@Override
	public void startRecord() {
		super.startRecord();
	}

	@Override
	public void startSiren(@Nullable final CamView.SirenParameters sirenParameters, @Nullable final SirenResultCallback callback) {
		super.startSiren(sirenParameters, callback);
	}

	@Override
	public void startSpeech() {
		super.startSpeech();
	}

	@Override
	public void startTour(@NonNull final CamView.Tour tour) {
		// The base class takes the tour's index, so tour must not be null.
		super.startTour(tour.getIndex());
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	public boolean stopAudioFile() {
		return super.stopAudioFile();
	}

	@Override
	public void stopRecord() {
		super.stopRecord();
	}

	@Override
	public void stopSiren(@Nullable final SirenResultCallback callback) {
		super.stopSiren(callback);
	}

	@Override
	public void stopSpeech() {
		super.stopSpeech();
	}

	@Override
	public void stopTour() {
		super.stopTour();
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

	@Keep
	@Subscribe(threadMode = ThreadMode.POSTING)
	public final void handleMotionEvent(@NonNull IPCEventListener.StateChangedEvent event) {
		if(StringUtil.Equals(uid, event.id) && isPlaying()) {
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
		}
	}

	@Override
	public DahuaLogin onGetLogin() {
		// After the first successful lookup the cached login is returned without contacting the
		// SDK again.
		if(this.login == null) {
			if(subProfile == null) {
				return null;
			}
			login = (DahuaLogin) DahuaSdk.GetLogin(subProfile, false);
			// A log-in is started only when the login is idle, so one already in progress or being
			// torn down is left alone.
			if(login != null && !login.isLoggedIn() && !login.isLoggingIn() && !login.isLoggingOut()) {
				login.logIn();
			}
			// Block until a pending log-in has finished
			while(login != null && login.isLoggingIn()) {
				// Polls every 100 ms and blocks the calling thread for as long as isLoggingIn
				// stays true, so this must not run on a thread that must stay responsive.
				SystemClock.sleep(100);
				Thread.yield();
			}
		}
		// After the wait the login may still be logged out if the log-in did not succeed; callers
		// get it either way.
		return this.login;
	}

	@Override
	public void onInit(final String id, final int product, final String name, final String description, final Object param) {
		// Any other param type is ignored and a previously stored profile is kept.
		if(param instanceof Profile) {
			subProfile = (Profile) param;
		}
	}

	@Override
	public void start() {
		// The IVS callback is installed before the base start so it is in place once streaming
		// begins.
		setIvsCallback(new IPC_IVSCallback(this));
		super.start();
	}

	@Override
	public boolean startAudioFile(final CamView.AudioFile audioFile) {
		// Non-Dahua audio files are rejected with false instead of being cast.
		if(audioFile instanceof DahuaAudioFile) {
			return super.startAudioFile((DahuaAudioFile) audioFile);
		}
		return false;
	}

	@Override
	public void startMotionListener() {
		// The listener uses the login from getLogin, which may block as onGetLogin waits; the
		// isRegistered check is needed because EventBus throws when an object registers twice.
		IPCEventListener.StartListener(this.getLogin(), this.uid, false);
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void stopMotionListener() {
		// Unregistering first stops handleMotionEvent from receiving further events while the SDK
		// listener shuts down.
		if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		IPCEventListener.StopListener(this.uid);
		super.stopMotionListener();
	}

	/**
	 * Fixed at construction; they only restrict, never widen, what the base class reports.
	 */
	private final boolean ptzCapable;
	private final boolean audioCapable;
	private final boolean speechCapable;
}
