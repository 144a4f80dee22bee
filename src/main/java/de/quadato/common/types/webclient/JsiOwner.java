package de.quadato.common.types.webclient;

import androidx.annotation.Nullable;

/**
 * Implemented by anything that may expose a Jsi, or null.
 */
public interface JsiOwner {
    @Nullable
    Jsi getJsi();
}
