/*
 * Adds recorder-view settings on top of the IPC settings: per-channel image quality under keys
 * "Quality0", "Quality1" and so on, a camera mode, an optional channel order and a collapsed flag.
 * Unlike the aggregation settings, the channel index here has only a lower bound.
 */
package de.quadato.common.types.profile.settings.appconfigs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.ImageQuality;
import de.quadato.common.types.profile.settings.RecorderChannels;

import java.util.UUID;

public class RecorderAppConfig extends IPCAppConfig
{

    public RecorderAppConfig(UUID conId)
    {
        super(conId);
        this.setCameraMode(4);
    }

    @NonNull
    public ImageQuality getImageQuality(int index)
    {
        // Any index of 0 or more is accepted, so there is no fixed channel count.
        if (index < 0)
        {
            throw new IllegalArgumentException("index");
        }

        return this.getValue("Quality" + index, new DefaultImageQuality());
    }

    public void setChannelOrder(RecorderChannels value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException("value is null");
        }

        // Stores a clone rather than the argument itself; null was rejected above with
        // IllegalArgumentException.
        this.setValue("ChannelOrder", value.clone());
    }

    public void setImageQuality(int index, ImageQuality imageQuality)
    {
        if (index < 0)
        {
            throw new IllegalArgumentException("index");
        }

        this.setValue("Quality" + index, DefaultImageQuality.From(imageQuality));
    }

    public int getCameraMode()
    {
        return this.getValue("CameraMode", 2);
    }

    @Nullable
    public RecorderChannels getChannelOrder()
    {
        return this.getValue("ChannelOrder", null);
    }

    public boolean isCollapsedDown()
    {
        return this.getValue("CollapsedDown", Boolean.FALSE);
    }

    /**
     * Same accepted set as the aggregation settings, 2, 3, 4, 6 or 9; other values are ignored.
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

    public void setCollapsedDown(boolean value)
    {
        this.setValue("CollapsedDown", value);
    }
}
