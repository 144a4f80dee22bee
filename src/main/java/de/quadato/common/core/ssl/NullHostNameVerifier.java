/*
 * Provides a lazily created, shared HostnameVerifier whose verify method accepts every host name
 * and session.
 */
package de.quadato.common.core.ssl;

import android.annotation.SuppressLint;

import androidx.annotation.Nullable;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class NullHostNameVerifier implements HostnameVerifier {

    public static HostnameVerifier Get() {
        if (instance == null) {
            instance = new NullHostNameVerifier();
        }
        return instance;
    }

    public static NullHostNameVerifier instance;

    @Override
    @SuppressLint("BadHostnameVerifier")
    public boolean verify(String s, SSLSession sslSession) {
        return true;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Only the object in the static instance field counts as equal, so a separately
        // constructed verifier is not equal even to itself.
        return instance == obj;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
