/*
 * Supplies a Selector that returns its input unchanged, nulls included.
 */
package de.quadato.lupusec;

import de.quadato.common.threading.Selector;

public final class IdentitySelectors<T, R>
{
    public static <T> Selector<T, T> identity()
    {
        return value -> value;
    }
}
