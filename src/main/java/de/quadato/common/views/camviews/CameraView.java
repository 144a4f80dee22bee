/*
 * Abstract base for camera display widgets, where each optional feature query answers either by
 * checking whether the concrete subclass implements a matching marker interface or by handing the
 * view to CamViewUtils. The state the methods share is the two listeners, the playing flag and an
 * attachment flag. Subclasses report connection progress through the invoke methods, which do
 * nothing while no event listener is set, and they must override start and stop, whose base
 * versions throw. Work is moved to the UI thread through ensureUIThread,
 * ApplicationContextProvider.EnsureUiThread or the postSafe helpers. Toasts are shown with
 * ToastCompat, and a failure is reported as false instead of being thrown.
 */
package de.quadato.common.views.camviews;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.AnyThread;
import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.exceptions.MustImplementException;
import de.quadato.lupusec.CamViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import me.drakeet.support.toast.ToastCompat;

@Keep
public abstract class CameraView extends LinearLayout implements CamView {

    private static final String TAG = CameraView.class.getSimpleName();
    public CamView.CamEventListener camEventCallback;
    public CamView.ConfigChangedListener configChangedListenerCallback;
    public boolean isPlaying;
    /**
     * This flag is atomic so isAttached can be read from any thread; it changes only in onAttach
     * and onDetach, so subclasses that override them must call super.
     */
    private final AtomicBoolean isAttachedToWindow = new AtomicBoolean(false);

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Keeps a valid orientation: any inflated or inherited value other than HORIZONTAL or
        // VERTICAL falls back to VERTICAL.
        if (!(getOrientation() == HORIZONTAL || getOrientation() == VERTICAL))
            setOrientation(VERTICAL);
    }

    //region Editor

    @Override
    public boolean canDetectMotion() {
        // Capability checks like this one are answered from the runtime type, so a subclass gains
        // a feature just by implementing the marker interface, with no separate flag to keep in
        // sync.
        return this instanceof Events;
    }

    @Override
    public boolean canKeepAspectRatio(){
        return this instanceof AspectRatio;
    }

    /**
     * Indicates support for overriding motion detection state
     *
     * @return True if supported at all
     */
    @Override
    public boolean canOverrideMotionDetection() {
        return this instanceof OverrideMotionDetection;
    }

    @Override
    public boolean canOverrideMotionNotification() {
        return this instanceof OverrideMotionNotification;
    }

    @Override
    public boolean canPTZ() {
        return this instanceof PTZ;
    }

    @Override
    public boolean canPTZTour() {
        // Unlike the instanceof checks, the answer here comes entirely from
        // CamViewUtils.isNeverSupported for this view.
        return CamViewUtils.isNeverSupported(this);
    }

    @Override
    public boolean canRecord() {
        return this instanceof Recording;
    }

    @Override
    public boolean canRecord15() {
        return this instanceof Recording15;
    }

    @Override
    public boolean canTakeScreenshot() {
        return this instanceof TakeScreenshot;
    }

    @Override
    public boolean canTalk() {
        return this instanceof Speaking;
    }

    @Override
    public void clear() {
    }

    @Override
    public boolean hasAudio() {
        return this instanceof Audio;
    }

    @Override
    public boolean hasAudioPlayback() {
        return CamViewUtils.supportsAudioPlayback(this);
    }

    /**
     * Whether this view supports infrared lighting.
     *
     * @return <value>true</value> if infrared is supported else <value>false</value>
     */
    @Override
    public boolean hasInfrared() {
        return this instanceof Infrared;
    }

    @Override
    public boolean hasLighting() {
        return CamViewUtils.supportsLighting(this);
    }

    @Override
    public boolean hasMultipleStreams() {
        return this instanceof MultipleStreams;
    }

    @Override
    public boolean hasOverlay() {
        return CamViewUtils.supportsOverlay(this);
    }

    @Override
    public boolean hasPresetPoints() {
        return this instanceof PresetPoints;
    }

    @Override
    public boolean hasQuality() {
        return this instanceof Quality;
    }

    @Override
    public boolean hasSiren() {
        return CamViewUtils.supportsSiren(this);
    }

    //region Util
    public void ensureUIThread(Runnable runnable) {
        // When the caller is already on the main looper's thread, the action runs at once;
        // otherwise it is posted to a new Handler on the main looper, so the method returns before
        // the action has run.
        Looper mainLooper = Looper.getMainLooper();
        if (Thread.currentThread() != mainLooper.getThread()) {
            final Handler uiHandler = new Handler(mainLooper);
            uiHandler.post(() -> {
                // On the posted path a NullPointerException is only logged, and a Disposable
                // runnable is disposed after it runs, whether or not it threw.
                try {
                    runnable.run();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                } finally {
                    if (runnable instanceof Disposable) {
                        ((Disposable) runnable).dispose();
                    }
                }
            });
        } else {
            // On the direct path an IllegalStateException is also swallowed, and a Disposable
            // runnable is not disposed here.
            try {
                runnable.run();
            } catch (IllegalStateException | NullPointerException ex) {
                ex.printStackTrace();
            }
        }

    }
    //endregion

    //region Internal callback util

    public void invokeCamConnectFailed() {
        // Each invoke method does nothing while no event listener is set and calls the listener on
        // the caller's own thread, unlike invokeConfigChanged.
        if (camEventCallback != null)
            camEventCallback.onCamConnectFailed();
    }

    public void invokeCamConnectSuccess() {
        if (camEventCallback != null)
            camEventCallback.onCamConnectSuccess();
    }

    public void invokeCamConnectionLost() {
        if (camEventCallback != null)
            camEventCallback.onCamConnectionLost();
    }

    public void invokeCamFirstPictureReceived() {
        if (camEventCallback != null)
            camEventCallback.onCamFirstPictureReceived();
    }

    public void invokeCamLoginFailed() {
        if (camEventCallback != null)
            camEventCallback.onCamLoginFailed();
    }

    public void invokeCamRequestStart() {
        if (camEventCallback != null)
            camEventCallback.onCamRequestStart();
    }

    /**
     * Will invoke the config changed listener after ensuring that the action is being executed on the UI thread.
     */
    @AnyThread
    public void invokeConfigChanged() {
        // The view reaches run through the WeakRunnable, and the listener field is read only when
        // run executes, so a listener replaced between posting and running is the one that gets
        // called.
        ApplicationContextProvider.EnsureUiThread(new WeakRunnable<CameraView>(this) {
            @Override
            public void run(@NonNull CameraView obj) {
                if (obj.configChangedListenerCallback != null) {
                    obj.configChangedListenerCallback.onConfigChanged(obj);
                }
            }
        });
    }
    //endregion

    @Override
    public boolean isAttached() {
        return isAttachedToWindow.get();
    }

    @Override
    public boolean isBuffering() {
        return this instanceof Buffering;
    }

    @Override
    public boolean isMultiChannel() {
        return this instanceof MultiChannel;
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public boolean isScalable() {
        return this instanceof Scalable;
    }

    @Override
    @CallSuper
    public void onAttach() {
        // Subclasses overriding this must call super, or isAttached keeps reporting false.
        isAttachedToWindow.set(true);
    }

    //endregion

    @Override
    @CallSuper
    public void onDetach() {
        isAttachedToWindow.set(false);
    }

    @Override
    public void postSafe(Runnable action) {
        // Scheduling is delegated to CamViewUtils, which receives this view together with the
        // action.
        CamViewUtils.postRunnable(this, action);
    }

    @Override
    public void postSafeDelayed(Runnable action, int timeMillis) {
        CamViewUtils.postRunnableDelayed(this, action, timeMillis);
    }

    public boolean showToast(CharSequence message) {
        final Context c = getContext();
        // Without a context no toast can be built, so false is returned; a RuntimeException from
        // ToastCompat is logged and also turned into false.
        if (c == null) return false;

        try {
            ToastCompat.makeText(c, message, Toast.LENGTH_LONG).show();
            return true;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public boolean showToast(@StringRes int message) {
        final Context c = getContext();
        if (c == null) return false;

        try {
            final String alarmName;
            final Resources resources = getResources();
            // If Resources is missing the label is empty, and an empty or null label skips the
            // toast.
            if (resources == null) alarmName = "";
            else alarmName = resources.getString(message);
            if (alarmName != null && !alarmName.isEmpty()) {
                ToastCompat.makeText(c, alarmName, Toast.LENGTH_LONG).show();
            }
            // True is returned even when the toast was skipped because the label was empty, so
            // true means nothing threw, not that a toast was shown.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void setCamEventListener(CamEventListener camEventListener) {
        camEventCallback = camEventListener;
    }

    @Override
    public void setConfigChangedListener(ConfigChangedListener listener) {
        this.configChangedListenerCallback = listener;
    }

    //region Visibility

    @Override
    public void start() {
        // The base start and stop throw through MustImplementException, so each concrete view has
        // to override both.
        MustImplementException.Throw();
    }

    @Override
    public void stop() {
        MustImplementException.Throw();
    }
    //endregion
}
