/*
 * Names the public keys for verification from a PGPainless VerifyWith stage: either one key ring,
 * or one fingerprint with a ring collection, each wrapped in an immutable one-element set.
 */
package de.quadato.lupusec;

import java.util.Collections;

import javax.annotation.Nonnull;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.pgpainless.decryption_verification.DecryptionBuilderInterface;
import org.pgpainless.key.OpenPgpV4Fingerprint;

public final class VerifyWithHelper
{
    public static DecryptionBuilderInterface.HandleMissingPublicKeys onRing(DecryptionBuilderInterface.VerifyWith verifyWith, @Nonnull PGPPublicKeyRing ring)
    {
        return verifyWith.verifyWith(Collections.singleton(ring));
    }
    /**
     * Returns the HandleMissingPublicKeys stage, the same stage that SignatureVerifier's matching
     * methods reach from Verify.
     */
    public static DecryptionBuilderInterface.HandleMissingPublicKeys onFingerPrints(DecryptionBuilderInterface.VerifyWith verifyWith, @Nonnull OpenPgpV4Fingerprint fingerprint, @Nonnull PGPPublicKeyRingCollection keyRings)
    {
        return verifyWith.verifyWith(Collections.singleton(fingerprint), keyRings);
    }
}
