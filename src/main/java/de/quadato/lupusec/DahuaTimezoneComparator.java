/*
 * Singleton equality comparator for timezone values. The shallow equals casts both keys and uses
 * Objects.equals, so two nulls are equal. deepEquals hands off to a helper that reports every pair
 * as equal, whatever the keys are.
 */
package de.quadato.lupusec;

import de.quadato.common.types.EqualityComparator;
import de.quadato.dahua.sdk.DahuaTimezone;

import java.io.Serializable;
import java.util.Objects;

public final class DahuaTimezoneComparator implements EqualityComparator, Serializable {
    public static final DahuaTimezoneComparator INSTANCE = new DahuaTimezoneComparator();

    @Override
    public boolean deepEquals(final Object key1, final Object key2) {
        return DeepEqualityHelper.alwaysEqual(this, key1, key2);
    }

    @Override
    public final boolean equals(final Object key1, final Object key2) {
        return Objects.equals((DahuaTimezone) key1, (DahuaTimezone) key2);
    }
}
