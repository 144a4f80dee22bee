/*
 * Pairs the socket factory and hostname verifier that a connection should use together, as
 * SSLContextProvider.GetUntrusted returns.
 */
package de.quadato.common.core.ssl;

import androidx.annotation.NonNull;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public interface SecuritySettings {

    @NonNull SSLSocketFactory getSocketFactory();

    @NonNull HostnameVerifier getHostnameVerifier();
}
