/*
 * Forwards each operation it overrides (read, skip, mark, available, waiting, signal, timeout
 * settings and closed state) unchanged to the wrapped TimeoutInputStream. It is the base that
 * BufferedTimeoutInputStream extends to add its own buffering.
 */
package de.quadato.common.stream;

import androidx.annotation.IntRange;

import java.io.IOException;

public class FilterTimeoutInputStream extends TimeoutInputStream {
    /**
     * Volatile so that clearing it on one thread, as BufferedTimeoutInputStream's close does by
     * setting it to null, is seen by readers on other threads.
     */
    public volatile TimeoutInputStream in;
    public FilterTimeoutInputStream(TimeoutInputStream in) {
        this.in = in;
    }

    @Override
    public synchronized void mark(int readlimit) {
        in.mark(readlimit);
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public synchronized void reset() throws IOException {
        in.reset();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public long skip(long n) throws IOException {
        return in.skip(n);
    }

    @Override
    public boolean waitOne() throws InterruptedException {
        return in.waitOne();
    }

    @Override
    public @IntRange(from = -1) long getTimeout() {
        return in.getTimeout();
    }

    @Override
    public boolean hasData() {
        return in.hasData();
    }

    @Override
    public boolean isAutoTimeout() {
        return in.isAutoTimeout();
    }

    @Override
    public boolean isClosed() {
        return in.isClosed();
    }

    /**
     * Reads into the whole array through the wrapped stream's three-argument read rather than
     * through this class's own.
     */
    @Override
    public int read(byte[] b) throws IOException {
        return in.read(b, 0, b.length);
    }

    @Override
    public boolean markSupported() {
        return in.markSupported();
    }

    /**
     * Waits up to waitTime, which may be -1, on the wrapped stream; the wrapped stream decides
     * what the result and -1 mean.
     */
    @Override
    public boolean waitOne(@IntRange(from = -1) long waitTime) throws InterruptedException {
        return in.waitOne(waitTime);
    }

    @Override
    public void setTimeout(@IntRange(from = -1) long timeout) {
        in.setTimeout(timeout);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public void signal() {
        in.signal();
    }
}
