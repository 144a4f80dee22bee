/*
 * Compares two strings through Comparators.equalsIgnoreCase and exposes one shared INSTANCE.
 */
package de.quadato.lupusec;

import de.quadato.common.collections.Comparators;
import de.quadato.common.types.EqualityComparator;

import java.io.Serializable;

public final class StringIgnoreCaseEqualityComparator implements EqualityComparator, Serializable
{

    /**
     * Singleton instance.
     */
    public static final StringIgnoreCaseEqualityComparator INSTANCE = new StringIgnoreCaseEqualityComparator();

    @Override
    public final boolean equals(Object x, Object y)
    {
        // Both arguments are cast to String, so a non-null argument of another type throws
        // ClassCastException before any comparison.
        return Comparators.equalsIgnoreCase((String) x, (String) y);
    }

    @Override
    public boolean deepEquals(Object x, Object y)
    {
        return DeepEqualityHelper.alwaysEqual(this, x, y);
    }
}
