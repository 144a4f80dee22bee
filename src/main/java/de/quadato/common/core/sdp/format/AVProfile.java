package de.quadato.common.core.sdp.format;

/**
 * Media types of the RTP audio/video profile (RFC 3551), as written in the "m=" line.
 */
public final class AVProfile {
    public static final String AUDIO = "audio";

    private AVProfile() {
    }
}
