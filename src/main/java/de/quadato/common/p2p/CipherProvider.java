package de.quadato.common.p2p;

import androidx.annotation.Nullable;

import javax.crypto.Cipher;

/**
 * Supplies ciphers; a null result makes CryptographyProvider throw SecurityException.
 */
interface CipherProvider {
	enum Mode {
		Encrypt,
		Decrypt
	}
	
	/**
	 * Returns a cipher object
	 * @param mode Encrypt or decrypt
	 * @return Cipher object, or null
	 * @throws SecurityException Cipher/Crypt exception occurred.
	 */
	@Nullable Cipher getCipher(Mode mode) throws SecurityException;
}
