/*
 * Supplies the stream URL and an optional channel, which when present lies between 1 and 8.
 */
package de.quadato.common.types.mjpg;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface MjpgOptions {
    @NonNull
    String getUrl();

    @Nullable
    @IntRange(from = 1, to = 8)
    Integer getChannel();
}
