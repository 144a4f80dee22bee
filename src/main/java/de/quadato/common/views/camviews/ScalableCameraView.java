package de.quadato.common.views.camviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.annotation.AnyThread;
import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;

import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.camera.ScalableCamView;
import de.quadato.common.types.exceptions.MustImplementException;
import de.quadato.common.views.zoomimageview.ZoomImageView;
import de.quadato.lupusec.CamViewUtils;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import me.drakeet.support.toast.ToastCompat;

@Keep
public abstract class ScalableCameraView extends ZoomImageView implements ScalableCamView, CamView.TakeScreenshot, CamView.AspectRatio {

    /**
     * Atomic so isAttached() can be read from any thread while onAttach and onDetach set it.
     */
    private final AtomicBoolean isAttachedToWindow = new AtomicBoolean(false);
    public float defaultZoom = 1.0f;
    /**
     * Random per instance, so two views never share a uid even for the same camera.
     */
    public final String uid = UUID.randomUUID().toString();
    public boolean isPlaying;

    /**
     * Cached orientation read by isPortrait(); it is not queried live, so it lags until a
     * configuration change or invokeConfigChanged updates it.
     */
    private boolean wasPortrait = false;

    /**
     * Throws IllegalStateException for a null context, so every constructor fails when given no
     * context.
     */
    private static boolean IsPortrait(Context context)
    {
        //We cannot really do much if we get a null context, so throw an exception.
        if (context == null)
            throw new IllegalStateException("The view is not attached to a context.");

        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public ScalableCameraView(Context context) {
        super(context);
        wasPortrait = IsPortrait(context);
    }

    public ScalableCameraView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        wasPortrait = IsPortrait(context);
    }

