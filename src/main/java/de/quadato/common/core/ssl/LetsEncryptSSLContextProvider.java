/*
 * Builds and caches a TLS SSLContext whose trust managers are created from one certificate bundled
 * as a raw resource. Get creates the shared context on first use and calls GetTrustManagers, which
 * caches its own array in a separate static field. Both fields are public statics shared by every
 * caller. Setup errors are printed, and Get reports a missing context as an SSLHandshakeException.
 */
package de.quadato.common.core.ssl;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public final class LetsEncryptSSLContextProvider {

    public static SSLContext context;
    public static TrustManager[] trustManagers;

    public static SSLContext Get() throws SSLHandshakeException {
        if (context == null) {
            try {
                context = SSLContext.getInstance("TLS");
                // Passing null key managers means no client certificate is offered. If
                // GetTrustManagers returns null, init uses the platform's default trust managers
                // instead.
                context.init(null, GetTrustManagers(), new SecureRandom());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only a failure in getInstance leaves the context null here.
            if (context == null) {
                throw new SSLHandshakeException("SSL-connection failed");
            }
        }
        return context;
    }

    /**
     * Returns the cached array if there is one. Otherwise it reads the certificate and builds
     * trust managers. On any caught failure it prints the error and returns null, so a later call
     * tries again.
     */
    public static TrustManager[] GetTrustManagers() {
        if (trustManagers != null) return trustManagers;
        // Load LetsEncrypt certificate from raw resources
        try (InputStream caInputSteam = new BufferedInputStream(ApplicationContextProvider.GetContext().getResources().openRawResource(R.raw.lets_encrypt_x3_cross_signed))) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Certificate cert = certificateFactory.generateCertificate(caInputSteam);

            String type = KeyStore.getDefaultType();
            KeyStore trustStore = KeyStore.getInstance(type);
            // Loading with a null stream creates an empty keystore, which must be done before
            // entries can be added.
            trustStore.load(null);
            // The keystore holds this single entry, so the trust managers derive their anchors
            // from this certificate alone.
            trustStore.setCertificateEntry("DSTRootCAX3", cert);

            String simpleAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(simpleAlgorithm);
            trustManagerFactory.init(trustStore);
            trustManagers = trustManagerFactory.getTrustManagers();
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
            e.printStackTrace();
        }

        return trustManagers;
    }
}
