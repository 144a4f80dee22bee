/*
 * Reads and changes stream volume and mute state through the activity's AudioManager. Volume reads
 * are posted to the UI thread, and the caller blocks on a ManualResetEvent until readVolume fills
 * a VolumeResult and signals it. Mute reads use isStreamMute, through reflection below API 23.
 * When a mute read throws, they fall back to the state last recorded in mutedStreams by
 * SetAudioStreamMuted. Volume writes scale a 0 to 1 fraction to the stream's maximum index and
 * post setStreamVolume to the UI thread without waiting.
 */
package de.quadato.common.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.threading.ManualResetEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static volume and mute helpers. The overloads without an Activity use the current one from
 * ApplicationContextProvider, and every public entry point except the volume reads locks on the class.
 */
public final class AudioUtil {

    /**
     * Last mute value set through SetAudioStreamMuted, keyed by stream type; IsStreamMuted reads
     * it only when querying the AudioManager throws something its inner handlers do not catch.
     */
    public static final ConcurrentHashMap<Integer, Boolean> mutedStreams = new ConcurrentHashMap<>();

    public static float GetAudioStreamVolume(int streamType) {
        return GetAudioStreamVolume(ApplicationContextProvider.GetCurrentActivity(), streamType);
    }

    public static synchronized boolean IsStreamMuted(int streamType) {
        return IsStreamMuted(ApplicationContextProvider.GetCurrentActivity(), streamType);
    }

    public static synchronized boolean SetAudioStreamMuted(int streamType, boolean value) {
        return SetAudioStreamMuted(ApplicationContextProvider.GetCurrentActivity(), streamType, value);
    }

    public static synchronized boolean SetAudioStreamVolume(int streamType, float value) {
        return SetAudioStreamVolume(ApplicationContextProvider.GetCurrentActivity(), streamType, value);
    }

    public static float GetAudioStreamVolume(Activity activity, final int streamType) {
        if (activity == null) {
            throw new NullPointerException("activity");
        }
        // The result starts at -1, so -1 comes back whenever the UI-thread read never stores a
        // value.
        final VolumeResult result = new VolumeResult();
        try {
            AudioManager sam = (AudioManager) activity
                    .getSystemService(Context.AUDIO_SERVICE);
            ManualResetEvent waitObject = new ManualResetEvent(false);
            try {
                // If the caller is already on the UI thread, runOnUiThread runs the lambda at
                // once, so the event is set before waitOne is reached.
                activity.runOnUiThread(() -> readVolume(sam, streamType, result, waitObject));
                waitObject.waitOne();
            } finally {
                // Disposed in finally so the event is released even when waiting throws.
                waitObject.dispose();
            }
        } catch (Throwable e) {
            // Any failure is swallowed, and the method returns whatever the read stored, otherwise
            // -1.
            e.printStackTrace();
        }
        return result.volume;
    }

    public static synchronized boolean IsStreamMuted(Activity activity, int streamType) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        boolean isMuted = false;
        try {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                // No audio service means the stream is reported as not muted.
                return false;
            }
            try {
                int apiLevel = android.os.Build.VERSION.SDK_INT;
                // From API 23 isStreamMute is called directly; below that the same method is
                // looked up and invoked reflectively.
                if (apiLevel >= Build.VERSION_CODES.M) {
                    isMuted = audioManager.isStreamMute(streamType);
                } else {
                    Method isStreamMute = AudioManager.class
                            .getMethod("isStreamMute", int.class);
                    if (!isStreamMute.isAccessible()) {
                        isStreamMute.setAccessible(true);
                    }
                    isMuted = (Boolean) isStreamMute.invoke(audioManager,
                            streamType);
                }
            } catch (NoSuchMethodException e) {
                // Reflection failures leave isMuted false; they do not reach the mutedStreams
                // fallback below.
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            // Only other throwables, such as a failing system service call, fall back to the
            // recorded mute state, and a stream never set here stays false.
            if (mutedStreams.containsKey(streamType)) {
                isMuted = mutedStreams.get(streamType);
            }
        }
        return isMuted;
    }

    public static synchronized boolean SetAudioStreamMuted(Activity activity, int streamType, boolean muted) {
        if (activity == null) {
            throw new NullPointerException("activity");
        }
        try {
            // Already in the requested state counts as success, and mutedStreams is left
            // untouched.
            if (IsStreamMuted(activity, streamType) == muted) {
                String.format("StreamType: %d, Muted: %s, was already set.",
                        streamType, muted);
                return true;
            }
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return false;
            }
            // Below API 23 setStreamMute is used; from 23 on, adjustStreamVolume with ADJUST_MUTE
            // or ADJUST_UNMUTE and flags 0 does the same without showing volume UI.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                audioManager.setStreamMute(streamType, muted);
            } else {
                audioManager.adjustStreamVolume(streamType, muted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
            }

            // Recorded only after the AudioManager call succeeds, so IsStreamMuted's fallback
            // reflects the last change made through this method.
            mutedStreams.put(streamType, muted);

            String.format("StreamType: %d, Muted: %s", streamType, muted);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Any throwable ends with false rather than propagating.
        return false;
    }

    public static synchronized boolean SetAudioStreamVolume(Activity activity, final int streamType, float value) {
        if (activity == null) {
            throw new NullPointerException("activity");
        }
        // The value is a fraction of the stream's maximum, so anything outside 0 to 1 is rejected
        // before touching the service.
        if (value > 1.0F || value < 0.0F) {
            throw new IllegalArgumentException("value");
        }
        try {
            final AudioManager sam = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (sam == null) {
                return false;
            }
            // The cast truncates: with a maximum of 15 and a value of 0.5, 7.5 becomes index 7.
            final int volume = (int) (sam.getStreamMaxVolume(streamType) * value);
            // The change is only posted, so true means it was scheduled, not that the volume
            // already changed.
            activity.runOnUiThread(() -> setVolume(sam, streamType, volume));
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void setVolume(AudioManager sam, int streamType, int volume) {
        sam.setStreamVolume(streamType, volume, 0);
    }

    public static void readVolume(AudioManager sam, int streamType, VolumeResult result, ManualResetEvent waitObject) {
        if (sam != null) {
            try {
                // The ratio of the current to the maximum index: 7 of 15 gives about 0.467.
                result.volume = sam.getStreamVolume(streamType) / (float) sam.getStreamMaxVolume(streamType);
            } catch (Throwable e) {
                // ignore
            } finally {
                // Set in finally so the blocked caller of GetAudioStreamVolume is released even
                // when reading throws.
                waitObject.set();
            }
        }
    }

    /**
     * Mutable holder that lets the UI-thread lambda hand the volume back to the waiting thread; -1
     * marks "not read".
     */
    public static final class VolumeResult {
        public float volume = -1;
    }

}
