/*
 * Continues a PGPainless decryption builder with the given secret key rings and an
 * UnprotectedKeysProtector, which treats those keys as not passphrase-protected, and returns the
 * verification stage.
 */
package de.quadato.lupusec;

import javax.annotation.Nonnull;

import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.pgpainless.decryption_verification.DecryptionBuilderInterface;
import org.pgpainless.key.protection.UnprotectedKeysProtector;

public final class PgpDecryption {
    public static DecryptionBuilderInterface.Verify decryptWithUnprotectedKeys(DecryptionBuilderInterface.DecryptWith decryptWith, @Nonnull PGPSecretKeyRingCollection secretKeyRings) {
        return decryptWith.decryptWith(new UnprotectedKeysProtector(), secretKeyRings);
    }
}
