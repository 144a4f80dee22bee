/*
 * Registers a JCA provider once per JVM. Its KeyStore and its RSA KeyPairGenerator both use the
 * static PAIRS map. The generator reads an alias from an Android-style spec by reflection, makes a
 * real RSA pair with SunRsaSign, and files the pair under that alias, and the store answers
 * lookups from the same map. Entries are added only by generation and removed only by deleteEntry,
 * while setting entries or storing the key store throws.
 */
package de.quadato.common;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host adaptation: Android's key store, the JCA provider "AndroidKeyStore" (a KeyStore of that type and an RSA key pair
 * generator that stores the pair it makes under the alias of its spec). The host has none. Keys are kept in memory for
 * the JVM's life, as a device keeps them across starts. Registered before each test's Application starts (a Robolectric
 * lifecycle plugin, META-INF/services).
 */
public class HostAndroidKeyStore implements TestEnvironmentLifecyclePlugin {

	/**
	 * Shared by every Generator and Store instance, because the JCA makes a new SPI object for
	 * each getInstance; generating again under an existing alias replaces that pair.
	 */
	static final Map<String, KeyPair> PAIRS = new ConcurrentHashMap<>();

	@Override
	public void onSetupApplicationState() {
		// The name check means that running this setup before each test registers the provider
		// only once.
		if (Security.getProvider("AndroidKeyStore") == null)
			Security.addProvider(new Provider("AndroidKeyStore", "1.0", "host stand-in for Android's key store") {
				{
					// These entries name the SPI classes, which the JCA instantiates by
					// reflection, so both need to be public with public no-argument constructors.
					put("KeyStore.AndroidKeyStore", Store.class.getName());
					put("KeyPairGenerator.RSA", Generator.class.getName());
				}
			});
	}

	public static class Generator extends KeyPairGeneratorSpi {
		private String alias;
		/**
		 * This size is used until initialize supplies another, and it is kept when a spec gives a
		 * size of 0 or less.
		 */
		private int size = 2048;

		@Override
		public void initialize(int keysize, SecureRandom random) {
			size = keysize;
		}

		/** Android's specs (KeyPairGeneratorSpec, KeyGenParameterSpec) name the alias and maybe a size. */
		@Override
		public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
			try {
				// Both values are read by reflection, so any spec with getKeystoreAlias and
				// getKeySize works; a spec lacking either, such as RSAKeyGenParameterSpec, ends in
				// IllegalArgumentException.
				alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
				int keySize = (int) params.getClass().getMethod("getKeySize").invoke(params);
				// A spec size of -1 keeps the current size, which is 2048 unless initialize(int,
				// SecureRandom) set another.
				if (keySize > 0)
					size = keySize;
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("not an Android key spec: " + params, e);
			}
		}

		@Override
		public KeyPair generateKeyPair() {
			try {
				// Naming SunRsaSign means this lookup cannot resolve to this provider's own RSA
				// entry; on a JVM without SunRsaSign, the NoSuchProviderException is wrapped
				// below.
				KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
				rsa.initialize(size);
				KeyPair pair = rsa.generateKeyPair();
				// A pair is stored only after a spec has set the alias, and later calls on the
				// same generator overwrite that entry.
				if (alias != null)
					PAIRS.put(alias, pair);
				return pair;
			} catch (java.security.GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static class Store extends KeyStoreSpi {
		@Override
		public Key engineGetKey(String alias, char[] password) {
			KeyPair pair = PAIRS.get(alias);
			// The key entry is the private key, and the password is ignored.
			return pair == null ? null : pair.getPrivate();
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			Certificate certificate = engineGetCertificate(alias);
			// The chain holds a single certificate, or is null for an unknown alias, which is how
			// a missing entry is reported.
			return certificate == null ? null : new Certificate[] {certificate};
		}

		/** The pair's public key as a certificate; nothing asks more of it. */
		@Override
		public Certificate engineGetCertificate(String alias) {
			KeyPair pair = PAIRS.get(alias);
			// A new certificate is built on each call, and only getPublicKey and toString return a
			// value.
			return pair == null ? null : new Certificate("X.509") {
				@Override public byte[] getEncoded() { throw new UnsupportedOperationException(); }
				@Override public void verify(PublicKey key) { throw new UnsupportedOperationException(); }
				@Override public void verify(PublicKey key, String sigProvider) { throw new UnsupportedOperationException(); }
				@Override public String toString() { return "certificate of " + alias; }
				@Override public PublicKey getPublicKey() { return pair.getPublic(); }
			};
		}

		/**
		 * No creation time is recorded, so a known alias reports the time of each call.
		 */
		@Override public Date engineGetCreationDate(String alias) { return PAIRS.containsKey(alias) ? new Date() : null; }
		@Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
		@Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
		@Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
		@Override public void engineDeleteEntry(String alias) { PAIRS.remove(alias); }
		/**
		 * Enumerates the live key view of the concurrent map, which tolerates entries being added
		 * or removed during enumeration.
		 */
		@Override public Enumeration<String> engineAliases() { return Collections.enumeration(PAIRS.keySet()); }
		@Override public boolean engineContainsAlias(String alias) { return PAIRS.containsKey(alias); }
		@Override public int engineSize() { return PAIRS.size(); }
		@Override public boolean engineIsKeyEntry(String alias) { return PAIRS.containsKey(alias); }
		@Override public boolean engineIsCertificateEntry(String alias) { return false; }
		@Override public String engineGetCertificateAlias(Certificate cert) { return null; }
		@Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
		/**
		 * Loading does nothing, so the usual load(null) before use succeeds and the pairs already
		 * in PAIRS stay visible.
		 */
		@Override public void engineLoad(InputStream stream, char[] password) { }
	}
}
