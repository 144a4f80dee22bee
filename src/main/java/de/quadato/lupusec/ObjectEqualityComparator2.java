/*
 * Compares objects under the EqualityComparator contract, with one shared INSTANCE; deepEquals
 * hands itself and both values to DeepEqualityHelper.alwaysEqual.
 */
package de.quadato.lupusec;

import de.quadato.common.types.EqualityComparator;

import java.io.Serializable;
import java.util.Objects;

public final class ObjectEqualityComparator2 implements EqualityComparator, Serializable {

    public static final ObjectEqualityComparator2 INSTANCE = new ObjectEqualityComparator2();

    @Override
    public boolean deepEquals(Object a, Object b) {
        return DeepEqualityHelper.alwaysEqual(this, a, b);
    }

    @Override
    public final boolean equals(Object a, Object b) {
        // Null-safe: two nulls compare equal, one null alone never does.
        return Objects.equals(a, b);
    }
}
