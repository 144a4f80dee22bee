/*
 * Buffers bytes pushed by the network side through write in a Java pipe, and serves read, skip,
 * mark and available from the pipe's reading end. After each write it signals the
 * TimeoutInputStream base so waiting readers can proceed. close shuts down both pipe ends, and
 * only once.
 */
package de.quadato.common.p2p;

import androidx.annotation.NonNull;

import de.quadato.common.stream.TimeoutInputStream;

import java.io.Closeable;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Synchronized {@link java.io.InputStream} for stream-connections.
 */
class KcpInputStream extends TimeoutInputStream implements ChannelKeyOwner {

    public final static String TAG = KcpInputStream.class.getSimpleName();
    public final ChannelKey key;
    public final PipedOutputStream pipeOut;
    public final PipedInputStream pipeIn;

    public KcpInputStream(final KcpStreamClient input) throws IOException {
        super();
        this.key = input.getKey();
        this.pipeOut = new PipedOutputStream();
        // The pipe holds 2 << 20 = 2,097,152 bytes; a full pipe makes write block until the reader
        // drains it, which stalls the thread delivering packets.
        this.pipeIn = new PipedInputStream(this.pipeOut, 2 << 20);
        this.setTimeout(1500);
    }

    /**
     * Returns true whenever object was non-null, even if closing it failed.
     */
    public static boolean closeQuietly(@SuppressWarnings("SameParameterValue") final Closeable object) {
        if (object != null) {
            try {
                object.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @Override
    public void close() throws IOException {
        if (!this.isClosed()) {
            super.close();
            closeQuietly(this.pipeOut);
            closeQuietly(this.pipeIn);
        }
    }

    @Override
    public synchronized void mark(int readlimit) {
        this.pipeIn.mark(readlimit);
    }

    @Override
    public synchronized int read() throws IOException {
        return this.pipeIn.read();
    }

    @Override
    public synchronized void reset() throws IOException {
        this.pipeIn.reset();
    }

    @Override
    public void signal() {
        // Passes the signal on only when auto-timeout is on and a reader is waiting.
        if (this.isAutoTimeout() && this.hasWaiting()) {
            super.signal();
        }
    }

    public void write(final byte[] data) throws IOException {
        if (data == null) {
            throw new IllegalArgumentException("bytes is null");
        }
        if (this.isClosed()) {
            throw new IOException("Stream closed");
        }
        try {
            this.pipeOut.write(data);
            this.pipeOut.flush();
            this.signal();
        } catch (IOException e) {
            // Java pipes report a dead end when the thread on the other side has ended; the stream
            // then closes itself before the error is rethrown.
            if (e.getMessage() != null && e.getMessage().contains("dead")) {
                this.close();
            }
            throw e;
        }
    }

    @Override
    public int read(@NonNull byte[] dest) throws IOException {
        return this.pipeIn.read(dest, 0, dest.length);
    }

    @Override
    public synchronized int read(@NonNull byte[] destBytes, int byteOffset, int byteCount) throws IOException {
        return this.pipeIn.read(destBytes, byteOffset, byteCount);
    }

    @Override
    public synchronized int available() throws IOException {
        return this.pipeIn.available();
    }

    @NonNull
    @Override
    public ChannelKey getKey() {
        return this.key;
    }

    @Override
    public synchronized boolean markSupported() {
        return this.pipeIn.markSupported();
    }

    @Override
    public synchronized long skip(long byteCount) throws IOException {
        return this.pipeIn.skip(byteCount);
    }
}
