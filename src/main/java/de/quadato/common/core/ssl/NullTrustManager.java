/*
 * Supplies a lazily created, shared X509TrustManager whose client and server checks return without
 * throwing for any chain, and which lists no accepted issuers.
 */
package de.quadato.common.core.ssl;

import android.annotation.SuppressLint;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

@SuppressLint("CustomX509TrustManager")
public final class NullTrustManager implements X509TrustManager {

    public static NullTrustManager instance;

    public static X509TrustManager getInstance() {
        if (instance == null) {
            instance = new NullTrustManager();
        }
        return instance;
    }

    /**
     * A normal return marks the chain as trusted. Only a thrown CertificateException would reject
     * it.
     */
    @Override
    @SuppressLint("TrustAllX509TrustManager")
    public void checkClientTrusted(X509Certificate[] chain,
                                   String authType) {
    }

    @Override
    @SuppressLint("TrustAllX509TrustManager")
    public void checkServerTrusted(X509Certificate[] chain,
                                   String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns an empty array rather than null.
        return new X509Certificate[]{};
    }
}
