package de.quadato.lupusec;

import de.quadato.common.types.EqualityComparator;

import java.io.Serializable;

public final class ObjectEqualityComparator implements EqualityComparator, Serializable
{

    /**
     * Singleton instance.
     */
    public static final ObjectEqualityComparator INSTANCE = new ObjectEqualityComparator();

    @Override
    public final boolean equals(Object x, Object y)
    {
        // This uses x's own equals; two nulls are equal (TemporalValue compares against a null default).
        return x == null ? y == null : x.equals(y);
    }

    @Override
    public boolean deepEquals(Object x, Object y)
    {
        return DeepEqualityHelper.alwaysEqual(this, x, y);
    }
}
