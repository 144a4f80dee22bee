/*
 * Builds CancellationToken instances: create passes a null flag, while createWith hands the
 * caller's AtomicBoolean straight to the token constructor.
 */
package de.quadato.lupusec;

import androidx.annotation.Nullable;

import de.quadato.common.threading.CancellationToken;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CancellationTokens
{
    public static CancellationToken create()
    {
        return createWith(null);
    }

    public static CancellationToken createWith(@Nullable AtomicBoolean value)
    {
        return new CancellationToken(value);
    }
}
