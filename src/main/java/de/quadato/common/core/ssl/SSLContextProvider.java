/*
 * Builds and caches the process-wide TLS setup: one SSLContext plus the X509TrustManager and
 * HostnameVerifier that belong with it. On first use, Get() picks one of three trust modes:
 * accept-all when allowAllCertificates is set, pinning when CertificatePinningProvider reports
 * pinning as mandatory, or the platform trust store otherwise. The static fields sslContext,
 * trustManager and hostnameVerifier are shared state that Get() fills together; the allow/disallow
 * switches only clear the context so the next Get() rebuilds all three. Pinning chains several
 * delegates in PinningTrustManager and PinningHostnameVerifier, where the first delegate to accept
 * wins. GetForProfile and GetUntrusted hand out separate contexts, and every socket they produce
 * passes through DefaultSocketFactoryWrapper.
 */
package de.quadato.common.core.ssl;

import android.annotation.SuppressLint;
import android.net.TrafficStats;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;

import io.netty.handler.ssl.util.FingerprintTrustManagerFactory;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.TlsVersion;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class SSLContextProvider {

	public static final String tag = SSLContextProvider.class.getSimpleName();
	// Shared empty array that getAcceptedIssuers returns in every trust manager in this file, so
	// none of them advertises accepted issuers.
	public static final X509Certificate[] emptyCertificates = {};
	// Captured once at class initialisation, so a later
	// HttpsURLConnection.setDefaultHostnameVerifier call does not change this field.
	public static final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	public static final X509TrustManager nullTrustManager = NullTrustManager.getInstance();
	public static final HostnameVerifier nullHostnameVerifier = NullHostNameVerifier.Get();
	public static final HostnameVerifier xtHostnameVerifier = new XTHostnameVerifier();
	public static final HostnameVerifier le200HostnameVerifier = new LE200HostnameVerifier();
	// Single shared instances, used only by the dynamic-pinning branch of Get().
	public static final X509TrustManager dynamicPinningTrustManager = new DynamicPinningTrustManager();
	public static final DynamicPinningHostnameVerifier dynamicPinningHostnameVerifier = new DynamicPinningHostnameVerifier();
	
	public static final X509TrustManager fingerprintTrustManager;

	static {
		// Builds a Netty fingerprint trust manager for one SHA-1 fingerprint and takes the entry
		// selected by CollectionsUtil.First with the X509TrustManager predicate; the cast relies
		// on such an entry being present.
		fingerprintTrustManager = (X509TrustManager) CollectionsUtil.First(FingerprintTrustManagerFactory.builder("SHA1").fingerprints("20:12:E0:23:84:98:67:9F:03:AE:C2:88:8C:AA:36:FC:48:8E:77:66").build().getTrustManagers(), SSLContextProvider::isFingerprintX509Manager);
	}
	
	public static final X509TrustManager secondFingerprintTrustManager;
	
	static {
		// Built the same way as fingerprintTrustManager; both are used together only in the
		// fixed-pinning branch of Get().
		secondFingerprintTrustManager = (X509TrustManager) CollectionsUtil.First(FingerprintTrustManagerFactory.builder("SHA1").fingerprints("A4:A7:C8:DF:6A:2C:D2:5A:3C:59:14:FE:DA:B3:EC:0B:A6:4A:F4:C1").build().getTrustManagers(), SSLContextProvider::isSecondFingerprintX509Manager);
	}

	// Read only while Get() builds a context, so assigning it directly has no effect on an already
	// cached context; AllowAllCertificates and DisallowAllCertificates also reset the cache.
	public static boolean allowAllCertificates = false;
	public static SSLContext sslContext = null;
	// These two are only filled in by Get(), so they are null until Get() has run at least once.
	public static X509TrustManager trustManager = null;
	public static HostnameVerifier hostnameVerifier = null;
	// Lazily built by getUntrustedSocketFactory and GetUntrusted, and kept apart from the shared
	// sslContext.
	public static SSLContext nullTrustContext;
	public static SecuritySettings untrustedSettings;

	// All five predicates below make the same instanceof test; they are passed to
	// CollectionsUtil.First to pick the X509TrustManager out of a factory's TrustManager array.
	public static boolean isDynamicX509Manager(final TrustManager trustManager) {
		return trustManager instanceof X509TrustManager;
	}

	public static boolean isPinningX509Manager(final TrustManager trustManager) {
		return trustManager instanceof X509TrustManager;
	}

	public static boolean isDefaultX509Manager(final TrustManager trustManager) {
		return trustManager instanceof X509TrustManager;
	}

	public static boolean isFingerprintX509Manager(final TrustManager trustManager) {
		return trustManager instanceof X509TrustManager;
	}

	public static boolean isSecondFingerprintX509Manager(final TrustManager trustManager) {
		return trustManager instanceof X509TrustManager;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// Compares the argument with the shared static sslContext by identity, not with any state
		// of this instance.
		return sslContext == obj;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	public static void AllowAllCertificates() {
		// The reset happens only when the flag actually changes, so repeated calls keep the cached
		// context.
		if (!allowAllCertificates) {
			allowAllCertificates = true;
			resetSslContext();
		}
	}

	public static void DisallowAllCertificates() {
		if (allowAllCertificates) {
			allowAllCertificates = false;
			resetSslContext();
		}
	}

	/**
	 * Get the default SSLContext, never returns null; throws a {@link RuntimeException} as a worst-case scenario.
	 *
	 * @return The SSLContext.
	 */

	@NonNull
	public static synchronized SSLContext Get() {

		// Builds the context lazily; because the method is synchronized, concurrent first callers
		// do not build it twice.
		if (sslContext == null) {
			try {
				sslContext = SSLContext.getInstance("TLS");
				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// Initialising with a null KeyStore makes the factory use the platform's default
				// trust store.
				trustManagerFactory.init((KeyStore) null);
				TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
				
				if (allowAllCertificates) {
					SSLContextProvider.trustManager = nullTrustManager;
					hostnameVerifier = nullHostnameVerifier;
				}
				else if (CertificatePinningProvider.IsMandatory()) {
					if (CertificatePinningProvider.IsDynamicPinningEnabled()) {
						// The system trust manager is tried first and then
						// dynamicPinningTrustManager; either one accepting the chain is enough.
						// The hostname check likewise tries the default verifier before the
						// dynamic one.
						SSLContextProvider.trustManager = new PinningTrustManager((X509TrustManager) CollectionsUtil.First(trustManagers, SSLContextProvider::isDynamicX509Manager), dynamicPinningTrustManager);
						hostnameVerifier = new PinningHostnameVerifier(defaultHostnameVerifier, dynamicPinningHostnameVerifier);
					}
					// System trust store or one of the fixed fingerprints and public keys:
					else {
						// A chain passes if the system trust store or either fingerprint manager
						// accepts it, in that order. Hostnames pass through the XT, then LE200,
						// then default verifier.
						SSLContextProvider.trustManager = new PinningTrustManager((X509TrustManager) CollectionsUtil.First(trustManagers, SSLContextProvider::isPinningX509Manager), fingerprintTrustManager, secondFingerprintTrustManager);
						hostnameVerifier = new PinningHostnameVerifier(xtHostnameVerifier, le200HostnameVerifier, defaultHostnameVerifier);
					}
				}
				else {
					SSLContextProvider.trustManager = (X509TrustManager) CollectionsUtil.First(trustManagers, SSLContextProvider::isDefaultX509Manager);
					hostnameVerifier = defaultHostnameVerifier;
				}

				// Installs only the single trust manager chosen above, so that manager alone
				// decides certificate trust for every socket from this context.
				sslContext.init(null, new TrustManager[]{SSLContextProvider.trustManager}, new SecureRandom());
			}
			catch (Exception e) {
				// Exceptions are only printed. If SSLContext.getInstance itself failed, sslContext
				// is still null and the check below throws instead.
				e.printStackTrace();
			}

			if (sslContext == null) {
				throw new RuntimeException("SSL-connection failed");
			}
		}

		return sslContext;
	}

	// Only the context is cleared; trustManager and hostnameVerifier keep their old values until
	// the next Get() overwrites them.
	public static void resetSslContext() {
		sslContext = null;
	}

	@NonNull
	public static ProfileSecuritySettings GetForProfile(final Profile profile) throws CertificatePinningException {

		if (profile == null) {
			throw new IllegalArgumentException("profile is null");
		}

		// A profile without a pinned certificate is rejected before any context is built.
		if (!CertificatePinningProvider.hasPinnedCertificate(profile.getUId())) {
			throw new CertificatePinningException("This profile has no pinned certificate.");
		}

		try {
			// Each call builds a new, uncached context for the profile. The checked exceptions
			// from building it are rewrapped below as CertificatePinningException, with the cause
			// kept.
			return new ProfileSecuritySettingsImplementation(profile);
		}
		catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
			throw new CertificatePinningException("Failed to generate SSLContext.", e);
		}
	}

	@NonNull
	public static HostnameVerifier GetHostnameVerifier() {
		// Called only for its side effect of filling hostnameVerifier; the returned context is not
		// needed here.
		Get();
		return hostnameVerifier;
	}

	@NonNull
	public static X509TrustManager GetTrustManager() {
		Get();
		// nullTrustManager is passed as the default value in case trustManager is still null.
		return MiscUtil.GetValueOrDefault(trustManager, nullTrustManager);
	}

	public static boolean AreAllCertificatesAllowed() {
		return allowAllCertificates;
	}

	@NonNull
	public static SSLSocketFactory GetSocketFactory() {
		// A new wrapper is created on each call around the cached context's factory, so each
		// socket gets the protocol and option settings.
		return new DefaultSocketFactoryWrapper(Get().getSocketFactory());
	}

	public static SSLContext createNullTrustContext() {
		// This local variable shadows the static sslContext field, so the shared default context
		// is left untouched. The method returns null if SSLContext.getInstance fails.
		SSLContext sslContext = null;

		try {
			sslContext = SSLContext.getInstance("TLS");
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			sslContext.init(null, new TrustManager[]{nullTrustManager}, new SecureRandom());
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return sslContext;
	}
	
	public static SSLSocketFactory getUntrustedSocketFactory() {
		// The null-trust context is created once and then reused by every later call.
		if (nullTrustContext == null) {
			nullTrustContext = createNullTrustContext();
		}
		
		return nullTrustContext.getSocketFactory();
	}

	@NonNull
	public static SecuritySettings GetUntrusted() {

		if (untrustedSettings == null) {
			// Created once. Its getSocketFactory goes through getUntrustedSocketFactory on every
			// call rather than holding a factory itself.
			untrustedSettings = new SecuritySettings() {
				@NonNull
				@Override
				public HostnameVerifier getHostnameVerifier() {
					return nullHostnameVerifier;
				}

				@NonNull
				@Override
				public SSLSocketFactory getSocketFactory() {
					return getUntrustedSocketFactory();
				}
			};
		}

		return untrustedSettings;
	}

	// Trust manager for dynamic pinning. It accepts only one-certificate chains, needs a pinned
	// profile, and pins the first server certificate it sees while none is pinned yet.
	@SuppressLint("CustomX509TrustManager")
	public static class DynamicPinningTrustManager implements X509TrustManager {

		@Override
		public void checkClientTrusted(final X509Certificate[] x509Certificates, final String s) throws CertificateException {
			// Only the chain length is checked: a chain of exactly one certificate passes,
			// whatever its issuer.
			if (x509Certificates.length != 1) {
				throw new CertificatePinningException("The certificate is not self-signed.");
			}
		}

		@Override
		public void checkServerTrusted(final X509Certificate[] x509Certificates, final String s) throws CertificateException {
			if (x509Certificates.length != 1) {
				throw new CertificatePinningException("The certificate is not self-signed.");
			}

			// Without a pinned profile there is no target to pin against, so the chain is
			// rejected.
			if (!CertificatePinningProvider.hasPinnedProfile()) {
				throw new CertificatePinningException("No profile is currently pinned.");
			}

			if (!CertificatePinningProvider.isCertificatePinned()) {
				// The message is built but not logged.
				new StringBuilder().append("DynamicPinningTrustManager is pinning the certificate for profile: ")
						.append(CertificatePinningProvider.GetProfile());
				// A CertificateException thrown by pinCertificate propagates out of
				// checkServerTrusted and fails the check. Once a certificate is pinned, later
				// calls skip this block, and comparing against the pin is left to the hostname
				// verifiers.
				CertificatePinningProvider.pinCertificate(x509Certificates[0]);
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return emptyCertificates;
		}
	}

	// Accepts a chain if any delegate accepts it, trying them in constructor order. For example,
	// with [system, fp1, fp2], if system throws and fp1 passes, the chain is accepted; if all
	// three throw, fp2's exception is rethrown.
	@SuppressLint("CustomX509TrustManager")
	public static class PinningTrustManager implements X509TrustManager {

		public final ReadOnlyCollection<X509TrustManager> trustManagers;

		public PinningTrustManager(X509TrustManager... trustManagerArray) {

			if (trustManagerArray == null) {
				throw new IllegalArgumentException("trustManagerArray is null");
			}

			// Rejecting an empty array ensures the check loops run at least once, so a failing
			// check always has an exception to rethrow.
			if (trustManagerArray.length == 0) {
				throw new IllegalArgumentException("trustManagerArray is empty");
			}

			trustManagers = ReadOnlyCollection.fromIterable(Arrays.asList(trustManagerArray));
		}

		@Override
		public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

			CertificateException certificateException = null;

			for (final X509TrustManager trustManager : trustManagers) {
				try {
					trustManager.checkClientTrusted(x509Certificates, s);
					// The first delegate that does not throw ends the search; later delegates are
					// not consulted.
					return;
				}
				catch (CertificateException e) {
					certificateException = e;
				}
			}

			// Holds the last delegate's failure, so that exception is the one the caller sees.
			if (certificateException != null) {
				throw certificateException;
			}
		}

		@Override
		public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

			CertificateException certificateException = null;

			for (final X509TrustManager trustManager : trustManagers) {
				try {
					trustManager.checkServerTrusted(x509Certificates, s);
					return;
				}
				catch (CertificateException e) {
					certificateException = e;
				}
			}

			if (certificateException != null) {
				throw certificateException;
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return emptyCertificates;
		}
	}

	// Per-profile TLS settings. The trust check is the system store OR ProfilePinningTrustManager,
	// and the hostname check is the default verifier OR ProfilePinningHostnameVerifier, both bound
	// to the profile's UId.
	public static class ProfileSecuritySettingsImplementation implements ProfileSecuritySettings {

		@NonNull
		public final UUID profileUid;
		public final SSLContext sslContext;
		/**
		 * Filled lazily by getSocketFactory and then reused for this profile.
		 */
		public SSLSocketFactory socketFactory;
		public final HostnameVerifier hostnameVerifier;

		public ProfileSecuritySettingsImplementation(@NonNull final Profile profile) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {

			profileUid = profile.getUId();

			sslContext = SSLContext.getInstance("TLS");
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
			// Both delegates are wrapped in one PinningTrustManager, because SSLContext.init is
			// given that single combined manager.
			sslContext.init(null, new TrustManager[]{new PinningTrustManager((X509TrustManager) CollectionsUtil.First(trustManagers, ProfileSecuritySettingsImplementation::isProfileX509Manager), new ProfilePinningTrustManager(profileUid))}, new SecureRandom());
			hostnameVerifier = new PinningHostnameVerifier(defaultHostnameVerifier, new ProfilePinningHostnameVerifier(profileUid));
		}

		@NonNull
		@Override
		public SSLSocketFactory getSocketFactory() {

			// Built on first request and cached, so every socket from this instance comes from the
			// same wrapper.
			if (socketFactory == null) {
				socketFactory = new DefaultSocketFactoryWrapper(sslContext.getSocketFactory());
			}

			return socketFactory;
		}

		@NonNull
		@Override
		public HostnameVerifier getHostnameVerifier() {
			return hostnameVerifier;
		}

		@NonNull
		@Override
		public UUID getProfileUid() {
			return profileUid;
		}

		/**
		 * Passes a server chain only if it holds exactly one certificate and the profile has a
		 * pinned certificate. It does not compare the certificate itself;
		 * ProfilePinningHostnameVerifier does that.
		 */
		@SuppressLint("CustomX509TrustManager")
		public static class ProfilePinningTrustManager implements X509TrustManager {

			public final UUID profileUid;

			public ProfilePinningTrustManager(@NonNull final UUID profileUid) {
				this.profileUid = profileUid;
			}

			@Override
			public void checkClientTrusted(X509Certificate[] x509Certificates, final String s) throws CertificateException {
				if (x509Certificates.length != 1) {
					throw new CertificatePinningException("The certificate is not self-signed.");
				}
			}

			@Override
			public void checkServerTrusted(final X509Certificate[] x509Certificates, final String s) throws CertificateException {

				if (x509Certificates.length != 1) {
					throw new CertificatePinningException("The certificate is not self-signed.");
				}

				if (!CertificatePinningProvider.hasPinnedCertificate(profileUid)) {
					throw new CertificatePinningException("There is no pinned certificate for this profile (" + profileUid + ").");
				}
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return emptyCertificates;
			}
		}

		public static boolean isProfileX509Manager(final TrustManager trustManager) {
			return trustManager instanceof X509TrustManager;
		}

		public static class ProfilePinningHostnameVerifier implements HostnameVerifier {

			@NonNull
			public final UUID profileUid;

			public ProfilePinningHostnameVerifier(@NonNull final UUID profileUid) {
				this.profileUid = profileUid;
			}

			@Override
			public boolean verify(String s, SSLSession sslSession) {

				Certificate[] certificateArray;

				try {
					certificateArray = sslSession.getPeerCertificates();
				}
				catch (SSLPeerUnverifiedException e) {
					e.printStackTrace();
					// An unverified peer falls through to the rejection below, which treats it
					// like a missing certificate.
					certificateArray = null;
				}

				if (certificateArray == null || certificateArray.length != 1 || !(certificateArray[0] instanceof X509Certificate)) {
					sslSession.invalidate();
					return false;
				}

				if (CertificatePinningProvider.isPinnedCertificateForProfile(profileUid, (X509Certificate) certificateArray[0])) {
					return true;
				}
				// GetProfile() is called only after hasPinnedProfile() has returned true.
				if (CertificatePinningProvider.hasPinnedProfile() && profileUid.equals(CertificatePinningProvider.GetProfile().getUId()) && CertificatePinningProvider.matchesHostname(s, (X509Certificate) certificateArray[0])) {
					try {
						CertificatePinningProvider.pinCertificate((X509Certificate) certificateArray[0]);
						return true;
					}
					catch (CertificateException e) {
						e.printStackTrace();
						sslSession.invalidate();
						return false;
					}
				}

				sslSession.invalidate();
				return false;
			}
		}
	}

	// Accepts a hostname if any non-null delegate accepts it, tried in constructor order.
	public static class PinningHostnameVerifier implements HostnameVerifier {

		@NonNull
		public final ReadOnlyCollection<HostnameVerifier> verifiers;

		public PinningHostnameVerifier(final HostnameVerifier... verifiers) {

			// Null delegates are dropped here, so new PinningHostnameVerifier(a, null, b) checks
			// a, then b. If every argument is null, verify always returns false.
			this.verifiers = ReadOnlyCollection.fromIterable(CollectionsUtil.Where(verifiers, verifier -> isNonNullVerifier(verifier)));
		}

		public static boolean isNonNullVerifier(HostnameVerifier verifier) {
			return verifier != null;
		}

		@Override
		public boolean verify(String s, SSLSession sslSession) {

			for (final HostnameVerifier verifier : verifiers) {
				if (verifier.verify(s, sslSession)) {
					return true;
				}
			}

			return false;
		}
	}

	public static class LE200HostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String s, SSLSession sslSession) {
			Certificate[] certificateArray;
			try {
				certificateArray = sslSession.getPeerCertificates();
			}
			catch (SSLPeerUnverifiedException e) {
				e.printStackTrace();
				certificateArray = null;
			}

			// Accepts a single certificate carrying the known LE200 public key.
			return certificateArray != null && certificateArray.length == 1
					&& LE200PublicKey.matchesKey(certificateArray[0].getPublicKey());
		}
	}

	public static class XTHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String s, SSLSession sslSession) {
			Certificate[] certificateArray;
			try {
				certificateArray = sslSession.getPeerCertificates();
			}
			catch (SSLPeerUnverifiedException e) {
				e.printStackTrace();
				certificateArray = null;
			}

			// Accepts a single certificate carrying the known XT public key.
			return certificateArray != null && certificateArray.length == 1
					&& XTPublicKey.isPinnedKey(certificateArray[0].getPublicKey());
		}
	}

	public static class DynamicPinningHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String s, SSLSession sslSession) {
			Certificate[] certificateArray;
			try {
				certificateArray = sslSession.getPeerCertificates();
			}
			catch (SSLPeerUnverifiedException e) {
				e.printStackTrace();
				certificateArray = null;
			}

			if (certificateArray == null || certificateArray.length != 1 || !(certificateArray[0] instanceof X509Certificate)) {
				return false;
			}

			if (CertificatePinningProvider.isPinnedCertificate((X509Certificate) certificateArray[0])) {
				return true;
			}

			if (CertificatePinningProvider.hasPinnedProfile()) {

				final Boolean match = CertificatePinningProvider.matchesHostname(s, (X509Certificate) certificateArray[0]);

				if (match == null) {
					return CertificatePinningProvider.isPinnedCertificate((X509Certificate) certificateArray[0]);
				}
				else if (match == Boolean.TRUE) {
					try {
						CertificatePinningProvider.pinCertificate((X509Certificate) certificateArray[0]);
						return true;
					}
					catch (CertificateException e) {
						e.printStackTrace();
					}
				}

			}

			return false;
		}
	}

	// Sets every socket from the wrapped factory to TLS 1.2 and 1.1 and applies fixed socket
	// options.
	public static class DefaultSocketFactoryWrapper extends SSLSocketFactoryWrapper {

		public static final String[] enabledProtocols = new String[]{
			TlsVersion.TLS_1_2.javaName(),
			TlsVersion.TLS_1_1.javaName()
		};

		public DefaultSocketFactoryWrapper(SSLSocketFactory wrappedFactory) {
			super(wrappedFactory);
		}

		@Override
		public Socket configureSocket(@NonNull final Socket socket) throws IOException {

			// Non-SSL sockets skip the protocol restriction but still receive the options below.
			if (socket instanceof SSLSocket) {
				((SSLSocket) socket).setEnabledProtocols(enabledProtocols);
			}

			// A timeout of zero means reads block with no time limit.
			socket.setSoTimeout(0);
			socket.setReuseAddress(true);
			// Tags the socket with the calling thread's current TrafficStats tag, so its traffic
			// is counted under that tag.
			TrafficStats.tagSocket(socket);

			return socket;
		}
	}
}
