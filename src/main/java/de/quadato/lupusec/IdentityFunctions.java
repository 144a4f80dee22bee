/*
 * Supplies a Smack Function that returns its input unchanged, nulls included.
 */
package de.quadato.lupusec;

import org.jivesoftware.smack.util.Function;

public final class IdentityFunctions<R, T>
{
    public static <T> Function<T, T> identity()
    {
        return value -> value;
    }
}
