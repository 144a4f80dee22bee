/*
 * Tests CertificatePinningProvider through SSLContextProvider.dynamicPinningHostnameVerifier,
 * feeding it proxy SSLSessions whose only answer is a single peer certificate. The provider keeps
 * its state statically: the active profile, a cache of pins and a callback. setUp and tearDown
 * reset all three, so no test sees pins left by another. The tests cover first-use pinning per
 * profile, a mismatch decided by a DynamicPinningCallback, and pins that survive a cleared cache
 * until their profile is removed or Clear is called.
 */
package de.quadato.common.core.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.types.profile.UserProfile;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/** Pins per profile: first certificate pinned, a different one is a mismatch for the callback. */
@RunWith(RobolectricTestRunner.class)
public class CertificatePinningProviderTest {

    /**
     * Two fixed X.509 certificates encoded in base64; parse turns them into certA and certB, and
     * the tests only need the two to differ.
     */
    static final String CERT_A = "MIIBhzCCAS2gAwIBAgIUEU7jTR6Z6mppb2O2ShZ/88e3g2cwCgYIKoZIzj0EAwIwGDEWMBQGA1UEAwwNcGFuZWwtYS5sb2NhbDAgFw0yNjEyMTUwMzA0NDRaGA8yMTI2MTEyMTAzMDQ0NFowGDEWMBQGA1UEAwwNcGFuZWwtYS5sb2NhbDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABEzttb51v1U5ixIEmXyoOwlmotUVMv/VFxWVH2TWrDX8tCvkBsspaTPHnFOsK7QcJP0PAIqR7jBuVvf5xr3dlCqjUzBRMB0GA1UdDgQWBBRcGrhIXIm5+fFlQHKQr+Lmdt8ZTzAfBgNVHSMEGDAWgBRcGrhIXIm5+fFlQHKQr+Lmdt8ZTzAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCIAHfdSyGRVFlw/qn3ln4kU44C4x2T4gz7H/eruH6MyNNAiEA1w3dLUhTpQrcQ3+QPhjgrlMKwIV3g7mM9IcZU9EEUos=";
    static final String CERT_B = "MIIBhjCCAS2gAwIBAgIUI5r+OLeEg8y3ptUnTlkUAt/FlIQwCgYIKoZIzj0EAwIwGDEWMBQGA1UEAwwNcGFuZWwtYi5sb2NhbDAgFw0yNjEyMTUwMzA0NDRaGA8yMTI2MTEyMTAzMDQ0NFowGDEWMBQGA1UEAwwNcGFuZWwtYi5sb2NhbDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABJ3PTMJtmAXjcNhSv4yRcKdi3Fm4t1CqvcPJwvzbglsO8jUBZdN9NT5yrAC4SQZU4HoEs5wKE1iijrgssjp4C2GjUzBRMB0GA1UdDgQWBBQ5Dsaf9hB+TgGmSTUz/aRP0SezoTAfBgNVHSMEGDAWgBQ5Dsaf9hB+TgGmSTUz/aRP0SezoTAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0cAMEQCIEvqt761GW8JnAtEa22AHdFuzVM8MrDEN9n2gWVA9VjkAiBHIp5FkiDnVh2oe69ahelIQGFPyhjb6kChqQg9eSOdzA==";

    X509Certificate certA;
    X509Certificate certB;
    /**
     * Two fresh profiles, which the assertions tell apart by getUId.
     */
    final UserProfile profileA = new UserProfile();
    final UserProfile profileB = new UserProfile();

    @Before
    public void setUp() throws Exception {
        certA = parse(CERT_A);
        certB = parse(CERT_B);
        // Calling tearDown here also clears static state left by tests outside this class before
        // each test starts.
        tearDown();
    }

    @After
    public void tearDown() {
        CertificatePinningProvider.SetProfile(null);
        CertificatePinningProvider.SetDynamicPinningCallback(null);
        CertificatePinningProvider.Clear();
    }

    static X509Certificate parse(String base64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
    }

    /**
     * Every other method of the proxy answers null, so the verifier under test is expected to read
     * nothing but the peer certificates.
     */
    static SSLSession sessionWith(X509Certificate certificate) {
        return (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(), new Class<?>[]{SSLSession.class},
                (proxy, method, args) -> "getPeerCertificates".equals(method.getName()) ? new Certificate[]{certificate} : null);
    }

