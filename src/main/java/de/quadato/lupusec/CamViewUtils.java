/*
 * Schedules work on a camera view's UI handler and tests which optional capabilities a camera view
 * offers. The two post methods wrap the runnable so that some runtime exceptions are logged
 * instead of propagated. When the runnable is also Disposable, the wrapper disposes it after it
 * runs, whether it finishes, is swallowed or fails. Capability checks are instanceof tests against
 * CamView sub-interfaces and keep no state.
 */
package de.quadato.lupusec;

import android.os.Handler;
import android.view.View;

import de.quadato.common.types.Disposable;
import de.quadato.common.types.camera.CamView;

public final class CamViewUtils {
    /**
     * Nothing is scheduled when the runnable is null or the view has no handler; in those cases
     * the runnable is neither run nor disposed.
     */
    public static void postRunnable(CamView camView, final Runnable runnable) {
        if (runnable != null) {
            // The view must also be an android View, otherwise the cast throws ClassCastException;
            // getHandler returns null while the view is not attached to a window.
            Handler handler = ((View) camView).getHandler();
            if (handler != null) {
                handler.post(() -> {
                    try {
                        runnable.run();
                    } catch (IllegalStateException | NullPointerException e) {
                        // IllegalStateException and NullPointerException are only printed, so the
                        // posted task ends normally and falls through to the disposal below.
                        e.printStackTrace();
                    } catch (Throwable th) {
                        // Any other throwable disposes the runnable first and is then rethrown on
                        // the handler's thread.
                        if (runnable instanceof Disposable) {
                            ((Disposable) runnable).dispose();
                        }
                        throw th;
                    }
                    // Reached after a normal run or a swallowed exception; together with the
                    // branch above, a Disposable runnable is disposed once per execution.
                    if (runnable instanceof Disposable) {
                        ((Disposable) runnable).dispose();
                    }
                });
            }
        }
    }

    /**
     * Same contract as postRunnable. delayMillis is given to postDelayed.
     */
    public static void postRunnableDelayed(CamView camView, final Runnable runnable, int delayMillis) {
        if (runnable != null) {
            // The handler is read once, when posting; a view that is not attached at that moment
            // drops the task.
            Handler handler = ((View) camView).getHandler();
            if (handler != null) {
                handler.postDelayed(() -> {
                    try {
                        runnable.run();
                    } catch (IllegalStateException | NullPointerException e) {
                        e.printStackTrace();
                    } catch (Throwable th) {
                        if (runnable instanceof Disposable) {
                            ((Disposable) runnable).dispose();
                        }
                        throw th;
                    }
                    if (runnable instanceof Disposable) {
                        ((Disposable) runnable).dispose();
                    }
                }, delayMillis);
            }
        }
    }

    /**
     * Each supports method answers by checking whether the view implements the matching CamView
     * sub-interface; a null view gives false because instanceof is false for null.
     */
    public static boolean supportsEvents(CamView camView) {
        return camView instanceof CamView.Events;
    }

    public static boolean supportsAspectRatio(CamView camView) {
        return camView instanceof CamView.AspectRatio;
    }

    public static boolean supportsMotionDetectionOverride(CamView camView) {
        return camView instanceof CamView.OverrideMotionDetection;
    }

    public static boolean supportsMotionNotificationOverride(CamView camView) {
        return camView instanceof CamView.OverrideMotionNotification;
    }

    public static boolean supportsPtz(CamView camView) {
        return camView instanceof CamView.PTZ;
    }

    /**
     * Returns false for any view, null included, without inspecting it.
     */
    public static boolean isNeverSupported(CamView camView) {
        return false;
    }

    public static boolean supportsRecording(CamView camView) {
        return camView instanceof CamView.Recording;
    }

    public static boolean supportsRecording15(CamView camView) {
        return camView instanceof CamView.Recording15;
    }

    public static boolean supportsScreenshot(CamView camView) {
        return camView instanceof CamView.TakeScreenshot;
    }

    public static boolean supportsSpeaking(CamView camView) {
        return camView instanceof CamView.Speaking;
    }

    public static boolean supportsAudio(CamView camView) {
        return camView instanceof CamView.Audio;
    }

    public static boolean supportsAudioPlayback(CamView camView) {
        return camView instanceof CamView.AudioPlayback;
    }

    public static boolean supportsInfrared(CamView camView) {
        return camView instanceof CamView.Infrared;
    }

    public static boolean supportsLighting(CamView camView) {
        return camView instanceof CamView.Lighting;
    }

    public static boolean supportsMultipleStreams(CamView camView) {
        return camView instanceof CamView.MultipleStreams;
    }

    public static boolean supportsOverlay(CamView camView) {
        return camView instanceof CamView.Overlay;
    }

    public static boolean supportsPresetPoints(CamView camView) {
        return camView instanceof CamView.PresetPoints;
    }

    public static boolean supportsQuality(CamView camView) {
        return camView instanceof CamView.Quality;
    }

    public static boolean supportsSiren(CamView camView) {
        return camView instanceof CamView.Siren;
    }

    public static boolean supportsBuffering(CamView camView) {
        return camView instanceof CamView.Buffering;
    }

    public static boolean supportsMultiChannel(CamView camView) {
        return camView instanceof CamView.MultiChannel;
    }

    public static boolean supportsScalable(CamView camView) {
        return camView instanceof CamView.Scalable;
    }
}
