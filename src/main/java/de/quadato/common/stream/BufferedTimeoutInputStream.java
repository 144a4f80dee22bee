package de.quadato.common.stream;

import android.util.Log;

import androidx.annotation.NonNull;

import de.quadato.lupusec.AwaiterUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A BufferedInputStream-style buffer over a TimeoutInputStream. In auto-timeout mode, each read or
 * skip call sets a deadline of now plus getTimeout(). When the wrapped stream has no data by then,
 * the call throws TimeoutException.
 */
public class BufferedTimeoutInputStream extends FilterTimeoutInputStream {

    /**
     * close() nulls buf by CAS while fill() may be swapping in a larger array. Whichever CAS loses
     * sees the other's result instead of overwriting it.
     */
    public static final AtomicReferenceFieldUpdater<BufferedTimeoutInputStream,byte[]> BUF_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(BufferedTimeoutInputStream.class, byte[].class, "buf");
    /**
     * Largest buffer size the buffer may grow to.
     */
    private static final int MAX_BUFFER_SIZE = Integer.MAX_VALUE - 8;
    /**
     * The internal buffer array where the data is stored. When necessary,
     * it may be replaced by another array of
     * a different size.
     */
    public volatile byte[] buf;
    /**
     * The index one greater than the index of the last valid byte in
     * the buffer.
     * This value is always
     * in the range <code>0</code> through <code>buf.length</code>;
     * elements <code>buf[0]</code> through <code>buf[count-1]
     * </code>contain buffered input data obtained
     * from the underlying  input stream.
     */
    public int count;
    /**
     * The current position in the buffer. This is the index of the next
     * character to be read from the <code>buf</code> array.
     * <p>
     * This value is always in the range <code>0</code>
     * through <code>count</code>. If it is less
     * than <code>count</code>, then  <code>buf[pos]</code>
     * is the next byte to be supplied as input;
     * if it is equal to <code>count</code>, then
     * the  next <code>read</code> or <code>skip</code>
     * operation will require more bytes to be
     * read from the contained  input stream.
     *
     * @see java.io.BufferedInputStream#buf
     */
    public int pos;
    /**
     * The value of the <code>pos</code> field at the time the last
     * <code>mark</code> method was called.
     * <p>
     * This value is always
     * in the range <code>-1</code> through <code>pos</code>.
     * If there is no marked position in  the input
     * stream, this field is <code>-1</code>. If
     * there is a marked position, then <code>markPos</code>
     * holds the value of <code>pos</code> at the
     * time the <code>mark</code> method was called.
     *
     * @see java.io.BufferedInputStream#buf
     */
    public int markPos = -1;
    /**
     * The maximum read ahead allowed after a call to the
     * <code>mark</code> method before subsequent calls to the
     * <code>reset</code> method fail.
     * Whenever the difference between <code>pos</code>
     * and <code>markPos</code> exceeds <code>markLimit</code>,
     * then the  mark may be dropped by setting
     * <code>markPos</code> to <code>-1</code>.
     *
     * @see BufferedTimeoutInputStream#mark(int)
     * @see BufferedTimeoutInputStream#reset()
     */
    public int markLimit;
    /**
     * Absolute time in milliseconds, set at the start of read and skip, or -1 when auto timeout is
     * off. Only availableWithin reads it.
     */
    public long deadline;