    @Test
    public void firstCertificateIsPinnedPerProfileAndAnotherOneIsRejected() {
        final HostnameVerifier verifier = SSLContextProvider.dynamicPinningHostnameVerifier;
        assertFalse("no profile, nothing is trusted", verifier.verify("panel-a.local", sessionWith(certA)));

        CertificatePinningProvider.SetProfile(profileA);
        // The first certificate seen under profileA is accepted and pinned at once, as the next
        // check confirms.
        assertTrue(verifier.verify("panel-a.local", sessionWith(certA)));
        assertTrue(CertificatePinningProvider.isPinnedCertificateForProfile(profileA.getUId(), certA));
        assertTrue(verifier.verify("panel-a.local", sessionWith(certA)));
        // certA is the pin, so certB is refused when no callback is registered.
        assertFalse("mismatch without callback", verifier.verify("panel-a.local", sessionWith(certB)));
        assertTrue(CertificatePinningProvider.isPinnedCertificate(certA));

        CertificatePinningProvider.SetProfile(profileB);
        // profileB has no pin of its own yet, so its first certificate is the one that will be
        // pinned next.
        assertFalse(CertificatePinningProvider.isCertificatePinned());
        assertTrue(verifier.verify("panel-b.local", sessionWith(certB)));
        assertTrue(CertificatePinningProvider.isPinnedCertificateForProfile(profileB.getUId(), certB));
        // Pins are kept per profile UId: profileA still holds certA, and certB was not added to
        // it.
        assertTrue(CertificatePinningProvider.isPinnedCertificateForProfile(profileA.getUId(), certA));
        assertFalse(CertificatePinningProvider.isPinnedCertificateForProfile(profileA.getUId(), certB));
    }

    @Test
    public void mismatchGoesToTheCallbackWhoseAnswerDecides() throws Exception {
        CertificatePinningProvider.SetProfile(profileA);
        CertificatePinningProvider.pinCertificate(certA);
        final List<String> asked = new ArrayList<>();
        final List<X509Certificate> pinned = new ArrayList<>();
        // A one-element array lets the anonymous callback return an answer that the test changes
        // between calls.
        final Boolean[] answer = {Boolean.FALSE};
        final DynamicPinningCallback callback = new DynamicPinningCallback() {
            @Override
            public Boolean onCertificateMismatch(String host, X509Certificate certificate) {
                asked.add(host);
                return answer[0];
            }

            @Override
            public void onNewCertificatePinned(X509Certificate certificate) {
                pinned.add(certificate);
            }
        };
        CertificatePinningProvider.SetDynamicPinningCallback(callback);
        final HostnameVerifier verifier = SSLContextProvider.dynamicPinningHostnameVerifier;

        // The callback answers FALSE, so certB is refused, certA stays pinned and the callback has
        // been asked once.
        assertFalse(verifier.verify("panel-a.local", sessionWith(certB)));
        assertEquals(1, asked.size());
        assertTrue(CertificatePinningProvider.isPinnedCertificate(certA));

        answer[0] = Boolean.TRUE;
        // The callback now answers TRUE, so certB is accepted and pinned, and
        // onNewCertificatePinned receives that same instance exactly once.
        assertTrue(verifier.verify("panel-a.local", sessionWith(certB)));
        assertEquals("panel-a.local", asked.get(1));
        assertTrue(CertificatePinningProvider.isPinnedCertificate(certB));
        assertEquals(1, pinned.size());
        assertSame(certB, pinned.get(0));

        // A different callback instance, even one that always answers TRUE, does not remove the
        // registered one.
        CertificatePinningProvider.RemoveDynamicPinningCallback(new DynamicPinningCallback() {
            @Override
            public Boolean onCertificateMismatch(String host, X509Certificate certificate) {
                return Boolean.TRUE;
            }
        });
        assertSame("only the registered callback is removed", callback, CertificatePinningProvider.dynamicPinningCallback);
        CertificatePinningProvider.RemoveDynamicPinningCallback(callback);
        // With no callback registered, the check expects a Boolean FALSE for this host and certA,
        // not null.
        assertEquals(Boolean.FALSE, CertificatePinningProvider.matchesHostname("panel-a.local", certA));
    }

    @Test
    public void pinsOutliveTheCacheUntilTheProfileIsRemovedOrAllAreCleared() throws Exception {
        CertificatePinningProvider.SetProfile(profileA);
        CertificatePinningProvider.pinCertificate(certA);
        CertificatePinningProvider.SetProfile(profileB);
        CertificatePinningProvider.pinCertificate(certB);

        // Only the in-memory cache is emptied; both pins must still be found afterwards, so the
        // per-profile lookup does not rely on the cache alone.
        CertificatePinningProvider.pinnedCertificates.clear();
        assertTrue(CertificatePinningProvider.isPinnedCertificateForProfile(profileA.getUId(), certA));
        assertTrue(CertificatePinningProvider.isPinnedCertificateForProfile(profileB.getUId(), certB));

        // Removing the active profile unsets it and drops its pins, while profileA's pins stay.
        CertificatePinningProvider.RemoveProfile(profileB);
        assertNull(CertificatePinningProvider.GetProfile());
        CertificatePinningProvider.pinnedCertificates.clear();
        assertFalse(CertificatePinningProvider.hasPinnedCertificate(profileB.getUId()));
        assertTrue(CertificatePinningProvider.hasPinnedCertificate(profileA.getUId()));

        // Clear drops the pins of every profile, not just the cache.
        CertificatePinningProvider.Clear();
        assertFalse(CertificatePinningProvider.hasPinnedCertificate(profileA.getUId()));
    }
}
