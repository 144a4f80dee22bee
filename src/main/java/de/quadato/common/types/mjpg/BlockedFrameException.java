/*
 * IOException carrying the fixed message "Blocked Frame", with no cause or custom text.
 */
package de.quadato.common.types.mjpg;

import java.io.IOException;

public class BlockedFrameException extends IOException {
    public BlockedFrameException() {
        super("Blocked Frame");
    }
}
