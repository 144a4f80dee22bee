/*
 * RSA-encrypts and decrypts bytes, and Base64 strings, with a key pair kept in the Android
 * keystore under the alias "LUPUS". The static initializer loads the keystore and generates the
 * pair if the alias is absent. On first use, either byte method loads both keys into shared static
 * fields and creates its own cipher, and both are reused afterwards. The string methods wrap the
 * byte methods with UTF-8 and Base64 conversion. Failures come back as null, except malformed
 * Base64 passed to DecryptString.
 */
package de.quadato.common.util;

import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

public final class CipherUtil {

    /**
     * Null when loading the keystore or generating the key pair failed, in which case every
     * encrypt and decrypt call returns null.
     */
    public static final KeyStore keyStore;

    /**
     * Filled together by whichever of EncryptData or DecryptData runs first, then reused by both.
     */
    public static PrivateKey privateKey;
    public static PublicKey publicKey;

    /**
     * Created once and re-initialised with the key on every call; the byte methods are
     * synchronized because they share these instances.
     */
    public static Cipher encryptCipher;
    public static Cipher decryptCipher;

    static {
        keyStore = initKeyStore();
    }

    @Nullable
    public static synchronized byte[] DecryptData(byte[] data) {
        if (keyStore != null) {

            ArrayList<Byte> result = new ArrayList<>();
            try {
                if (privateKey == null) {
                    // From API 28 the key and certificate are fetched separately; earlier levels
                    // read the whole PrivateKeyEntry and take both from it.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        privateKey = (PrivateKey) keyStore.getKey("LUPUS", null);
                        publicKey = keyStore.getCertificate("LUPUS").getPublicKey();
                    } else {
                        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)
                                keyStore.getEntry("LUPUS", null);
                        privateKey = privateKeyEntry.getPrivateKey();
                        publicKey = privateKeyEntry.getCertificate().getPublicKey();
                    }
                }
                if (privateKey != null && decryptCipher == null) {
                    decryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                }
                if (decryptCipher != null) {
                    // Re-initialising resets any state left from a previous call before the new
                    // data is fed in.
                    decryptCipher.init(Cipher.DECRYPT_MODE, privateKey);
                    CipherInputStream cipherInputStream =
                            new CipherInputStream(new ByteArrayInputStream(data), decryptCipher);
                    int b;
                    // Decrypted bytes are pulled one at a time until the stream, which runs the
                    // final cipher step, reports end of data.
                    while ((b = cipherInputStream.read()) != -1) {
                        result.add((byte) b);
                    }
                    // The boxed list is converted to a Byte array and unboxed into the returned
                    // byte[].
                    return CollectionsUtil.ToArray(result.toArray(new Byte[0]));
                } else {
                    return null;
                }
            } catch (Throwable e) {
                new StringBuilder()
                        .append("Exception ").append(e.getMessage()).append(" occurred");
                Log.getStackTraceString(e);
                // Any failure, including a missing key entry or bad ciphertext, yields null
                // instead of an exception.
                return null;
            }
        }

        return null;
    }

    @Nullable
    public static String DecryptString(String value) {
        if (value != null) {
            byte[] data;
            try {
                // Base64.decode rejects malformed input with IllegalArgumentException; DecryptData
                // swallows its own failures, so this catch only sees decoding errors.
                data = DecryptData(Base64.decode(value, Base64.DEFAULT));
            } catch (IllegalArgumentException exception) {
                throw new IllegalArgumentException("value", exception);
            }
            // A null from DecryptData means decryption failed, and it becomes a null string.
            if (data != null) {
                try {
                    return new String(data, 0, data.length, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Nullable
    public static synchronized byte[] EncryptData(byte[] valueBytes) {
        if (keyStore != null) {
            try {
                // Same lazy key loading as in DecryptData, keyed on the public key here, since
                // encryption needs only that.
                if (publicKey == null) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        privateKey = (PrivateKey) keyStore.getKey("LUPUS", null);
                        publicKey = keyStore.getCertificate("LUPUS").getPublicKey();
                    } else {
                        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)
                                keyStore.getEntry("LUPUS", null);
                        privateKey = privateKeyEntry.getPrivateKey();
                        publicKey = privateKeyEntry.getCertificate().getPublicKey();
                    }
                }
                if (publicKey != null && encryptCipher == null) {
                    encryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                }
                if (encryptCipher != null) {
                    encryptCipher.init(Cipher.ENCRYPT_MODE, publicKey);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    CipherOutputStream cipherOutputStream = new CipherOutputStream(
                            byteArrayOutputStream, encryptCipher);
                    // The whole input goes through one RSA PKCS1 operation, so it must fit in a
                    // single block for the key size.
                    cipherOutputStream.write(valueBytes);
                    // Closing runs the final cipher step; if that produces nothing, the
                    // empty-result check below raises an exception, which the catch turns into
                    // null.
                    cipherOutputStream.close();

                    byte[] result = byteArrayOutputStream.toByteArray();
                    if (result == null || result.length == 0) {
                        throw new Exception("encryptData failed");
                    }
                    return result;
                }
            } catch (Exception e) {
                new StringBuilder()
                        .append("Exception ").append(e.getMessage()).append(" occurred");
                Log.getStackTraceString(e);
            }
        }
        // Also reached when no cipher could be created, so null covers every failure path.
        return null;
    }

    @Nullable
    public static String EncryptString(String value) {
        if (value != null) {
            try {
                byte[] valueBytes = value.getBytes("UTF-8");
                byte[] encrypted = EncryptData(valueBytes);
                if (encrypted != null) {
                    // DEFAULT encoding inserts line breaks, which the DEFAULT decode in
                    // DecryptString accepts.
                    return Base64.encodeToString(encrypted, Base64.DEFAULT);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Nullable
    public static KeyStore initKeyStore() {
        KeyStore keyStore;
        try {
            // The Android keystore is loaded with no stream or password.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
            e.printStackTrace();
            return null;
        }
        try {
            // An existing pair under the alias is reused, so generation happens only once per
            // install.
            if (keyStore.containsAlias("LUPUS")) {
                return keyStore;
            }

            Date currentDate = new Date(System.currentTimeMillis());
            // The certificate's end date is 311040000000 ms, that is 3600 days, after the current
            // time.
            Date validDate = new Date(System.currentTimeMillis() + 311040000000L);

            @SuppressWarnings("deprecation")
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(
                    ApplicationContextProvider.GetContext())
                    .setAlias("LUPUS")
                    .setSubject(new X500Principal("CN=Example, O=Android Authority"))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(currentDate)
                    .setEndDate(validDate)
                    .build();

            // Generating through the AndroidKeyStore provider stores the new pair under the alias
            // given in the spec.
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            kpg.initialize(spec);

            if (kpg.generateKeyPair() == null) {
                return null;
            }

            return keyStore;
        } catch (Exception e) {
            new StringBuilder()
                    .append("Exception ").append(e.getMessage()).append(" occurred");
            Log.getStackTraceString(e);
            // Any generation failure leaves the static keyStore null, which disables both
            // encryption and decryption.
            return null;
        }
    }
}
