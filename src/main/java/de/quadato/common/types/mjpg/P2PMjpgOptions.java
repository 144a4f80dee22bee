/*
 * Extends MjpgOptions with a settable channel index from 1 to 8, a ChannelKey and a relayed flag.
 */
package de.quadato.common.types.mjpg;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import de.quadato.common.p2p.ChannelKey;

public interface P2PMjpgOptions extends MjpgOptions {

    void setChannelIndex(@IntRange(from = 1, to = 8) int index);
    @NonNull
    ChannelKey getChannelKey();
    boolean isRelayed();
}
