/*
 * Declares reuse and keep-open queries and switching to channel 1 to 8; getChannel may return
 * null.
 */
package de.quadato.common.types.mjpg;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

public interface Reuseable {
    boolean isReusable();
    boolean getKeepOpen();
    void setKeepOpen(boolean keepOpen);
    @Nullable
    Integer getChannel();
    boolean switchToChannel(@IntRange(from = 1, to = 8) int channel);
}
