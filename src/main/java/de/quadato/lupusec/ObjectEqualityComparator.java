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
        // This uses x's own equals. A null x throws NullPointerException, while a null y is left
        // to x's equals.
        return x.equals(y);
    }

    @Override
    public boolean deepEquals(Object x, Object y)
    {
        return DeepEqualityHelper.alwaysEqual(this, x, y);
    }
}
