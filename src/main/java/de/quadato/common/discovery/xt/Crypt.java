/*
 * Applies a per-byte transform: each byte is XORed with the key character at its index modulo the
 * key length and then bitwise inverted. Because ~(~(x ^ k) ^ k) equals x ^ k ^ k = x, applying the
 * transform twice restores the input. This is why decrypt and encrypt have the same body.
 */
package de.quadato.common.discovery.xt;

final class Crypt {
    public static final char[] key = new char[]
            {
                    'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'
            };
    public static final int keyLength = key.length;

    public static byte[] decrypt(final byte[] src) {
        final int sourceLength = src.length;
        final byte[] dst = new byte[sourceLength];
        for (int i = 0; i < src.length; i++) {
            dst[i] = src[i];
        }
        for (int i = 0; i < src.length; i++) {
            // Example: a source byte 0x0F against a key character 0xF0 XORs to 0xFF, and inverting
            // that leaves a low byte of 0x00.
            int code = ~(src[i] ^ key[i % keyLength]);
            if (code < 0) {
                code += 256;
            }
            if (code > 255) {
                code -= 256;
            }
            // The byte cast keeps only the low eight bits of code.
            dst[i] = (byte) code;
        }
        return dst;
    }
    public static byte[] encrypt(final byte[] src)
    {
        final int sourceLength = src.length;
        final byte[] dst = new byte[sourceLength];
        for (int i = 0; i < src.length; i++) {
            dst[i] = src[i];
        }
        for (int i = 0; i < src.length; i++) {
            int code = ~(src[i] ^ key[i % keyLength]);
            if (code < 0) {
                code += 256;
            }
            if (code > 255) {
                code -= 256;
            }
            dst[i] = (byte) code;
        }
        return dst;
    }
}
