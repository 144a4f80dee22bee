/*
 * Declares an adjustable read timeout of at least -1, flags for auto-timeout and waiters, and the
 * IOException thrown when a read times out.
 */
package de.quadato.common.stream;

import androidx.annotation.IntRange;

import java.io.IOException;

public interface AutoTimeout {
    @IntRange(from = -1)
    long getTimeout();

    void setTimeout(@IntRange(from = -1) long timeout);

    boolean isAutoTimeout();
    boolean hasWaiting();

    class TimeoutException extends IOException
    {
        public TimeoutException()
        {
            super("Timeout while reading from stream");
        }
    }
}
