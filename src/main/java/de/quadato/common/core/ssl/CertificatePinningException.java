package de.quadato.common.core.ssl;

import java.security.cert.CertificateException;

/**
 * Thrown when a certificate cannot be pinned or does not match the pinned one.
 */
public class CertificatePinningException extends CertificateException {

    public CertificatePinningException(String message) {
        super(message);
    }

    public CertificatePinningException(String message, Throwable cause) {
        super(message, cause);
    }
}
