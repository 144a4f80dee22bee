/*
 * Immutable integer width and height pair with a shared zero-sized Empty instance. parseSize
 * splits text at the first occurrence of one separator character, falling back to a second, and
 * reads width before it and height after it.
 */
package de.quadato.common.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Size {
    public static final Size Empty;

    static {
        Empty = new Size(0, 0);
    }

    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @NonNull
    public static Size parseSize(@Nullable String string) throws NumberFormatException {
        if (string == null) {
            // Null input fails with IllegalArgumentException rather than NumberFormatException.
            throw new IllegalArgumentException("string must not be null");
        } else {
            // The first separator code is searched for first, so it wins when both characters
            // occur.
            int xIndex = string.indexOf(42);
            if (xIndex < 0) {
                xIndex = string.indexOf(120);
            }

            if (xIndex < 0) {
                throw createInvalidSizeException(string);
            } else {
                try {
                    // Any parseInt failure, such as an empty side, a non-digit or an int overflow,
                    // is reported as the same "Invalid Size" exception.
                    return new Size(Integer.parseInt(string.substring(0, xIndex)), Integer.parseInt(string.substring(xIndex + 1)));
                } catch (NumberFormatException e) {
                    throw createInvalidSizeException(string);
                }
            }
        }
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == null) {
            return false;
        } else if (this == obj) {
            return true;
        } else if (obj instanceof Size) {
            Size s = (Size)obj;
            return this.width == s.width && this.height == s.height;
        } else {
            return false;
        }
    }

    /**
     * This method throws instead of returning, so in callers the NumberFormatException comes from
     * inside the call and their own throw statement is never reached.
     */
    public static NumberFormatException createInvalidSizeException(final String s) {
        throw new NumberFormatException("Invalid Size: \"" + s + "\"");
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public int hashCode() {
        // Width is rotated by 16 bits before the XOR with height, so swapped dimensions usually
        // hash differently; Size(1, 2) gives 65536 ^ 2 = 65538.
        return this.height ^ (this.width >>> 16 | this.width << 16);
    }

    public final boolean isEmpty() {
        // Both dimensions must be zero; a size with only one zero side is not empty.
        return this.width == 0 && this.height == 0;
    }

    @Override
    @NonNull
    public String toString() {
        return this.width + "x" + this.height;
    }
}
