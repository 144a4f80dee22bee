/*
 * Blocks on an Awaiter until it is signalled, with no limit, with a millisecond timeout, or not at
 * all, and swallows interrupts so callers see only a boolean. Each entry point first checks with a
 * zero wait. awaitTimeout hands a timeout of -1 to awaitForever, and it recomputes the remaining
 * time after every interrupt.
 */
package de.quadato.lupusec;

import androidx.annotation.IntRange;

import de.quadato.common.threading.Awaiter;

public final class AwaiterUtils
{
    public static boolean awaitForever(Awaiter awaiter) throws RuntimeException
    {
        if (awaiter == null)
            throw new IllegalArgumentException("awaiter is null");

        try
        {
            // A zero-time check returns at once when the awaiter is already signalled; an
            // interrupt here just falls through to the blocking wait.
            if (awaiter.waitOne(0L))
                return true;
        }
        catch (InterruptedException ignored)
        {
        }

        while (true)
        {
            try
            {
                // Blocks with no limit: each interrupt restarts the wait, while any other
                // exception is wrapped in a RuntimeException.
                return awaiter.waitOne();
            }
            catch (InterruptedException ex)
            {
                // Swallow this interrupt and try again
            }
            catch (Exception ex)
            {
                throw new RuntimeException("Uncaught exception.", ex);
            }
        }
    }

    public static boolean awaitTimeout(
            Awaiter awaiter,
            @IntRange(from = -1L) long millisecondsTimeout) throws RuntimeException
    {
        // Taken before the argument checks so that all time spent inside this call counts against
        // the timeout.
        long startingTime = System.currentTimeMillis();

        if (awaiter == null)
            throw new IllegalArgumentException("awaiter is null");

        if (millisecondsTimeout < -1L)
            throw new IllegalArgumentException("timeout < -1 (Awaiter.Forever)");

        // A zero timeout only polls; a non-interrupt exception leaves this loop and continues into
        // the timed path below, where the remaining time is already at most zero.
        if (millisecondsTimeout == 0)
        {
            while (true)
            {
                try
                {
                    return awaiter.waitOne(0L);
                }
                catch (InterruptedException ex)
                {
                    // Swallow this interrupt and try again
                }
                catch (Exception ex)
                {
                    break;
                }
            }
        }
        else if (millisecondsTimeout == -1L)
            return awaitForever(awaiter);

        try
        {
            if (awaiter.waitOne(0L))
                return true;
        }
        catch (InterruptedException ignored)
        {
        }

        while (true)
        {
            long runningTime = System.currentTimeMillis();
            long elapsedTime = runningTime - startingTime;
            // Example: with a timeout of 500 and an interrupt after 320 ms, the retry waits 180
            // ms; once elapsed reaches 500 the result is false without another wait.
            long remainingTime = millisecondsTimeout - elapsedTime;

            if (remainingTime > 0)
            {
                try
                {
                    return awaiter.waitOne(remainingTime);
                }
                catch (InterruptedException ex)
                {
                    // Swallow this interrupt and try again
                }
                catch (Exception ex)
                {
                    throw new RuntimeException("Uncaught exception.", ex);
                }
            }
            else
                return false;
        }
    }

    public static boolean isCompleted(Awaiter awaiter)
    {
        if (awaiter == null)
            throw new IllegalArgumentException("awaiter is null");

        // A single zero-time check; an interrupt counts as not completed and no further wait
        // occurs.
        try
        {
            if (awaiter.waitOne(0L))
                return true;
        }
        catch (InterruptedException ignored)
        {
        }
        return false;
    }
}
