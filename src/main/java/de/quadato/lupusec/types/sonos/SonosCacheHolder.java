/*
 * Gives access to a SonosCache held by an implementer, which may be null.
 */
package de.quadato.lupusec.types.sonos;

import androidx.annotation.Nullable;

public interface SonosCacheHolder {
    @Nullable
    SonosCache getCache();
}
