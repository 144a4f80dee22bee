/*
 * Reads and changes Android audio stream volume and mute state, and builds the audio attributes
 * and PCM format used for media playback. Volume is handled as a fraction of the stream's maximum,
 * from 0 to 1. volumeCache keeps the last fraction per stream, where -1 marks a failed read or a
 * stream that was muted before an unmute. The stateful methods lock the class, and the overloads
 * without an Activity use the provider's current activity. Muting first calls IsStreamMuted and
 * GetAudioStreamVolume, while volume setting hands the actual change to the UI thread.
 */
package de.quadato.common.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Build;

import androidx.annotation.FloatRange;
import androidx.annotation.RequiresApi;
import androidx.media.AudioAttributesCompat;

import de.quadato.common.ApplicationContextProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class NewAudioUtilTry {
    /**
     * Maps a stream type to its last volume fraction or -1. GetAudioStreamVolume leaves a stored
     * -1 in place, so a mute marker survives later reads.
     */
    public static final ConcurrentHashMap<Integer, Float> volumeCache = new ConcurrentHashMap<>();

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static AudioAttributesCompat GetAudioAttributes() {
        return GetAudioAttributes(AudioManager.STREAM_MUSIC);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static AudioFormat GetAudioFormat(int sampleRateInHz) {
        AudioFormat.Builder builder = new AudioFormat.Builder();
        builder.setEncoding(AudioFormat.ENCODING_PCM_16BIT);
        builder.setSampleRate(sampleRateInHz);
        builder.setChannelMask(AudioFormat.CHANNEL_OUT_MONO);
        return builder.build();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static AudioAttributesCompat GetAudioAttributes(int audioManagerStream) {

        AudioAttributesCompat.Builder builder = new AudioAttributesCompat.Builder();
        builder.setContentType(AudioAttributesCompat.CONTENT_TYPE_MOVIE);
        builder.setUsage(AudioAttributesCompat.USAGE_MEDIA);
        builder.setLegacyStreamType(audioManagerStream);
        return builder.build();
    }

    /**
     * Reads the volume on the calling thread. Returns -1 when the read failed.
     */
    @FloatRange(from = 0, to = 1)
    public static synchronized float GetAudioStreamVolume(Activity activity, int audioManagerStream) {
        if (activity == null)
            throw new IllegalArgumentException("activity is null");

        // Starts at -1, so a missing AudioManager or a failed read returns -1.
        VolumeResult result = new VolumeResult();
        try {
            final AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            readVolume(audioManager, audioManagerStream, result);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        // Objects.equals(-1f, null) is false, so the first read for a stream is always cached;
        // only a stored -1 blocks the update. E.g. stored 0.4 and a new read of 0.6 caches 0.6,
        // but a stored -1 stays -1 while 0.6 is still returned.
        final Float tryFromCache = volumeCache.get(audioManagerStream);
        if (!Objects.equals(-1f, tryFromCache))
            volumeCache.put(audioManagerStream, result.volume);
        return result.volume;
    }

    public static void readVolume(AudioManager audioManager, int audioManagerStream, VolumeResult result) {
        if (audioManager != null) {
            try {
                // Fraction of the stream's maximum, e.g. 7 of 15 gives about 0.467. If the read
                // throws, volume stays -1.
                result.volume = (float) audioManager.getStreamVolume(audioManagerStream) / audioManager.getStreamMaxVolume(audioManagerStream);
            } catch (Throwable ignored) {
            }
        }
    }

    @FloatRange(from = 0, to = 1)
    public static synchronized float GetAudioStreamVolume(int audioManagerStream) {
        return GetAudioStreamVolume(ApplicationContextProvider.GetCurrentActivity(), audioManagerStream);
    }

    public static synchronized boolean IsStreamMuted(Activity activity, int audioManagerStream) {
        if (activity == null)
            throw new IllegalArgumentException("activity is null");
        boolean result = false;
        try {
            final AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // With no audio service available, the stream is reported as not muted.
            if (audioManager == null)
                return false;

            // From API 23 isStreamMute is public; on older levels it is looked up by reflection.
            // Any failure is printed and leaves result false.
            try {
                //noinspection ConstantConditions
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    result = audioManager.isStreamMute(audioManagerStream);
                } else {
                    result = (boolean) AudioManager.class.getMethod("isStreamMute", int.class).invoke(audioManager, audioManagerStream);
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (Throwable ignore) {
            if (volumeCache.containsKey(audioManagerStream)) {
                final Float vol = volumeCache.get(audioManagerStream);
                result = vol != -1;
            }
        }
        return result;
    }

    public static synchronized boolean IsStreamMuted(int audioManagerStream) {
        return IsStreamMuted(ApplicationContextProvider.GetCurrentActivity(), audioManagerStream);
    }

    public static synchronized boolean SetAudioStreamMuted(Activity activity, int audioManagerStream, boolean value) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        Float lastVol = null;
        try {
            // Nested calls take the same class lock again, which Java allows for the thread
            // already holding it.
            boolean isMuted = IsStreamMuted(activity, audioManagerStream);
            // Being already in the requested state counts as success and leaves the cache
            // untouched.
            if (isMuted == value) {
                String.format("StreamType: %d, Muted: %s, was already set.", audioManagerStream, value);
                return true;
            }

            // Remembers what to restore: -1 when unmuting a muted stream, otherwise the current
            // fraction. GetAudioStreamVolume here uses the provider's current activity, not the
            // activity passed in.
            lastVol = isMuted
                      ? -1f
                      : GetAudioStreamVolume(audioManagerStream);

            final AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return false;
            }

            // isVolumeFixed exists from API 21, and earlier levels are treated as adjustable. A
            // fixed volume throws, is caught below, and the method still returns true.
            boolean canMute = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                              ? !audioManager.isVolumeFixed()
                              : true;

            if (!canMute)
                throw new Exception(" Audio is fixed!");

            // Below API 23 this uses setStreamMute; from 23 it uses adjustStreamVolume with
            // ADJUST_MUTE or ADJUST_UNMUTE and flags 0, so no volume UI is shown.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                audioManager.setStreamMute(audioManagerStream, value);
            } else {
                audioManager.adjustStreamVolume(audioManagerStream, value
                                                                    ? AudioManager.ADJUST_MUTE
                                                                    : AudioManager.ADJUST_UNMUTE, 0);
            }
            String.format("StreamType: %d, Muted: %s", audioManagerStream, value);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        // lastVol is set once the current state has been read, so the cache is updated even when
        // the change itself threw afterwards.
        if (lastVol != null) {
            volumeCache.put(audioManagerStream, lastVol);
        }
        // Apart from a null activity, which throws, every path returns true except a missing
        // AudioManager; other exceptions are only printed.
        return true;
    }

    public static synchronized boolean SetAudioStreamMuted(int audioManagerStream, boolean value) {
        return SetAudioStreamMuted(ApplicationContextProvider.GetCurrentActivity(), audioManagerStream, value);
    }

    public static synchronized boolean SetAudioStreamVolume(Activity activity, int audioManagerStream, @FloatRange(from = 0, to = 1) float value) {
        if (activity == null)
            throw new IllegalArgumentException("activity is null");
        // NaN needs its own check because every comparison with NaN is false.
        if (value > 1 || value < 0 || Float.isNaN(value))
            throw new IllegalArgumentException("value is out of range");

        try {
            final AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null)
                return false;
            // The cast truncates toward zero: a maximum of 15 and a value of 0.5 give index 7.
            int setVol = (int) (audioManager.getStreamMaxVolume(audioManagerStream) * value);
            // runOnUiThread runs the change at once on the UI thread and otherwise posts it, so
            // true means only that it was scheduled.
            activity.runOnUiThread(() -> setVolume(audioManager, audioManagerStream, setVol));
        } catch (Throwable ignore) {
            ignore.printStackTrace();
            return false;
        }
        return true;
    }

    public static synchronized boolean SetAudioStreamVolume(int audioManagerStream, @FloatRange(from = 0, to = 1) float value) {
        return SetAudioStreamVolume(ApplicationContextProvider.GetCurrentActivity(), audioManagerStream, value);
    }

    public static void setVolume(AudioManager audioManager, int sourceStream, int value) {
        // Flags 0 set neither FLAG_SHOW_UI nor FLAG_PLAY_SOUND.
        audioManager.setStreamVolume(sourceStream, value, 0);
    }

    public static final class VolumeResult {
        /**
         * -1 means readVolume stored no reading.
         */
        public float volume = -1;
    }
}
