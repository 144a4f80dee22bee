/*
 * Adapts a CipherProvider to the KCP encryption and decryption interfaces. It asks the provider
 * for a cipher on every call and runs the whole buffer through that cipher in a single doFinal.
 */
package de.quadato.common.p2p;

import androidx.annotation.NonNull;

import de.quadato.common.p2p.kcp4udp.DecryptionProvider;
import de.quadato.common.p2p.kcp4udp.EncryptionProvider;

import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

class CryptographyProvider implements EncryptionProvider, DecryptionProvider {
	public final CipherProvider provider;
	
	public CryptographyProvider(CipherProvider provider) {
		this.provider = provider;
	}
	
	@NonNull
	@Override
	public byte[] decrypt(byte[] data) throws SecurityException {
		// A null cipher from the provider becomes a NullPointerException here. It is then
		// reported, like padding or block-size failures, as a SecurityException that carries the
		// cause.
		try {
			Cipher cipher = Objects.requireNonNull(provider.getCipher(CipherProvider.Mode.Decrypt));
			return cipher.doFinal(data);
		} catch (NullPointerException | BadPaddingException | IllegalBlockSizeException ex) {
			throw new SecurityException("Decryption failed", ex);
		}
	}
	
	@NonNull
	@Override
	public byte[] encrypt(byte[] data) throws SecurityException {
		// Same handling as decrypt, using the cipher requested in Encrypt mode.
		try {
			Cipher cipher = Objects.requireNonNull(provider.getCipher(CipherProvider.Mode.Encrypt));
			return cipher.doFinal(data);
		} catch (NullPointerException | BadPaddingException | IllegalBlockSizeException ex) {
			throw new SecurityException("Encryption failed", ex);
		}
	}
}
