/*
 * Reads an in-memory byte array through a counting buffered stream that is created lazily and
 * moved by seek. Every repositioning goes through openAt. A target ahead of the current position
 * is reached by skipping on the same stream, and a target behind it by closing that stream and
 * skipping from the start of a fresh one over the same array. The stream field, the closed flag
 * and the lock are shared by all members, and openAt, seek, skip, close and the array reads hold
 * the lock. Once close has run, getStream throws StreamClosedException, so calls that go through
 * it fail.
 */
package de.quadato.common.stream;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.types.exceptions.StreamClosedException;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class SeekableByteInputStream extends SeekableInputStream {
    public final static String simpleName = SeekableByteInputStream.class.getSimpleName();

    /**
     * Null until first use and again after close; a backward move replaces it with a new instance,
     * which drops any mark set on the old one.
     */
    public volatile CountingBufferedInputStream stream;
    public final Object lock = new Object();
    /**
     * Kept by reference; each reopen wraps this same array, and its length bounds End and Current
     * seeks.
     */
    public final byte[] data;
    /**
     * One-way flag: set by close, never cleared.
     */
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public SeekableByteInputStream(final byte[] data) throws IOException {
        this.data = data;
    }

    /**
     * No stream exists yet, so Current takes offset as absolute: (data, 4, Current) starts reading
     * at byte 4.
     */
    public SeekableByteInputStream(final byte[] data, final long offset, final SeekOrigin origin) throws IOException {
        this(data);
        this.seek(offset, origin);
    }

    public final CountingBufferedInputStream getStream() throws IOException {
        if (this.closed.get())
            throw new StreamClosedException();

        return this.stream == null
                ? this.openAt(0)
                : this.stream;
    }

    /**
     * With the stream at 5, target 5 returns it as is, 8 skips 3 more bytes, and 2 closes it and
     * skips 2 on a new one. Targets of 0 or below always end at position 0, since skipping happens
     * only for positive targets.
     */
    public final CountingBufferedInputStream openAt(long offset) throws IOException {
        synchronized (this.lock) {
            if (this.stream == null) {
                final ByteArrayInputStream fis = new ByteArrayInputStream(this.data);
                this.stream = new CountingBufferedInputStream(fis);

                // A short skip means the target lies past the end; IsDebugable is called, its
                // result is ignored, and the stream is returned at the shorter position.
                if (offset > 0
                        && offset != this.skipForward(offset)) {
                    ApplicationContextProvider.IsDebugable();
                }

                return this.stream;
            }

            long streamPos = this.stream.getPosition();

            // already there?
            if (offset == streamPos)
                return this.stream;

            // no need to create stream again?
            if (offset > streamPos) {
                if (offset != streamPos + this.skipForward(offset - streamPos)) {
                    ApplicationContextProvider.IsDebugable();
                }

                return this.stream;
            }

            // we need to create the stream anew...
            {
                // The old stream's field is nulled even if its close fails; that failure is
                // rethrown before any new stream is opened.
                IOException tmp = null;

                try {
                    this.stream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                    tmp = e;
                } finally {
                    this.stream = null;
                }

                if (tmp != null)
                    throw tmp;

                final ByteArrayInputStream fis = new ByteArrayInputStream(this.data);
                this.stream = new CountingBufferedInputStream(fis);

                if (offset > 0
                        && offset != this.skipForward(offset)) {
                    ApplicationContextProvider.IsDebugable();
                }
            }

            return this.stream;
        }
    }

    /**
     * Requires stream to be set. Repeats skip because one call may move fewer bytes, stops when a
     * call moves 0, throws EOFException on a negative count, and returns the total for callers to
     * compare with n.
     */
    public final long skipForward(long n) throws IOException {
        long skipped = this.stream.skip(n);

        while (skipped < n) {
            long s = this.stream.skip(n - skipped);

            if (s < 0)
                throw new EOFException();
            else if (s == 0)
                break;

            skipped += s;
        }

        return skipped;
    }

    @Override
    public void close() throws IOException {
        synchronized (this.lock) {
            // getAndSet flips the flag even when no stream was opened, so any second close throws.
            if (this.closed.getAndSet(true))
                throw new IOException("Already closed.");
            else if (this.stream == null)
                return;

            IOException tmp = null;

            try {
                this.stream.close();

            } catch (IOException e) {
                tmp = e;
            } finally {
                this.stream = null;
            }

            if (tmp != null)
                throw tmp;
        }
    }

    public synchronized boolean closeSafe() {
        final boolean closed = this.closed.get();

        if (closed)
            return true;

        try {
            this.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses closeSafe, so an object already closed by hand is finalized without the second-close
     * exception.
     */
    @Override
    public void finalize() throws Throwable {
        this.closeSafe();
        super.finalize();
    }

    @Override
    public final long getPosition() {
        try {
            return this.getStream().getPosition();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * InputStream.mark declares no checked exception, so IOException is wrapped in
     * RuntimeException.
     */
    @Override
    public synchronized void mark(int readlimit) {
        try {
            this.getStream().mark(readlimit);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int read() throws IOException {
        return this.getStream().read();
    }

    @Override
    public synchronized void reset() throws IOException {
        this.getStream().reset();
    }

    @Override
    public long seek(final long offset) throws IOException {
        synchronized (this.lock) {
            return this.seek(offset, SeekOrigin.Current);
        }
    }

    /**
     * Skips forward without seek's bounds checks, looping until n bytes are passed or a call skips
     * 0; an n of 0 or less returns 0. IOException is wrapped because this override declares none.
     */
    @Override
    public long skip(long n) {
        synchronized (this.lock) {
            int readed = 0;

            while (readed < n) {
                long read;

                try {
                    read = this.getStream().skip(n - readed);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                if (read == 0)
                    break;

                readed += read;
            }

            return readed;
        }
    }

    @Override
    public int read(byte[] b) throws IOException {
        // A null array returns 0 instead of throwing.
        if (b == null)
            return 0;

        synchronized (lock) {
            return this.read(b, 0, b.length);
        }
    }

    @Override
    public int available() throws IOException {
        return this.getStream().available();
    }

    /**
     * End counts back from the array length by the absolute offset, so with 10 bytes both 3 and -3
     * land at 7. Begin and End check no upper bound; a target past the end is left to openAt's
     * short skip.
     */
    @Override
    public long seek(final long offset, final SeekOrigin origin) throws IOException {
        synchronized (this.lock) {
            switch (origin) {
                case Begin:
                    if (offset < 0)
                        throw new IOException("Seekposition < 0.");

                    this.stream = this.openAt(offset);
                    break;
                case End:
                    this.stream = this.openAt(this.data.length - Math.abs(offset));
                    break;
                case Current:
                    // Before the first open, the position counts as 0. Valid targets
                    // run from 0 to length-1, so with 10 bytes at position 8, an offset of 2
                    // throws.
                    final long tmp = this.stream == null
                            ? offset
                            : this.stream.getPosition() + offset;

                    if (tmp < 0)
                        throw new IOException("Seekposition < 0.");
                    else if (tmp > this.data.length - 1)
                        throw new IOException("Seekposition exceeded EOF.");

                    this.stream = this.openAt(tmp);
                    break;
            }

            // The position is read back from the stream, so after a short skip it is smaller than
            // the target.
            return this.getStream().getPosition();
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        synchronized (lock) {
            return this.getStream().read(b, off, len);
        }
    }

    @Override
    public boolean markSupported() {
        return true;
    }
}
