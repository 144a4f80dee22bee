/*
 * Extends the single-camera IPC settings with settings for up to nine camera slots, each stored
 * under a key made of a base name and the slot index, for example "Mute3" or "Quality8". The
 * constructor first lets IPCAppConfig write its unindexed values, then selects camera mode 4 and
 * fills slots 0 to 8 with keep-aspect, sub-stream, mute and overlay on and a default image
 * quality. Every indexed getter and setter rejects an index outside 0 to 8 with
 * IllegalArgumentException before touching the store.
 */
package de.quadato.common.types.profile.settings.appconfigs;

import androidx.annotation.NonNull;

import de.quadato.common.types.ImageQuality;

import java.util.UUID;

public class AggregationAppConfig extends IPCAppConfig
{
    /**
     * Number of slots; valid indices run from 0 to MAXCAMERANUMBER - 1, so the loop and each index
     * check use it as an exclusive upper bound.
     */
    public static final int MAXCAMERANUMBER = 9;

    public AggregationAppConfig(@NonNull UUID conId)
    {
        super(conId);

        this.setCameraMode(4);

        for (int i = 0; i < MAXCAMERANUMBER; i++)
        {
            this.setKeepAspect(i, true);
            this.setSubStream(i, true);
            this.setMute(i, true);
            this.setOverlayVisible(i, true);
            // Each slot gets its own DefaultImageQuality with all five picture values at 64.
            this.setImageQuality(i, new DefaultImageQuality());
        }
    }

    @NonNull
    public ImageQuality getImageQuality(int index)
    {
        if (index < 0 || index >= MAXCAMERANUMBER)
        {
            throw new IllegalArgumentException("index");
        }

        // The key is the base name plus the decimal index, so index 0 reads "Quality0"; a fresh
        // DefaultImageQuality is passed as the default argument.
        return this.getValue("Quality" + index, new DefaultImageQuality());
    }

    public boolean getKeepAspect(int index)
    {
        if (index < 0 || index >= MAXCAMERANUMBER)
        {
            throw new IllegalArgumentException("index");
        }

        return this.getValue("KeepAspect" + index, Boolean.TRUE);
    }

    public boolean getMute(int index)
    {
        if (index < 0 || index >= MAXCAMERANUMBER)
        {
            throw new IllegalArgumentException("index");
        }

        return this.getValue("Mute" + index, Boolean.FALSE);
    }

    public boolean getOverlayVisible(int index)
    {
        if (index < 0 || index >= MAXCAMERANUMBER)
        {
            throw new IllegalArgumentException("index");
        }

        return this.getValue("OverlayVisible" + index);
    }

    public boolean getSubstream(int index)
    {
        if (index < 0 || index >= MAXCAMERANUMBER)
        {
            throw new IllegalArgumentException("index");
        }

        return this.getValue("SubStream" + index, Boolean.TRUE);
    }

    public void setImageQuality(int index, ImageQuality imageQuality)
    {
        if (index < 0 || index >= MAXCAMERANUMBER)
        {
            throw new IllegalArgumentException("index");
        }

        // From builds a new object, so later changes to the caller's argument do not reach the
        // stored value.
        this.setValue("Quality" + index, DefaultImageQuality.From(imageQuality));
    }

    public void setKeepAspect(int index, boolean keepAspect)
    {
        if (index < 0 || index >= MAXCAMERANUMBER)
        {
            throw new IllegalArgumentException("index");
        }

        this.setValue("KeepAspect" + index, keepAspect);
    }

    public void setMute(int index, boolean mute)
    {
        if (index < 0 || index >= MAXCAMERANUMBER)
        {
            throw new IllegalArgumentException("index");
        }

        this.setValue("Mute" + index, mute);
    }

    public void setOverlayVisible(int index, boolean value)
    {
        if (index < 0 || index >= MAXCAMERANUMBER)
        {
            throw new IllegalArgumentException("index");
        }

        this.setValue("OverlayVisible" + index, value);
    }

    public void setSubStream(int index, boolean value)
    {
        if (index < 0 || index >= MAXCAMERANUMBER)
        {
            throw new IllegalArgumentException("index");
        }

        this.setValue("SubStream" + index, value);
    }

    public int getCameraMode()
    {
        return this.getValue("CameraMode");
    }

    /**
     * Only 2, 3, 4, 6 and 9 are written; any other value, for example 5, is ignored without an
     * exception and the stored mode stays as it was.
     */
    public void setCameraMode(int value)
    {
        if (value == 2 ||
                value == 3 ||
                value == 4 ||
                value == 6 ||
                value == 9)
        {
            this.setValue("CameraMode", value);
        }
    }
}