    public BufferedTimeoutInputStream(TimeoutInputStream in) {
        // The default buffer is 1 MiB.
        this(in, 1024*1024);
    }
    public static TimeoutInputStream GetBaseStream(BufferedTimeoutInputStream stream)
    {
        if(stream == null) throw new IllegalArgumentException("stream is null");
        return stream.in;
    }
    public final void fill() throws IOException {
        byte[] buffer = getOpenBuffer();
        // Without a mark no buffered byte is needed again, so refilling restarts at index 0.
        if (markPos < 0)
            pos = 0;            /* no mark: throw away the buffer */
        else if (pos >= buffer.length)  /* no room left in buffer */
            if (markPos > 0) {        /* can throw away early part of the buffer */
                // Keep only the bytes from markPos on. For example, markPos 100 and pos 1024 move
                // 924 bytes to the front and leave pos at 924.
                int sz = pos - markPos;
                System.arraycopy(buffer, markPos, buffer, 0, sz);
                pos = sz;
                markPos = 0;
            } else if (buffer.length >= markLimit) {
                markPos = -1;       /* buffer got too big, invalidate mark */
                pos = 0;            /* drop buffer contents */
            } else {                /* grow buffer */
                if (buffer.length >= MAX_BUFFER_SIZE)
                    throw new OutOfMemoryError("Required array size too large");
                // Doubles pos without int overflow, then caps at markLimit. For example, pos 1024
                // with markLimit 1500 gives a 1500-byte buffer.
                int nsz = (pos <= MAX_BUFFER_SIZE - pos) ? pos * 2 : MAX_BUFFER_SIZE;
                if (nsz > markLimit)
                    nsz = markLimit;
                byte[] nbuf = new byte[nsz];
                System.arraycopy(buffer, 0, nbuf, 0, pos);
                if (!BUF_UPDATER.compareAndSet(this, buffer, nbuf)) {
                    // Can't replace buf if there was an async close.
                    throw new IOException("Stream closed");
                }
                buffer = nbuf;
            }
        // Set first so that a read returning 0 or -1 leaves count equal to pos, with no stale
        // bytes counted.
        count = pos;
        if(isAutoTimeout())
        {
            // Requests no more bytes than availableWithin reports, which may wait until the
            // deadline.
            int waitTime = availableWithin(getOpenStream());
            int n = getOpenStream().read(buffer, pos, Math.min(buffer.length - pos, waitTime));
            if (n > 0)
                count = n + pos;
        }
        else
        {
            int n = getOpenStream().read(buffer, pos, buffer.length - pos);
            if (n > 0)
                count = n + pos;
        }
    }

    @Override
    public synchronized int available() throws IOException {
        int n = count - pos;
        // in is null after close(), and then only the buffered bytes count. The sum is clamped to
        // Integer.MAX_VALUE instead of wrapping negative.
        int avail = in == null ? 0 : in.available();
        return n > (Integer.MAX_VALUE - avail)
                ? Integer.MAX_VALUE
                : n + avail;
    }

    public final @NonNull
    byte[] getOpenBuffer() throws IOException {
        byte[] buffer = buf;
        if (buffer == null)
            throw new IOException("Stream closed");
        return buffer;
    }
    @Override
    public synchronized void close() throws IOException {
        byte[] buffer;
        // Retries the CAS if fill() replaced buf in between. A second close() finds buf null and
        // returns at once.
        while ( (buffer = buf) != null) {
            if (BUF_UPDATER.compareAndSet(this, buffer, null)) {
                InputStream input = in;
                in = null;
                if (input != null)
                    input.close();
                return;
            }
            // Else retry in case a new buf was CASed in fill()
        }
    }

    public final @NonNull TimeoutInputStream getOpenStream() throws IOException {
        TimeoutInputStream input = in;
        // An underlying stream that reports itself closed is treated the same as a closed wrapper.
        if (input == null || input.isClosed())
            throw new IOException("Stream closed");
        return input;
    }

    /**
     * Returns at once when data is present. Otherwise it waits on the stream until the deadline
     * set by the caller, and throws TimeoutException if the deadline has passed or the wait fails.
     */
    public final int availableWithin(TimeoutInputStream stream) throws IOException
    {
        if(isAutoTimeout())
        {
            if (stream.hasData())
            {
                return stream.available();
            }
            else
            {
                long waitTime = deadline - System.currentTimeMillis();
                if(waitTime <= 0)
                {
                    Log.d("BufferedTimeoutInputStream", "Timeout for waitTime:" + waitTime);
                    throw new AutoTimeout.TimeoutException();
                }
                if(!AwaiterUtils.awaitTimeout(stream, waitTime))
                {
                    Log.d("BufferedTimeoutInputStream", "Timeout for waitTime:" + waitTime);
                    throw new AutoTimeout.TimeoutException();
                }
                return stream.available();
            }
        } else {
            return stream.available();
        }
    }

