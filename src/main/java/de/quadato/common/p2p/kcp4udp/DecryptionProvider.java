/*
 * Decrypts received packet bytes; failure throws SecurityException, success returns non-null.
 */
package de.quadato.common.p2p.kcp4udp;

import androidx.annotation.NonNull;

public interface DecryptionProvider {
    @NonNull
    byte[] decrypt(byte[] packet) throws SecurityException;
}
