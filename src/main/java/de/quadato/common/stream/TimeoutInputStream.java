/*
 * Makes reads from any InputStream time-bounded. A pump thread copies the source into a pipe, and
 * when a positive timeout is set, reads on the pipe first wait for bytes until a deadline,
 * throwing TimeoutException when it passes. The base class holds the shared lock, waiter count,
 * timeout and closed flag; the pump calls signal after each chunk, which wakes threads parked in
 * waitOne on that lock. The static helpers reject a null argument and forward to the instance
 * methods. Close marks the stream closed and signals until no waiter remains; the implementation
 * then stops the pump and closes the source and both pipe ends.
 */
package de.quadato.common.stream;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.log.Log;
import de.quadato.common.threading.Awaiter;
import de.quadato.common.threading.StoppableThread;
import de.quadato.lupusec.AwaiterUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class TimeoutInputStream extends AutoClosableInputStream implements Awaiter, AutoTimeout {

    /**
     * Monitor for waitOne and signal. hasData is checked while holding it, and the pump's signal
     * must take it, so data written after that check wakes the waiter instead of being missed.
     */
    public final Object lock = new Object();
    /**
     * Threads currently inside waitOne; close keeps signalling until this drops to 0.
     */
    public final AtomicInteger waiting = new AtomicInteger(0);
    /**
     * -1 waits without limit; positive values are milliseconds allowed per read.
     */
    public long timeout;
    public volatile boolean closed;

    @NonNull
    public static TimeoutInputStream From(InputStream inputStream) throws IOException {

        if (inputStream == null) throw new IllegalArgumentException("inputStream is null");

        // Default: no deadline (-1) and a 1024-byte pipe and pump buffer.
        return new TimeoutInputStreamImplementation(inputStream, -1, 1024);
    }

    @NonNull
    public static TimeoutInputStream From(InputStream inputStream, @IntRange(from = -1) long timeout) throws IOException {

        if (inputStream == null) throw new IllegalArgumentException("inputStream is null");

        // The timeout goes straight to the field, not through setTimeout, so 0 is accepted here;
        // since isAutoTimeout needs a value above 0, it then behaves like -1.
        return new TimeoutInputStreamImplementation(inputStream, timeout, 1024);
    }

    @NonNull
    public static TimeoutInputStream From(InputStream inputStream, @IntRange(from = 1024) int bufferSize, @IntRange(from = -1) long timeout) throws IOException {

        if (inputStream == null) throw new IllegalArgumentException("inputStream is null");

        return new TimeoutInputStreamImplementation(inputStream, timeout, bufferSize);
    }

    @IntRange(from = -1)
    public static long GetTimeout(TimeoutInputStream inputStream) {

        if (inputStream == null) throw new IllegalArgumentException("inputStream is null");

        return inputStream.getTimeout();
    }

    public static boolean HasData(TimeoutInputStream inputStream) {

        if (inputStream == null) throw new IllegalArgumentException("inputStream is null");

        return inputStream.hasData();
    }

    public static boolean IsClosed(TimeoutInputStream inputStream) {

        if (inputStream == null) throw new IllegalArgumentException("inputStream is null");

        return inputStream.isClosed();
    }

    public static void SetTimeout(TimeoutInputStream inputStream, @IntRange(from = -1) long timeout) {

        if (inputStream == null) throw new IllegalArgumentException("inputStream is null");

        inputStream.setTimeout(timeout);
    }

    public static void Signal(TimeoutInputStream inputStream) {

        if (inputStream == null) throw new IllegalArgumentException("inputStream is null");

        inputStream.signal();
    }

    /**
     * Returns -1 when closed, reads at once when bytes are buffered, and otherwise waits up to
     * timeout through AwaiterUtils.awaitTimeout, returning null if that reports false. The final
     * read is still subject to the stream's own deadline.
     */
    @Nullable
    public static Integer TryRead(TimeoutInputStream inputStream, @IntRange(from = -1) int timeout) throws IOException {
        if (inputStream == null) throw new IllegalArgumentException("inputStream is null");

        if (inputStream.isClosed())
            return -1;

        if (inputStream.hasData())
            return inputStream.read();

        final boolean tmp = AwaiterUtils.awaitTimeout(inputStream, timeout);

        if (!tmp)
            // timeout occured
            return null;

        if (inputStream.isClosed())
            return -1;

        return inputStream.read();
    }

    @Override
    public boolean hasWaiting() {
        return this.waiting.get() > 0;
    }

    @Override
    public void close() throws IOException {

        // The flag is set before signalling so woken waiters see it and return; signalling repeats
        // while any waiter remains.
        if (!this.closed) {

            this.closed = true;

            do {
                this.signal();
            } while (this.hasWaiting());

            super.close();
        }
    }

    /**
     * Any IOException from available counts as no data.
     */
    public synchronized boolean hasData() {

        try {
            return this.available() > 0;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    @IntRange(from = -1)
    public long getTimeout() {

        return this.timeout;
    }

    @Override
    public boolean isAutoTimeout() {

        return this.timeout > 0;
    }

    public boolean isClosed() {

        return this.closed;
    }

    /**
     * @param waitTime after the timeout a TimeoutException is thrown. -1 = forever, > 0 timeout
     */
    @Override
    public void setTimeout(@IntRange(from = -1) long waitTime) {

        // Normalises the value: -5 becomes -1, 0 throws IllegalArgumentException, and 250 is
        // stored as is.
        if (waitTime <= -1) {

            this.timeout = -1;
        } else if (waitTime == 0) {

            throw new IllegalArgumentException("Timeout must be greater than 0 or \"Forever\" (-1)");

        } else {

            this.timeout = waitTime;
        }
    }

    public void signal() {

        synchronized (this.lock) {

            this.lock.notifyAll();
        }
    }

    /**
     * Blocks until data arrives or the stream closes, looping over wakeups that bring neither. The
     * waiter count brackets the wait, including on interruption, so close can tell when every
     * waiter has left. Returns whether data is buffered, so a close with nothing buffered yields
     * false.
     */
    @Override
    public boolean waitOne()
            throws InterruptedException {

        if (this.isClosed())
            return false;

        if (this.hasData())
            return true;

        boolean modified;

        synchronized (this.lock) {
            this.waiting.incrementAndGet();

            while (true) {

                if (this.isClosed())
                    break;

                if (this.hasData())
                    break;

                try {

                    this.lock.wait();

                } catch (InterruptedException e) {

                    this.waiting.decrementAndGet();
                    throw e;
                }
            }

            this.waiting.decrementAndGet();

            modified = this.hasData();
        }

        return modified;
    }

    /**
     * Waits at most once: 0 just polls hasData; otherwise there is a single wait(timeout) under
     * the lock, after which the result is true only if the stream is open with data. A signal that
     * brings no data therefore ends the wait early with false.
     */
    @Override
    public boolean waitOne(@IntRange(from = -1) long timeout)
            throws InterruptedException {

        if (this.isClosed())
            return false;

        if (timeout == 0)
            return this.hasData();

        synchronized (this.lock) {

            if (this.isClosed())
                return false;

            if (this.hasData())
                return true;

            this.waiting.incrementAndGet();

            try {

                this.lock.wait(timeout);
            } catch (InterruptedException e) {

                this.waiting.decrementAndGet();
                throw e;
            }

            this.waiting.decrementAndGet();

            return this.isClosed() ? false : this.hasData();
        }
    }

    /**
     * The pump runs on a StoppableThread created for this object; bytes flow from source through
     * buffer and pipeOut into pipeIn, and every read method reads pipeIn after waiting.
     */
    public static class TimeoutInputStreamImplementation extends TimeoutInputStream implements Runnable {

        public final StoppableThread thread;
        public final InputStream source;
        /**
         * Pump scratch buffer, the same size as the pipe capacity.
         */
        public final byte[] buffer;
        public final PipedOutputStream pipeOut = new PipedOutputStream();
        public final PipedInputStream pipeIn;
        /**
         * Deadline of the latest read call in epoch milliseconds, or -1 without auto timeout; skip
         * reuses it rather than setting its own.
         */
        public long deadline;

        public TimeoutInputStreamImplementation(InputStream inputStream, long timeout, @IntRange(from = 1024) int bufferSize)
                throws IOException {

            super();

            // The pipe holds at most bufferSize bytes; once it is full, the pump's write blocks
            // until a reader drains it.
            this.pipeIn = new PipedInputStream(pipeOut, bufferSize);
            this.source = inputStream;
            this.thread = StoppableThread.Create(this);
            this.buffer = new byte[bufferSize];
            this.timeout = timeout;
            // The pump starts last, once every field it reads is set.
            this.thread.start();
        }

        /**
         * Without an auto timeout, returns available at once, possibly 0. Otherwise it returns
         * available when data is buffered, or waits for the time left until deadline: with a 5000
         * ms timeout and 3000 ms already spent, it waits at most 2000 ms. No time left, or a wait
         * reported as unsuccessful, throws TimeoutException.
         */
        public static int awaitAvailable(TimeoutInputStream timeoutInputStream, long deadline)
                throws IOException {

            final boolean isTimeout = timeoutInputStream.isAutoTimeout();

            if (isTimeout) {

                if (timeoutInputStream.hasData()) {
                    return timeoutInputStream.available();
                } else {
                    final long awaitTime = deadline - System.currentTimeMillis();

                    if (awaitTime <= 0) {
                        Log.e(BufferedTimeoutInputStream.class.getSimpleName(), "Timeout for waitTime:" + awaitTime);
                        throw new TimeoutException();
                    }

                    final boolean nicely = AwaiterUtils.awaitTimeout(timeoutInputStream, awaitTime);

                    if (!nicely) {
                        Log.e(BufferedTimeoutInputStream.class.getSimpleName(), "Timeout for waitTime:" + awaitTime);
                        throw new TimeoutException();
                    } else {
                        return timeoutInputStream.available();
                    }
                }
            } else {

                return timeoutInputStream.available();
            }
        }

        /**
         * Returns true for any non-null argument, even when its close threw; the exception is only
         * printed.
         */
        public static boolean closeQuietly(Closeable closeable) {

            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            }

            return false;
        }

        @Override
        public void close()
                throws IOException {

            // Guarded so the pipes close only once. The base close runs first to mark the stream
            // closed and wake waiters; then the pump is stopped and its source closed.
            if (!this.isClosed()) {
                super.close();

                this.thread.stopThread();
                closeQuietly(this.source);
                closeQuietly(this.pipeOut);
                closeQuietly(this.pipeIn);
            }
        }

        @Override
        public synchronized void mark(int readLimit) {
            this.pipeIn.mark(readLimit);
        }

        @Override
        public synchronized int read()
                throws IOException {

            // The deadline restarts with each call: a 2000 ms timeout gives this read 2000 ms from
            // now.
            this.deadline = this.isAutoTimeout() ? System.currentTimeMillis() + this.getTimeout() : -1;

            if (this.isAutoTimeout()) {
                awaitAvailable(this, this.deadline);
            }

            return this.pipeIn.read();
        }

        @Override
        public synchronized void reset()
                throws IOException {

            this.pipeIn.reset();
        }

        /**
         * Pump loop: each chunk is written, flushed and then signalled, so waiters wake only once
         * bytes are in the pipe. End of source closes pipeOut, so readers get -1 after draining
         * what is buffered, and ends the loop.
         */
        @Override
        public void run() {

            while (thread.isRunning()) {
                try {
                    final int position = this.source.read(this.buffer);

                    if (position != -1) {
                        if (position > 0) {
                            this.pipeOut.write(this.buffer, 0, position);
                            this.pipeOut.flush();

                            this.signal();
                        }
                    } else {
                        closeQuietly(this.pipeOut);

                        this.thread.stopThread();
                        break;
                    }
                } catch (IOException e) {
                    // A source failure closes this whole stream and stops the pump thread.
                    closeQuietly(this);
                    this.thread.stopThread();
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void signal() {
            // Notifies all waiters, with or without an auto timeout.
            super.signal();
        }

        /**
         * Sets no deadline and uses the one left by the last read, so before any read (deadline 0)
         * or after that deadline has passed, skip with no buffered bytes throws TimeoutException.
         */
        @Override
        public long skip(long n)
                throws IOException {

            // With an auto timeout, at most n of the bytes available after waiting are skipped.
            if (this.isAutoTimeout())
                return super.skip(Math.min(n, awaitAvailable(this, this.deadline)));
            else
                return this.pipeIn.skip(n);
        }

        @Override
        public synchronized int read(byte[] b, int off, int len)
                throws IOException {

            this.deadline = this.isAutoTimeout() ? System.currentTimeMillis() + this.getTimeout() : -1;

            if (this.isAutoTimeout()) {

                int read;

                // Keeps waiting until some bytes are buffered. The deadline bounds the
                // loop by throwing TimeoutException.
                do {
                    read = awaitAvailable(this, this.deadline);
                } while (read <= 0);
            }

            // By now at least one byte is buffered, so the pipe read returns without blocking.
            return this.pipeIn.read(b, off, len);
        }

        @Override
        public synchronized int read(byte[] buffer)
                throws IOException {

            // The deadline restarts on every call, as in the other read methods.
            this.deadline = this.isAutoTimeout() ? System.currentTimeMillis() + this.getTimeout() : -1;

            if (this.isAutoTimeout())
                awaitAvailable(this, this.deadline);

            return this.pipeIn.read(buffer);
        }

        /**
         * Counts only bytes already moved into the pipe, not bytes still waiting in the source.
         */
        @Override
        public synchronized int available()
                throws IOException {

            return this.pipeIn.available();
        }

        /**
         * Reports what the pipe reports; mark and reset likewise go to the pipe.
         */
        @Override
        public synchronized boolean markSupported() {

            return this.pipeIn.markSupported();
        }
    }
}