    public ScalableCameraView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wasPortrait = IsPortrait(context);
    }

    @Override
    public boolean canDetectMotion() {
        return CamViewUtils.supportsEvents(this);
    }

    @Override
    public boolean canKeepAspectRatio() {
        return true;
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
        return true;
    }

    @Override
    public boolean canTalk() {
        return CamViewUtils.supportsSpeaking(this);
    }

    @Override
    public void clear() {
        // Clearing touches the image, so it is routed through ensureUiThread; from a background
        // thread it is dropped if the view has no handler.
        this.ensureUiThread(super::clear);
    }

    @Override
    public float getAspectRatio() {
        return super.getAspectRatio();
    }

    @Override
    public Bitmap getBitmap() {
        return super.getBitmap();
    }

    @Override
    public boolean getKeepAspect() {
        return super.getKeepAspect();
    }

    @Override
    public float getMaxZoom() {
        return super.getMaxZoom();
    }

    @Override
    public boolean hasAudio() {
        return CamViewUtils.supportsAudio(this);
    }

    @Override
    public boolean hasAudioPlayback() {
        return CamViewUtils.supportsAudioPlayback(this);
    }

    @Override
    public boolean hasInfrared() {
        return CamViewUtils.supportsInfrared(this);
    }

    @Override
    public boolean hasLighting() {
        return CamViewUtils.supportsLighting(this);
    }

    @Override
    public boolean hasMultipleStreams() {
        return CamViewUtils.supportsMultipleStreams(this);
    }

    @Override
    public boolean hasOverlay() {
        return CamViewUtils.supportsOverlay(this);
    }

    @Override
    public boolean hasPresetPoints() {
        return CamViewUtils.supportsPresetPoints(this);
    }

    @Override
    public boolean hasQuality() {
        return CamViewUtils.supportsQuality(this);
    }

    @Override
    public boolean hasSiren() {
        return CamViewUtils.supportsSiren(this);
    }

    @AnyThread
    public void invokeConfigChanged() {
        // The runnable holds the view weakly and works on the object passed in, so a view
        // collected before the post runs is not kept alive by the queue.
        final WeakRunnable<ScalableCameraView> run = new WeakRunnable<ScalableCameraView>(this) {
            @Override
            public void run(@NonNull ScalableCameraView object) {
                // The cached orientation is refreshed before the listener runs, so isPortrait()
                // inside the listener already returns the new value; onOrientationChanged is not
                // called here.
                setWasPortrait(object, isPortraitContext(object.getContext()));
                CamView.ConfigChangedListener listener = object.configChangedListenerCallback;
                if (listener != null)
                    listener.onConfigChanged(object);
            }
        };
        ensureUiThread(run);
    }

    @Override
    public boolean isAttached() {
        return this.isAttachedToWindow.get();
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
    public boolean isPlaying() {
        return this.isPlaying;
    }

    public boolean isPortrait() {
        return wasPortrait;
    }

    @Override
    public boolean isScalable() {
        return true;
    }

    @Override
    public boolean isZoomed() {
        return super.isZoomed();
    }

    /**
     * Subclasses must call super, otherwise isAttached() keeps reporting the previous state.
     */
    @Override
    @CallSuper
    public void onAttach() {
        this.isAttachedToWindow.set(true);
    }

    @Override
    @CallSuper
    public void onDetach() {
        this.isAttachedToWindow.set(false);
    }

    /**
     * Empty hook for subclasses, called on the UI thread from onConfigurationChanged with the
     * previous and current orientation.
     */
    public void onOrientationChanged(boolean oldIsPortrait, boolean newIsPortrait) {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isPortrait = isPortraitContext(getContext());
        // Fires only when the orientation actually flips; other configuration changes leave the
        // cache and the hook untouched.
        if (wasPortrait != isPortrait) {
            // The old value is kept before overwriting so the hook receives both values while
            // isPortrait() already reports the new one.
            boolean wasPortrait = this.wasPortrait;
            this.wasPortrait = isPortrait;
            onOrientationChanged(wasPortrait, isPortrait);
        }
    }

    @Override
    public void postSafe(Runnable runnable) {
        CamViewUtils.postRunnable(this, runnable);
    }

    @Override
    public void postSafeDelayed(Runnable runnable, int delayMillis) {
        CamViewUtils.postRunnableDelayed(this, runnable, delayMillis);
    }

    public void resetZoom() {
        super.resetScale();
    }

    /**
     * Null means no listener; every invoke method checks for it.
     */
    public CamView.CamEventListener camEventCallback;
    @Override
    public void setCamEventListener(CamView.CamEventListener listener) {
        camEventCallback = listener;
    }

    /**
     * Null means invokeConfigChanged only refreshes the cached orientation.
     */
    public CamView.ConfigChangedListener configChangedListenerCallback;
    @Override
    public void setConfigChangedListener(CamView.ConfigChangedListener listener) {
        configChangedListenerCallback = listener;
    }

    @Override
    public void setKeepAspect(boolean keepAspect) {
        super.setKeepAspect(keepAspect);
    }

    @Override
    public void setMaxZoom(float maxZoom) {
        super.setMaxZoom(maxZoom);
    }

    @Override
    public void setMovementEnabled(boolean enable) {
        super.setMovementEnabled(enable);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
    }

    @Override
    public void setZoom(float scale) {
        super.setZoom(scale);
    }

    /**
     * Subclasses must override start and stop; the base versions always throw through
     * MustImplementException.
     */
    @Override
    public void start() {
        MustImplementException.Throw();
    }

    @Override
    public void stop() {
        MustImplementException.Throw();
    }

    public static boolean isPortraitContext(Context context)
    {
        return IsPortrait(context);
    }

    /**
     * Writes the cache directly without calling onOrientationChanged.
     */
    public static void setWasPortrait(ScalableCameraView view, boolean newWasPortrait)
    {
        view.wasPortrait = newWasPortrait;
    }

    /**
     * Executes the given runnable on the UI thread.
     * If called at the UI thread, the runnable will be executed directly.
     * If the current thread is not the UI thread, it will be posted to the
     * {@link #getHandler() view's handler}.
     *
     * if the runnable implements {@link Disposable}, then it will
     * be {@link Disposable#dispose() disposed} after running.
     *
     * @param runnable the runnable to run on the UI thread
     */
    public void ensureUiThread(final Runnable runnable)
    {
        final Looper looper = Looper.getMainLooper();
        // Compares thread ids so that a call from the main thread runs at once instead of being
        // queued behind pending work.
        if (Thread.currentThread().getId() != looper.getThread().getId()) {
            Handler viewHandler = getHandler();
            // Without a handler the view is detached and the runnable is dropped.
            if (viewHandler != null) {
                viewHandler.post(() -> {
                    try {
                        runnable.run();
                    }
                    catch (NullPointerException ex)
                    {
                        ex.printStackTrace();
                    }
                    finally {
                        if (runnable instanceof Disposable)
                            ((Disposable)runnable).dispose();
                    }
                });
            }
        }
        else {
            // This path also swallows IllegalStateException, so a null context reaching IsPortrait
            // from invokeConfigChanged is logged rather than thrown.
            try {
                runnable.run();
            }
            catch (IllegalStateException | NullPointerException ex) {
                ex.printStackTrace();
            }
            finally {
                if (runnable instanceof Disposable)
                    ((Disposable)runnable).dispose();
            }
        }
    }

    /**
     * Calls the {@link CamView.CamEventListener#onCamConnectFailed()} method on the
     * {@link #setCamEventListener(CamView.CamEventListener)} callback.
     * <p>
     * If there's no such callback set, this method will not do anything.
     * </p>
     */
    public void invokeCamConnectFailed() {
        // The field is read once into a local so the null check and the call use the same listener
        // even if it is replaced concurrently.
        CamView.CamEventListener callback = camEventCallback;
        if (callback != null)
            callback.onCamConnectFailed();
    }

    /**
     * Calls the {@link CamView.CamEventListener#onCamConnectSuccess()} method on the
     * {@link #setCamEventListener(CamView.CamEventListener)} callback.
     * <p>
     * If there's no such callback set, this method will not do anything.
     * </p>
     */
    public void invokeCamConnectSuccess() {
        CamView.CamEventListener callback = camEventCallback;
        if (callback != null)
            callback.onCamConnectSuccess();
    }

    /**
     * Calls the {@link CamView.CamEventListener#onCamConnectionLost()} method on the
     * {@link #setCamEventListener(CamView.CamEventListener)} callback.
     * <p>
     * If there's no such callback set, this method will not do anything.
     * </p>
     */
    public void invokeCamConnectionLost() {
        CamView.CamEventListener callback = camEventCallback;
        if (callback != null)
            callback.onCamConnectionLost();
    }

    /**
     * Calls the {@link CamView.CamEventListener#onCamFirstPictureReceived()} method on the
     * {@link #setCamEventListener(CamView.CamEventListener)} callback.
     * <p>
     * If there's no such callback set, this method will not do anything.
     * </p>
     */
    public void invokeCamFirstPictureReceived() {
        CamView.CamEventListener callback = camEventCallback;
        if (callback != null)
            callback.onCamFirstPictureReceived();
    }

    /**
     * Calls the {@link CamView.CamEventListener#onCamLoginFailed()} method on the
     * {@link #setCamEventListener(CamView.CamEventListener)} callback.
     * <p>
     * If there's no such callback set, this method will not do anything.
     * </p>
     */
    public void invokeCamLoginFailed() {
        CamView.CamEventListener callback = camEventCallback;
        if (callback != null)
            callback.onCamLoginFailed();
    }

    /**
     * Calls the {@link CamView.CamEventListener#onCamRequestStart()} method on the
     * {@link #setCamEventListener(CamView.CamEventListener)} callback.
     * <p>
     * If there's no such callback set, this method will not do anything.
     * </p>
     */
    public void invokeCamRequestStart() {
        CamView.CamEventListener callback = camEventCallback;
        if (callback != null)
            callback.onCamRequestStart();
    }

    /**
     * Returns false when there is no context, no message, or showing the toast throws.
     */
    public boolean showToast(CharSequence msg)
    {
        Context ctx = getContext();
        if (ctx != null && msg != null) {
            try {
                ToastCompat.makeText(ctx, msg, Toast.LENGTH_LONG).show();
                return true;
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Tries to show a toast with the contents of the given resource id.
     *
     * @param strId the id of the resource to get the text to show in the toast from.
     * @return false, if the toast cannot be shown.
     */
    @UiThread
    public boolean showToast(@StringRes int strId)
    {
        Context ctx = getContext();
        if (ctx != null) {
            try {
                Resources res = getResources();
                // Missing resources yield an empty message, which takes the false path below
                // instead of showing an empty toast.
                String message = res == null ? "" : res.getString(strId);
                // A resource that resolves to an empty string is also reported as not shown.
                if (!message.isEmpty()) {
                    ToastCompat.makeText(ctx, message, Toast.LENGTH_LONG).show();
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }
}
