/*
 * Declares per-channel visibility for a recorder: at least four channels, each shown or hidden,
 * with the visible ones listed as an array and implementations cloneable and serializable.
 */
package de.quadato.common.types.profile.settings;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.io.Serializable;

public interface RecorderChannels extends Cloneable, Serializable {
    @IntRange(from = 4)
    int size();

    boolean isVisible(@IntRange(from = 0) final int channel);

    void setVisible(@IntRange(from = 0) final int channel, final boolean visible);

    int[] getVisibleChannels();

    int get(@IntRange(from = 0) final int channel);

    @NonNull
    Object clone();
}
