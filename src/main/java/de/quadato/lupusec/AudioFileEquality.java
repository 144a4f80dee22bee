/*
 * Null-aware equality checks for camera audio files. The pair variant hands its second and third
 * arguments to the two-argument check. The object variant casts both values and uses the first
 * argument's own two-argument equals.
 */
package de.quadato.lupusec;

import de.quadato.common.types.camera.CamView;

public final class AudioFileEquality {
    public static boolean isSameAudioFilePair(CamView.AudioFile audioFile, CamView.AudioFile audioFileA, CamView.AudioFile audioFileB) {
        return isSameAudioFile(audioFileA, audioFileB);
    }

    public static boolean isSameAudioFileObjects(CamView.AudioFile audioFile, Object audioFileA, Object audioFileB) {
        // The casts throw ClassCastException when either value is a non-null object that is not a
        // CamView.AudioFile.
        return audioFile.equals((CamView.AudioFile) audioFileA, (CamView.AudioFile) audioFileB);
    }

    public static boolean isSameAudioFile(CamView.AudioFile audioFileA, CamView.AudioFile audioFileB) {
        // A null first file matches only a null second file; otherwise the first file's equals
        // decides.
        if (audioFileA == null) {
            return audioFileB == null;
        }
        return audioFileA.equals(audioFileB);
    }
}
