/*
 * Declares how to negotiate a non-null MjpgParserOption and read the current one.
 */
package de.quadato.common.types.mjpg;

import androidx.annotation.NonNull;

public interface AutoNegotiate {
    @NonNull
    MjpgParserOption negotiate();

    MjpgParserOption getCurrent();
}
