/*
 * Computes SHA-1 digests of bytes or UTF-8 text and returns them either raw or as hex strings from
 * StringUtil.GetHexString, with or without a separator. Each method obtains a new MessageDigest
 * per call, so no digest state is shared between calls or threads. If the algorithm or the
 * encoding is unavailable, the stack trace is printed and null is returned.
 */
package de.quadato.common.types;

import androidx.annotation.Nullable;

import de.quadato.common.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1 {
    /**
     * Calculate Hash
     *
     * @param data Bytes
     * @return Hash
     */
    @Nullable
    public static byte[] ComputeHash(byte[] data) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.reset();

            return sha1.digest(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Calculate Hash-String
     *
     * @param value Source String
     * @return Hash-String
     */
    @Nullable
    public static String GetHash(String value) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.reset();

            // The text is hashed as its UTF-8 bytes, and the hex output is always joined with ':'.
            byte[] bytes = sha1.digest(value.getBytes("UTF-8"));

            return StringUtil.GetHexString(bytes, ':');
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Calculate Hash-String
     *
     * @param bytes Source Bytes
     * @return Hash-String
     */
    @Nullable
    public static String GetHash(byte[] bytes) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.reset();

            // Only the parameter is reassigned to the digest; the caller's array is not changed.
            bytes = sha1.digest(bytes);

            return StringUtil.GetHexString(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Calculate Hash-String
     *
     * @param value Source Bytes
     * @return Hash-String
     */
    @Nullable
    public static String GetHash(byte[] value, @Nullable Character seperator) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.reset();

            value = sha1.digest(value);

            // A null separator gives the same output as GetHash(byte[]).
            if (seperator == null) {
                return StringUtil.GetHexString(value);
            }
            return StringUtil.GetHexString(value, seperator);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }
}
