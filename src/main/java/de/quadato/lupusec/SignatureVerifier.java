/*
 * Advances a PGPainless decryption builder from its Verify stage, either by supplying detached
 * signatures or by naming the public keys to check against. Single objects are wrapped in
 * immutable one-element collections before they are handed to the builder, and each method returns
 * the stage the builder yields next.
 */
package de.quadato.lupusec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;

import javax.annotation.Nonnull;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.pgpainless.decryption_verification.DecryptionBuilderInterface;
import org.pgpainless.key.OpenPgpV4Fingerprint;

public final class SignatureVerifier
{
    public static DecryptionBuilderInterface.VerifyWith onSignature(DecryptionBuilderInterface.Verify verify, @Nonnull PGPSignature signature)
    {
        return verify.verifyDetachedSignatures(Collections.singletonList(signature));
    }

    public static DecryptionBuilderInterface.VerifyWith onDetachedSignatureBytes(DecryptionBuilderInterface.Verify verify, @Nonnull byte[] signature) throws IOException, PGPException
    {
        // The raw bytes are read through an in-memory stream; IOException and PGPException from
        // parsing reach the caller.
        return verify.verifyDetachedSignature(new ByteArrayInputStream(signature));
    }

    public static DecryptionBuilderInterface.HandleMissingPublicKeys onRing(DecryptionBuilderInterface.Verify verify, @Nonnull PGPPublicKeyRing ring)
    {
        return verify.verifyWith(Collections.singleton(ring));
    }

    public static DecryptionBuilderInterface.HandleMissingPublicKeys onFingerPrints(DecryptionBuilderInterface.Verify verify, @Nonnull OpenPgpV4Fingerprint fingerprint, @Nonnull PGPPublicKeyRingCollection keyRings)
    {
        // Pairs a one-element fingerprint set with the supplied key ring collection.
        return verify.verifyWith(Collections.singleton(fingerprint), keyRings);
    }
}
