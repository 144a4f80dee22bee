/*
 * Supplies a comparator fallback that reports any two values as equal and ignores all of its
 * arguments.
 */
package de.quadato.lupusec;

import de.quadato.common.types.EqualityComparator;

public final class DeepEqualityHelper<T> {

    public static boolean alwaysEqual(final EqualityComparator instance, final Object lhs, final Object rhs) {
        return true;
    }
}
