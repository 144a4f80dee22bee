/*
 * Compares two strings through StringUtil.Equals and exposes one shared INSTANCE.
 */
package de.quadato.lupusec;

import de.quadato.common.types.EqualityComparator;
import de.quadato.common.util.StringUtil;

import java.io.Serializable;

public final class StringEqualityComparator implements EqualityComparator, Serializable
{

    /**
     * Singleton instance.
     */
    public static final StringEqualityComparator INSTANCE = new StringEqualityComparator();

    @Override
    public final boolean equals(Object x, Object y)
    {
        // Both arguments are cast to String, so a non-null argument of another type throws
        // ClassCastException.
        return StringUtil.Equals((String) x, (String) y);
    }

    @Override
    public boolean deepEquals(Object x, Object y)
    {
        return DeepEqualityHelper.alwaysEqual(this, x, y);
    }
}
