package de.quadato.common.core.ssl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.cert.X509Certificate;

/**
 * Asked by {@link CertificatePinningProvider} when a host presents a certificate that differs from
 * the one pinned for the current profile.
 */
public interface DynamicPinningCallback {

    /**
     * @return true to pin the new certificate, false to reject it, null when another request
     * already decided on the same certificate.
     */
    @Nullable
    Boolean onCertificateMismatch(@NonNull String host, @NonNull X509Certificate certificate);

    /**
     * Told after a certificate has been pinned for the current profile.
     */
    default void onNewCertificatePinned(X509Certificate certificate) {
    }
}
