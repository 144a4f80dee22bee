/*
 * Provides a reduced Dahua camera view with no PTZ, talk or audio that only offers image quality,
 * scaling, overlay and event state. Quality, zoom and overlay calls go to DahuaCamView, and toasts
 * are swallowed. As in the aggregation view, onInit stores the Profile that onGetLogin uses. Here
 * each call fetches the login from DahuaSdk again, without caching it, starting a log-in or
 * waiting. The motion listener pair starts or stops the SDK listener for this uid and registers
 * this object on the default EventBus, whose handler copies state events into the base flags.
 */
package de.quadato.dahua.camera.ipc;

import android.content.Context;

import androidx.annotation.FloatRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.types.ImageQuality;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.util.StringUtil;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.sdk.DahuaCamView;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.IPCEventListener;
import de.quadato.dahua.types.DahuaImageQuality;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Keep
public final class IPCMultiCamView extends DahuaCamView implements CamView.Init, CamView.Quality, CamView.Scalable.Controllable,
		CamView.Events {
	private static final String TAG = IPCMultiCamView.class.getSimpleName();

	private Profile subProfile;

	public IPCMultiCamView(final Context context) {
		// Unlike the aggregation view, the base class gets false, false here.
		super(context, false, false);
	}

	@Override
	public void allowScale(final boolean allow) {
		super.allowScale(allow);
	}

	@Override
	public boolean canPTZ() {
		// Fixed answer; the base class is not consulted, and canTalk and hasAudio below work the
		// same way.
		return false;
	}

	@Override
	public boolean canTalk() {
		return false;
	}

	@Override
	public ReadOnlyCollection<CamView.OverlayItem> getItems() {
		return super.getItems();
	}

	@Override
	public ImageQuality getQuality() {
		return super.getImageQuality();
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
	public boolean isOverlayVisible() {
		return super.isOverlayVisible();
	}

	@Override
	public boolean isScaleAllowed() {
		return super.isScaleAllowed();
	}

	@Override
	public void resetZoom() {
		// The interface's zoom reset maps onto the base scale reset, not the base resetZoom.
		super.resetScale();
	}

	@Override
	public void setEventListener(final EventsListener eventsListener) {
		super.setEventListener(eventsListener);
	}

	@Override
	public void setOverlayVisible(final boolean on) {
		super.setOverlayVisible(on);
	}

	@Override
	public boolean setQuality(final ImageQuality quality) {
		// A null quality is rejected with false; otherwise true is returned regardless of what the
		// base setter did.
		if(quality != null) {
			super.setImageQuality(DahuaImageQuality.From(quality));
			return true;
		}
		return false;
	}

	@Override
	public void setZoom(@FloatRange(from = 1) final float value) {
		super.setZoom(value);
	}

	@Override
	public boolean showToast(final int resource) {
		// Nothing is shown; both overloads swallow the message and return true.
		return true;
	}

	@Override
	public boolean showToast(final CharSequence text) {
		return true;
	}

	@Keep
	@Subscribe(threadMode = ThreadMode.POSTING)
	public final void handleMotionEvent(@NonNull IPCEventListener.StateChangedEvent event) {
		// Events for another uid or arriving while not playing are dropped; otherwise each listed
		// flag takes the event's value.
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
	public final DahuaLogin onGetLogin() {
		// Each call asks DahuaSdk afresh; no log-in is started or awaited, so the returned login
		// may not be logged in yet.
		if(subProfile != null) {
			return (DahuaLogin) DahuaSdk.GetLogin(subProfile, false);
		}
		return null;
	}

	@Override
	public void onInit(final String id, final int product, final String name, final String description, final Object param) {
		if(param instanceof Profile) {
			subProfile = (Profile) param;
		}
	}

	@Override
	public void startMotionListener() {
		// The isRegistered check keeps a repeated start from registering twice, which EventBus
		// rejects with an exception.
		IPCEventListener.StartListener(this.getLogin(), this.uid, false);
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void stopMotionListener() {
		// Unregistering before stopping the SDK listener keeps late events from reaching
		// handleMotionEvent.
		if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		IPCEventListener.StopListener(this.uid);
		super.stopMotionListener();
	}
}