    public BufferedTimeoutInputStream(TimeoutInputStream in, int size) {
        super(in);

        if (size <= 0) {
            throw new IllegalArgumentException("Buffer size <= 0");
        }
        buf = new byte[size];
    }

    public final int readBuffered(byte[] b, int off, int len) throws IOException {
        int avail = count - pos;

        if (avail <= 0) {
            /* If the requested length is at least as large as the buffer, and
               if there is no mark/reset activity, do not bother to copy the
               bytes into the local buffer.  In this way buffered streams will
               cascade harmlessly. */
            if (len >= getOpenBuffer().length && markPos < 0)
            {
                // A large request with no mark bypasses the buffer but keeps the same
                // deadline-bounded length.
                if(isAutoTimeout()) {
                    int waitTime = availableWithin(getOpenStream());
                    return getOpenStream().read(b, off, Math.min(len, waitTime));
                } else return getOpenStream().read(b, off, len);
            }

            fill();
            avail = count - pos;
            // Returns -1 only when fill() added nothing.
            if (avail <= 0) return -1;
        }
        int cnt = Math.min(avail, len);
        System.arraycopy(getOpenBuffer(), pos, b, off, cnt);
        pos += cnt;
        return cnt;
    }

    @Override
    public synchronized void mark(int readlimit) {
        markLimit = readlimit;
        markPos = pos;
    }

    @Override
    public synchronized int read() throws IOException {
        // The deadline is renewed on every call, so the timeout bounds each call, not the total
        // read.
        deadline = isAutoTimeout() ? System.currentTimeMillis() + getTimeout() : -1;
        if (pos >= count) {
            fill();
            if (pos >= count)
                return -1;
        }
        return getOpenBuffer()[pos++] & 0xff;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len)
            throws IOException {
        deadline = isAutoTimeout() ? System.currentTimeMillis() + getTimeout() : -1;
        getOpenBuffer();

        // The OR is negative if any operand is. This catches negative off or len, overflow of off
        // + len, and a range past the end of b.
        if ((off | len | (off + len) | (b.length - (off + len))) < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        int n = 0;
        for (; ; ) {
            int nread = readBuffered(b, off + n, len - n);
            if (nread <= 0)
                return (n == 0) ? nread : n;
            n += nread;
            if (n >= len)
                return n;
            // if not closed but no bytes available, return
            TimeoutInputStream input = in;
            if (input != null && input.available() <= 0)
                return n;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        getOpenBuffer();
        // Fails once fill() dropped the mark because the buffer reached markLimit.
        if (markPos < 0)
            throw new IOException("Resetting to invalid mark");
        pos = markPos;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public synchronized long skip(long n) throws IOException {
        deadline = isAutoTimeout() ? System.currentTimeMillis() + getTimeout() : -1;
        getOpenBuffer();
        if (n <= 0) {
            return 0;
        }
        long avail = count - pos;

        if (avail <= 0) {
            // If no mark position set then don't keep in buffer
            if (markPos < 0) {
                if(isAutoTimeout()) {
                    int waitTime = availableWithin(getOpenStream());
                    // With no mark, bytes are skipped in the underlying stream instead of being
                    // buffered. In auto-timeout mode the count is limited to what is available by
                    // the deadline.
                    return getOpenStream().skip(Math.min(n, waitTime));
                } else return getOpenStream().skip(n);
            }

            // Fill in buffer to save bytes for reset
            fill();
            avail = count - pos;
            // At end of stream this returns 0, not -1, as InputStream.skip requires.
            if (avail <= 0)
                return 0;
        }

        long skipped = Math.min(avail, n);
        pos += skipped;
        return skipped;
    }
}
