/*
 * Compares two Class objects for equality through Comparators.haveSameClassName and exposes one
 * shared INSTANCE.
 */
package de.quadato.lupusec;

import de.quadato.common.collections.Comparators;
import de.quadato.common.types.EqualityComparator;

import java.io.Serializable;

public final class ClassEqualityComparator implements EqualityComparator, Serializable
{

    /**
     * Singleton instance.
     */
    public static final ClassEqualityComparator INSTANCE = new ClassEqualityComparator();

    @Override
    public final boolean equals(Object x, Object y)
    {
        // Both arguments are cast to Class, so a non-null argument of any other type throws
        // ClassCastException.
        return Comparators.haveSameClassName((Class) x, (Class) y);
    }

    @Override
    public boolean deepEquals(Object x, Object y)
    {
        return DeepEqualityHelper.alwaysEqual(this, x, y);
    }
}
