/*
 * Tracks how many bytes have passed through any wrapped stream by updating position on every read
 * and skip. Mark and reset are delegated to the wrapped stream, and the count is saved and
 * restored around them.
 */
package de.quadato.common.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class CountingInputStream extends FilterInputStream {
    public long position = 0;
    public long markPosition = -1;
    /**
     * Creates a counting stream that reads from the
     * argument <code>in</code>.
     *
     * @param in the underlying input stream, which must not be <code>null</code>.
     */
    public CountingInputStream(InputStream in) {
        super(requireInput(in));
    }
    /**
     * Lets the constructor reject null before super runs, since the check must be an expression
     * inside the super call; throws NullPointerException with the message "in".
     */
    public static <T> T requireInput(T in)
    {
        Objects.requireNonNull(in, "in");
        return in;
    }

    @Override
    public synchronized void mark(int readlimit) {
        in.mark(readlimit);
        markPosition = position;
    }

    @Override
    public int read() throws IOException {
        int result = in.read();
        if (result != -1) {
            position++;
        }
        return result;
    };

    @Override
    public synchronized void reset() throws IOException {
        if (!in.markSupported()) {
            throw new IOException("Mark not supported");
        }
        if (markPosition == -1) {
            throw new IOException("Mark not set");
        }
        // If the wrapped reset throws, position keeps its current value.
        in.reset();
        position = markPosition;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = in.skip(n);
        position += skipped;
        return skipped;
    }
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Calls the wrapped stream directly; FilterInputStream's read(byte[]) routes here, so
        // whole-array reads are counted too.
        int result = in.read(b, off, len);
        if (result != -1) {
            position += result;
        }
        return result;
    }
    public long getPosition() {
        return position;
    }
}
