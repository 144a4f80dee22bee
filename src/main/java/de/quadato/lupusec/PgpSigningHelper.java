/*
 * Completes a PGPainless signing step with the given secret keys, passing an
 * UnprotectedKeysProtector, which treats the keys as having no passphrase.
 */
package de.quadato.lupusec;

import javax.annotation.Nonnull;

import org.bouncycastle.openpgp.PGPSecretKey;
import org.pgpainless.encryption_signing.EncryptionBuilderInterface;
import org.pgpainless.key.protection.UnprotectedKeysProtector;

public final class PgpSigningHelper {

    public static EncryptionBuilderInterface.Armor signWithKeys(EncryptionBuilderInterface.SignWith signWith, @Nonnull PGPSecretKey... key) {
        return signWith.signWith(new UnprotectedKeysProtector(), key);
    }
}
