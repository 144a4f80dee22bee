/*
 * Minimal read access to a device reply: an emptiness check, a substring test and the raw text,
 * which may be null.
 */
package de.quadato.common.types.camera.features;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

interface UnifiedResponse {
    boolean isEmpty();
    boolean contains(@NonNull String match);
    @Nullable String getResponse();
}
