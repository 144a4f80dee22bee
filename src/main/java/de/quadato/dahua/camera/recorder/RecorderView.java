/*
 * Wraps a recorder play view as a camera view. It forwards the camera view contract (features,
 * audio, aspect, quality, channel, PTZ and push-to-talk) to the parent class or to capability
 * helpers, and reports lifecycle events to an optional event listener. onAttach registers a
 * StreamingCallback that turns the stream result into either a connect-failed event or a
 * first-picture event, the latter followed 500 ms later by a config-changed notification; onDetach
 * unregisters and disposes it. PTZ moves are sent through the SDK by a separate listener object
 * that uses the current recorder login.
 */
package de.quadato.dahua.camera.recorder;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.company.NetSDK.INetSDK;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.ImageQuality;
import de.quadato.common.types.PtzMode;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.camera.PPTSpeaking;
import de.quadato.common.types.camera.features.PTZListener;
import de.quadato.common.util.MiscUtil;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.PlayView;
import de.quadato.dahua.types.DahuaImageQuality;
import de.quadato.lupusec.CamViewUtils;
import de.quadato.lupusec.PtzAbilityChecks;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import me.drakeet.support.toast.ToastCompat;

@Deprecated
public class RecorderView
        extends RecorderPlayView
        implements CamView,
        CamView.MultipleStreams, CamView.AspectRatio, CamView.Audio, PPTSpeaking, CamView.PTZ, CamView.Quality {

    /**
     * Cached copy of the parent's speaking state; every getIsSpeaking call overwrites it, so a
     * value set here lasts only until the next query.
     */
    public final AtomicBoolean speaking2 = new AtomicBoolean(false);
    /**
     * Push-to-talk mode, stored by setPushToTalk and passed to sendTalkData each time startSpeech
     * begins a talk session.
     */
    public final AtomicBoolean pushToTalk = new AtomicBoolean(false);

    /**
     * A NullPointerException is printed rather than rethrown. A Disposable task is disposed in the
     * finally block even when run threw, and any other exception still propagates after disposal.
     */
    public static void runAndDispose(Runnable runnable) {
        try {
            runnable.run();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        finally {
            if (runnable instanceof Disposable) {((Disposable)runnable).dispose();}
        }
    }

    /**
     * Runs the task at once on the main thread, or posts it to the main looper from any other
     * thread. Only the posted path disposes a Disposable task; the direct path catches
     * NullPointerException and IllegalStateException but never disposes.
     */
    public void ensureUIThread(Runnable runnable) {
        Looper looper = Looper.getMainLooper();
        //noinspection ConstantConditions
        if (Thread.currentThread() != looper.getThread()) {
            (new Handler(looper)).post(() -> {runAndDispose(runnable);});
        }
        else try {
            runnable.run();
        }
        catch (NullPointerException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean getIsSpeaking() {
        // Resyncs the cache from the parent, so speaking2 cannot stay ahead of the real talk state
        // after a failed start or an external stop.
        speaking2.set(super.getIsSpeaking());
        return speaking2.get();
    }

    //region Callback Classes

    public static class StreamingCallback
            extends DisposableCallback<RecorderView>
            implements PlayView.StreamingSuccessCallback
    {
        public StreamingCallback(RecorderView view) {
            super(view);
        }

        @Override
        public void invokeResult(@NonNull PlayView view, Boolean streamingSuccess) {
            // A null reference means the view is no longer available, and the result is dropped.
            RecorderView camView = getReference();

            if (camView != null) {
                // A null result counts as failure through the default false.
                if (!MiscUtil.GetValueOrDefault(streamingSuccess, false))
                    {camView.invokeCamConnectFailed();}
                else {
                    camView.invokeCamFirstPictureReceived();
                    // The config-changed notification is delayed 500 ms and wrapped in a
                    // WeakRunnable, so the pending task holds the view only weakly.
                    camView.postSafeDelayed(new WeakRunnable<RecorderView>(camView) {
                        @Override
                        public void run(@NonNull RecorderView camView) {
                            camView.invokeConfigChanged();
                        }
                    }, 500);
                }

            }
        }
    }

    //endregion

    public final AtomicBoolean attached = new AtomicBoolean(false);
    /**
     * Optional; each invokeCam* method does nothing while this is null.
     */
    public CamEventListener camEventListener;
    /**
     * Kept in a field so that onDetach can unregister and dispose the same instance that onAttach
     * created.
     */
    @SuppressWarnings({"squid:S1068"})
    public StreamingCallback streamingCallback;
    /**
     * Read only when the posted task in invokeConfigChanged runs, so a listener set after that
     * call but before the task executes still receives it.
     */
    @SuppressWarnings("FieldCanBeLocal")
    public ConfigChangedListener configChangedListener;
    @SuppressWarnings("FieldCanBeLocal")
    public int channel;

    @CallSuper
    @Override
    public void onAttach() {
        // Marks the view attached before registering a fresh streaming callback; subclasses must
        // call super because of CallSuper.
        attached.set(true);
        this.setStreamingSuccessListener(
                streamingCallback = new StreamingCallback(this));
    }

    @CallSuper
    @Override
    public void onDetach() {
        // Unregisters first, so the parent no longer holds the callback when it is disposed and
        // dropped.
        this.setStreamingSuccessListener(null);
        if (streamingCallback != null) {
            streamingCallback.dispose();
            streamingCallback = null;
        }
        attached.set(false);
    }

    @Override
    public void clear() {

    }

    /**
     * Called by start just before the parent begins streaming.
     */
    public void invokeCamRequestStart() {
        if (camEventListener != null) {camEventListener.onCamRequestStart();}
    }

    public void invokeCamLoginFailed() {
        if (camEventListener != null) {camEventListener.onCamLoginFailed();}
    }

    public void invokeCamConnectFailed() {
        if (camEventListener != null) {camEventListener.onCamConnectFailed();}
    }

    public void invokeCamFirstPictureReceived() {
        if (camEventListener != null) {camEventListener.onCamFirstPictureReceived();}
    }

    public void invokeCamConnectSuccess() {
        if (camEventListener != null) {camEventListener.onCamConnectSuccess();}
    }

    @UiThread
    public final void invokeConfigChanged() {
        // The listener is looked up when the task runs, not now; the task is handed to the
        // application's EnsureUiThread helper.
        WeakRunnable<RecorderView> runnable = new WeakRunnable<RecorderView>(this) {
            @Override
            public void run(@NonNull RecorderView camView) {
                ConfigChangedListener listener;
                if (null != (listener = camView.configChangedListener)) {
                    listener.onConfigChanged(camView);}
            }
        };
        ApplicationContextProvider.EnsureUiThread(runnable);
    }

    /**
     * Returns false without a context, or when the lookup throws, for example
     * Resources.NotFoundException for an unknown id. It returns true when the string resolves
     * empty, even though no toast is shown then.
     */
    public boolean showToast(int resId) {
        Context context = getContext();
        if (null == context) {return false;}
        try {
            Resources resources = getResources();
            String message = resources == null ? "" : resources.getString(resId);
            if(!message.isEmpty()) {
                ToastCompat.makeText(context, message, Toast.LENGTH_LONG).show();
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    /**
     * Returns false without a context. Only RuntimeException is caught here.
     */
    public boolean showToast(CharSequence text) {
        Context context = getContext();
        if (null == context) {return false;}
        try {
            ToastCompat.makeText(context, text, Toast.LENGTH_LONG).show();
            return true;
        }
        catch (RuntimeException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isAttached() {
        return attached.get();
    }

    @Override
    public float getVolume() {
        return super.getVolume();
    }

    //region Override Supported Features

    @Override
    public boolean canDetectMotion() {
        // Each feature query below passes this view to CamViewUtils or PtzAbilityChecks, so the
        // support rules live in those helpers rather than here.
        return CamViewUtils.supportsEvents(this);
    }
    @Override
    public boolean canKeepAspectRatio() {
        return CamViewUtils.supportsAspectRatio(this);
    }
    @Override
    public boolean canOverrideMotionDetection() {
        return CamViewUtils.supportsMotionDetectionOverride(this);
    }
    @Override
    public boolean canOverrideMotionNotification() {
        return CamViewUtils.supportsMotionNotificationOverride(this);
    }
    @Override
    public boolean canPTZ() {
        return CamViewUtils.supportsPtz(this);
    }
    @Override
    public boolean canPan() {
        return PtzAbilityChecks
                .isPanSupported(this);
    }
    @Override
    public boolean canTilt() {
        return PtzAbilityChecks
                .isTiltSupported(this);
    }
    @Override
    public boolean canZoom() {
        return PtzAbilityChecks
                .isZoomSupported(this);
    }
    @Override
    public boolean canPTZTour() {
        return CamViewUtils.isNeverSupported(this);
    }
    @Override
    public boolean canRecord() {
        return CamViewUtils.supportsRecording(this);
    }
    @Override
    public boolean canRecord15() {
        return CamViewUtils.supportsRecording15(this);
    }
    @Override
    public boolean canTakeScreenshot() {
        return CamViewUtils.supportsScreenshot(this);
    }
    @Override
    public boolean canTalk() {
        return CamViewUtils.supportsSpeaking(this);
    }

    //endregion

    @Override
    public boolean hasAudioPlayback() {
        return CamViewUtils.supportsAudioPlayback(this);
    }
    @Override
    public boolean hasAudio() {
        return CamViewUtils.supportsAudio(this);
    }
    @Override
    public boolean hasLighting() {
        return CamViewUtils.supportsLighting(this);
    }
    @Override
    public boolean hasPresetPoints() {
        return CamViewUtils.supportsPresetPoints(this);
    }
    @Override
    public boolean hasSiren() {
        return CamViewUtils.supportsSiren(this);
    }
    @Override
    public boolean hasQuality() {
        return CamViewUtils.supportsQuality(this);
    }
    @Override
    public boolean hasInfrared() {
        return CamViewUtils.supportsInfrared(this);
    }
    @Override
    public boolean hasOverlay() {
        return CamViewUtils.supportsOverlay(this);
    }
    @Override
    public boolean hasMultipleStreams() {
        return CamViewUtils.supportsMultipleStreams(this);
    }
    @Override
    public boolean isScalable() {
        return CamViewUtils.supportsScalable(this);
    }
    @Override
    public boolean isBuffering() {
        return CamViewUtils.supportsBuffering(this);
    }
    @Override
    public boolean isMultiChannel() {
        return CamViewUtils.supportsMultiChannel(this);
    }

    @Override
    public boolean isMuted() {
        return super.getIsMuted();
    }

    @Override
    public boolean isSubStream() {
        return super.isSubStream();
    }

    @Override
    public void setKeepAspect(boolean keepAspect) {
        super.setKeepVideoAspectRatio(keepAspect);
    }

    @Override
    public boolean getKeepAspect() {
        return super.isKeepVideoAspectRatio();
    }

    @Override
    public int getChannel() {
        return super.getChannel();
    }

    @Override
    public void setChannel(int channel) {
        super.setChannel(channel);
    }

    /**
     * Gets the current aspect ratio.
     * When stretching to fill, this is equivalent to calling {@code view.getWidth() / view.getHeight()}
     * When retaining the native aspect ratio, this is equivalent to calling {@code view.getVideoWidth() / view.getVideoHeight()}
     */
    @Override
    public float getAspectRatio() {
        // Float division: a 1920 by 1080 source gives about 1.78. A zero height yields Infinity,
        // or NaN when the width is also zero, rather than an exception.
        return super.isKeepVideoAspectRatio()
                ? (float) getVideoWidth() / getVideoHeight()
                : (float) getWidth() / getHeight();
    }

    @Override
    public ImageQuality getQuality() {
        return super.getImageQuality();
    }
    @Override
    public boolean setQuality(ImageQuality quality) {
        // Null returns false without touching the parent; otherwise the value is converted with
        // DahuaImageQuality.From and the parent's result is returned.
        return quality != null && super.setImageQuality(DahuaImageQuality.From(quality));
    }

    @Override
    public void setVolume(float volume) {
        // Clamps to the range 0 to 1 before forwarding; for example, 1.5 becomes 1 and -0.2
        // becomes 0.
        if (volume > 1.f) {volume = 1.f;}
        else if (volume < 0.f) {volume = 0.f;}
        super.setVolume(volume);
    }

    //region <I do nothing here. Just override. So ignore!>

    @Override
    public void mute() {
        super.mute();
    }
    @Override
    public boolean toggleMute() {return super.toggleMute();}
    @Override
    public void unMute() {
        super.unMute();
    }

    @Override
    public void setSubStream(boolean subStream) {
        super.setSubStream(subStream);
    }

    //endregion


    @Override
    public void start() {
        // The event listener hears the start request before the parent actually starts.
        invokeCamRequestStart();
        super.start();
    }

    @Override
    public void postSafe(Runnable runnable) {
        throw new IllegalAccessError();
    }

    @Override
    public void postSafeDelayed(Runnable runnable, int i) {
        CamViewUtils.postRunnableDelayed(this, runnable, i);
    }

    @Override
    public void setCamEventListener(CamEventListener listener) {
        this.camEventListener = listener;
    }

    @Override
    public void setConfigChangedListener(ConfigChangedListener listener) {
        this.configChangedListener = listener;
    }

    @Override
    public int getPtzAbilities() {
        return 7;
    }

    @Override
    public void startSpeech() {
        // Returns early while already speaking. Otherwise it sets the flag optimistically, applies
        // the push-to-talk mode, then starts talking, and resets the flag to false if startTalk
        // fails.
        if (getIsSpeaking()) {return;}

        speaking2.set(true);
        super.sendTalkData(pushToTalk.get());
        if (!RecorderView.this.startTalk()) {
            speaking2.set(false);
        }
    }

    @Override
    public void stopSpeech() {
        // Stops only while talking, then refreshes the flag from the parent, because stopTalk may
        // not have ended the session.
        if (getIsSpeaking()) {this.stopTalk();}
        speaking2.set(getIsSpeaking());
    }

    @Override
    public boolean toggleSpeech() {
        // The result is read after the toggle, so a failed start reports false.
        if (getIsSpeaking()) {stopSpeech();}
        else {startSpeech();}

        return getIsSpeaking();
    }

    @Override
    public void setPushToTalk(boolean enabled) {
        // Stores the mode for later startSpeech calls and applies it to the current session
        // immediately.
        pushToTalk.set(enabled);
        sendTalkData(enabled);
    }

    /**
     * Sends pan, tilt and zoom moves to the recorder; at most one move is active at a time,
     * tracked in currentMode.
     */
    public static class RecorderPTZListener extends PTZListener
    {
        public PtzMode currentMode = PtzMode.None;
        public WeakReference<RecorderView> viewRef;

        public RecorderPTZListener(RecorderView view) {
            super(view);
            viewRef = new WeakReference<>(view);
            // Sets the parent's speed to 1 directly, bypassing the clamping override below.
            super.setSpeed(1);
        }

        @Override
        public void dispose() {
            // Clearing the reference makes every later executeCmd call return immediately.
            if (viewRef != null) {
                viewRef.clear();
                viewRef = null;
            }
            super.dispose();
        }

        @Override
        public void executeCmd(PtzMode mode) {
            // Silently ignores the command unless the view still exists, the recorder login is
            // logged in, is not logging out, allows PTZ and has a non-zero handle.
            if (viewRef == null) {return;}
            RecorderView view = viewRef.get();
            if (view == null) {return;}

            DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
            if (login == null || !login.isLoggedIn() || login.isLoggingOut() || !login.canPtz()) {return;}

            long loginHandle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
            if (loginHandle == 0L) {return;}

            // An active move is ended first: its code is resent with true as the final argument
            // and currentMode is cleared. Repeating the current mode is a no-op, so a held button
            // does not resend.
            if (currentMode != PtzMode.None) {
                if (mode == currentMode) {return;}
                INetSDK.SDKPTZControlEx(loginHandle, view.getChannel(), toPtzCode(currentMode), getSpeed(), getSpeed(), 0, true);
                currentMode = PtzMode.None;
            }

            // None and Stop send nothing, so together with the block above they only end the
            // active move. Any other mode becomes current only when the SDK call returns true.
            switch (mode) {
                default: if (INetSDK.SDKPTZControlEx(loginHandle, view.getChannel(), toPtzCode(mode), getSpeed(), getSpeed(), 0, false)) {currentMode = mode;}break;
                case None: break;
                case Stop: break;
            }
        }

        /**
         * Maps each direction or zoom mode to the SDK's numeric command; modes not listed, such as
         * None and Stop, map to -1.
         */
        public static int toPtzCode(PtzMode mode) {
            switch (mode) {
                case Up: return 0;
                case Down: return 1;
                case Left: return 2;
                case Right: return 3;
                case LeftDown: return 34;
                case RightDown: return 35;
                case LeftUp: return 32;
                case RightUp: return 33;
                case ZoomIn: return 4;
                case ZoomOut: return 5;
                default: return -1;
            }
        }

        @Override
        public final int getSpeed() {
            // Returns the constant 5, which executeCmd passes as both speed arguments; values
            // stored through setSpeed are not read here.
            return 5;
        }

        @Override
        public final void setSpeed(int speed) {
            // Clamps to the range 1 to 8 before storing; for example, 0 becomes 1 and 12 becomes
            // 8.
            if (speed < 1) {
                super.setSpeed(1);
            }
            else {
                super.setSpeed(Math.min(speed, 8));
            }
        }
    }

    @Override
    public PTZListener getPtzListener() {
        // Each call returns a new listener that holds this view only through a weak reference.
        return new RecorderPTZListener(this);
    }

    //region CTors

    public RecorderView(Context context) {this(context, (AttributeSet)null);}

    @SuppressWarnings("unused")
    public RecorderView(Context context, boolean isMirrored) {
        super(context, isMirrored);
    }

    @SuppressWarnings("unused")
    public RecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the channel after the attribute-less constructor has run.
     */
    public RecorderView(Context context, int channel) {
        this(context, (AttributeSet)null);
        setChannel(channel);
    }

    //endregion
}
