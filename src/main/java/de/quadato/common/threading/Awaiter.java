package de.quadato.common.threading;

import androidx.annotation.IntRange;

/**
 * Interface facilitating timed waiting (idle).
 **/
public interface Awaiter {
    /**
     * Waits indefinitely until the awaiter is signaled.
     *
     * @throws InterruptedException if thread is interrupted during idling.
     * @return <code>true</code> if the awaiter was signaled; otherwise <code>false</code>.
     */
    boolean waitOne() throws InterruptedException;

    /**
     * Waits until the awaiter is signaled or timeout is exceeded.
     *
     * @throws InterruptedException if thread is interrupted during idling.
     * @return <code>true</code> if the awaiter was signaled; otherwise <code>false</code>.
     */
    boolean waitOne(@IntRange(from = -1L) long timeoutMs) throws InterruptedException;

    /**
     * Special value for timeout parameter of {@link Awaiter#waitOne(long)},
     * indicating that it should wait indefinitely until its condition is met (e.g. Signal) or the
     * thread gets interrupted.
     */
    long Forever = -1L;
}
