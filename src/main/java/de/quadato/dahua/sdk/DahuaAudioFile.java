/*
 * Represents an audio file on a camera by its name alone, so equality, hashing and text output all
 * depend only on that name. The two-argument equality checks hand off to AudioFileEquality, and
 * getPath places the name under a fixed directory on the device.
 */
package de.quadato.dahua.sdk;

import androidx.annotation.NonNull;

import de.quadato.common.types.camera.CamView;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.AudioFileEquality;

import java.util.Objects;

public final class DahuaAudioFile implements CamView.AudioFile
{
    private final String name;

    public DahuaAudioFile(final String name)
    {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof DahuaAudioFile))
            return false;

        final DahuaAudioFile other = (DahuaAudioFile) obj;
        // Two files are equal when StringUtil.Equals matches their names, which keeps equals in
        // step with hashCode below.
        return StringUtil.Equals(getName(), other.getName());
    }

    @Override
    public boolean deepEquals(final Object value1, final Object value2)
    {
        return Objects.equals(value1, value2);
    }

    @Override
    public boolean equals(final CamView.AudioFile value1, final CamView.AudioFile value2)
    {
        return AudioFileEquality.isSameAudioFilePair(this, value1, value2);
    }

    @Override
    public boolean equals(final Object value1, final Object value2)
    {
        return AudioFileEquality.isSameAudioFileObjects(this, value1, value2);
    }

    @Override
    @NonNull
    public String getName()
    {
        return name;
    }

    @NonNull
    public String getPath()
    {
        // The name is appended as is, so a name "chime.wav" gives
        // "/usr/data/audiofiles/audios/chime.wav".
        return "/usr/data/audiofiles/audios/" + name;
    }

    @Override
    public int hashCode()
    {
        // Hashes only the name, the same field equals compares, so equal files land in the same
        // hash bucket.
        return Objects.hash(getName());
    }

    @NonNull
    @Override
    public String toString()
    {
        return getName();
    }
}
