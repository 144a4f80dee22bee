package de.quadato.common.types.p2p.integrator;

import androidx.annotation.Nullable;

/**
 * The outcome of a scan: its contents, or null when the scan was cancelled.
 */
public final class IntentResult {

    @Nullable
    public final String contents;

    public IntentResult(@Nullable String contents) {
        this.contents = contents;
    }

    @Nullable
    public String getContents() {
        return contents;
    }
}
