/*
 * Counts bytes consumed through a BufferedInputStream. Single-byte reads, bulk reads and skips add
 * to position, mark saves it and reset restores it, so getPosition reports the offset read since
 * the start of the stream.
 */
package de.quadato.common.stream;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CountingBufferedInputStream extends BufferedInputStream {
    public long position = 0;
    /**
     * Stays -1 until mark is called; reset refuses to run while it is -1.
     */
    public long markPosition = -1;
    public CountingBufferedInputStream(InputStream in) {
        super(in);
    }
    @Override
    public synchronized void mark(int readlimit) {
        super.mark(readlimit);
        markPosition = position;
    }

    @Override
    public int read() throws IOException {
        int result = super.read();
        if (result != -1) {
            position++;
        }
        return result;
    };

    @Override
    public synchronized void reset() throws IOException {
        if (!markSupported()) {
            throw new IOException("Mark not supported");
        }
        if (markPosition == -1) {
            throw new IOException("Mark not set");
        }
        // Position is restored only after super.reset succeeds, so a mark dropped for exceeding
        // its read limit leaves position unchanged.
        super.reset();
        position = markPosition;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        position += skipped;
        return skipped;
    }
    @Override
    public boolean markSupported() {
        return super.markSupported();
    }
    public CountingBufferedInputStream(InputStream in, int size) {
        super(in, size);
    }
    @Override
    public int read(@NonNull byte[] b, int off, int len) throws IOException {
        // End of stream (-1) adds nothing, and a read of zero bytes adds zero.
        int result = super.read(b, off, len);
        if (result != -1) {
            position += result;
        }
        return result;
    }
    public long getPosition() {
        return position;
    }
}
