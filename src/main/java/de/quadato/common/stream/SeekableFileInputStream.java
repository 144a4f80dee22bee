/*
 * Reads a file through a counting buffered stream that is opened lazily and repositioned by seek.
 * openAt does all repositioning: it opens the file on first use, skips forward on the open stream
 * for a later target, and for an earlier one closes it and skips from the start of a newly opened
 * file stream. Opening goes through openStream, which lets an IntelliFile supply its own stream.
 * The stream field, closed flag and lock are shared state; openAt, seek, skip, close and the array
 * reads take the lock, and after close both getStream and openAt throw StreamClosedException.
 */
package de.quadato.common.stream;

import androidx.annotation.NonNull;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.types.exceptions.StreamClosedException;
import de.quadato.common.util.FileSystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class SeekableFileInputStream extends SeekableInputStream {
    public final static String simpleName = SeekableFileInputStream.class.getSimpleName();

    /**
     * Current buffered stream; null before first use and after close, and replaced whenever openAt
     * moves backwards, which loses a mark taken on the old one.
     */
    public volatile CountingBufferedInputStream stream;
    public final Object lock = new Object();
    /**
     * Opened again on every backward move; its length is read at each End or Current seek, so the
     * bounds follow the file's size at that moment.
     */
    public final File file;
    /**
     * Set once by close; checked by getStream and openAt before any stream is handed out.
     */
    public final AtomicBoolean closed = new AtomicBoolean(false);

    /**
     * Fails early with FileNotFoundException for a missing file; nothing is opened until first
     * use.
     */
    public SeekableFileInputStream(final File file) throws FileNotFoundException {
        this.file = file;

        if (!file.exists())
            throw new FileNotFoundException(file.getName() + " does not exist.");
    }

    /**
     * Has no existence check and seeks at once, so a missing file surfaces from opening the
     * stream. With no stream yet, Current treats offset as absolute.
     */
    public SeekableFileInputStream(final File file, final long offset, final SeekOrigin origin) throws IOException {
        this.file = file;
        this.seek(offset, origin);
    }

    public SeekableFileInputStream(final String file) throws FileNotFoundException {
        this(new File(file));
    }

    public SeekableFileInputStream(final String file, final long offset, final SeekOrigin origin) throws IOException {
        this(new File(file), offset, origin);
    }

    public final CountingBufferedInputStream getStream() throws IOException {
        if (this.closed.get())
            throw new StreamClosedException();

        return this.stream == null
                ? this.openAt(0)
                : this.stream;
    }

    /**
     * An IntelliFile opens through its own openRead; any other File gets a plain FileInputStream.
     * Called anew on every reopen.
     */
    public final FileInputStream openStream() throws IOException {
        return this.file instanceof FileSystemUtil.IntelliFile
               ? ((FileSystemUtil.IntelliFile) this.file).openRead()
               : new FileInputStream(this.file);
    }

    /**
     * Example with the stream at 100: target 100 returns it untouched, 150 skips 50 bytes on it,
     * and 40 closes it, opens the file again and skips 40. Targets of 0 or below end at position
     * 0.
     */
    public final CountingBufferedInputStream openAt(long offset) throws IOException {
        synchronized (this.lock) {
            if (this.closed.get())
                throw new StreamClosedException();

            if (this.stream == null) {
                final FileInputStream fis = this.openStream();
                this.stream = new CountingBufferedInputStream(fis);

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
                // The old stream is closed first and its field nulled regardless; a close failure
                // is printed and rethrown instead of reopening.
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

                final FileInputStream fis = this.openStream();
                this.stream = new CountingBufferedInputStream(fis);

                if (offset > 0
                        && offset != this.skipForward(offset)) {
                    ApplicationContextProvider.IsDebugable();
                }
            }

            return this.stream;
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (this.lock) {
            // The flag is set before anything else, even with no stream open, so a second close
            // throws "Already closed."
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

    /**
     * Returns true when already closed or when close succeeds, and false after printing an
     * IOException; finalize relies on this so it does not raise the second-close error.
     */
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
     * Requires an open stream. Keeps calling skip and adding each result until the running total
     * reaches n, then returns that total.
     */
    public final long skipForward(long n) throws IOException {
        long skipped = this.stream.skip(n);

        while (skipped < n)
            skipped += this.stream.skip(n - skipped);

        return skipped;
    }

    @Override
    public void finalize() throws Throwable {
        this.closeSafe();
        super.finalize();
    }

    /**
     * Opens the file at 0 if needed; -1 means getStream failed with an IOException.
     */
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
     * Wraps IOException in RuntimeException because mark may not throw checked exceptions; the
     * mark lives on the current stream only.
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
     * Moves forward without seek's bounds checks until n bytes are skipped or a call skips 0;
     * returns 0 for n of 0 or less.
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
    public int read(@NonNull byte[] b) throws IOException {
        synchronized (lock) {
            return this.read(b, 0, b.length);
        }
    }

    @Override
    public int available() throws IOException {
        return this.getStream().available();
    }

    /**
     * End subtracts the absolute offset from file.length(), so for a 10-byte file both 3 and -3
     * give 7. Begin rejects only negative offsets, and End checks no range. The result is the
     * position read back afterwards.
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
                    this.stream = this.openAt(this.file.length() - Math.abs(offset));
                    break;
                case Current:
                    // Before the first open, the position counts as 0. Valid targets
                    // run from 0 to length-1, so with length 10 at position 8, an offset of 2
                    // throws.
                    final long tmp = this.stream == null
                            ? offset
                            : this.stream.getPosition() + offset;

                    if (tmp < 0)
                        throw new IOException("Seekposition < 0.");
                    else if (tmp > this.file.length() - 1)
                        throw new IOException("Seekposition exceeded EOF.");

                    this.stream = this.openAt(tmp);
                    break;
            }

            return this.getStream().getPosition();
        }
    }

    @Override
    public int read(@NonNull byte[] b, int off, int len) throws IOException {
        synchronized (lock) {
            return this.getStream().read(b, off, len);
        }
    }

    @Override
    public boolean markSupported() {
        return true;
    }
}
