/*
 * Accepts a certificate for a dynamic pinning callback, but the body is empty, so nothing is
 * stored or pinned.
 */
package de.quadato.lupusec;

import androidx.annotation.NonNull;

import de.quadato.common.core.ssl.DynamicPinningCallback;

import java.security.cert.X509Certificate;

public final class PinningCallbacks
{
    public static void addCertificate(DynamicPinningCallback callback, @NonNull X509Certificate certificate)
    {
    }
}
