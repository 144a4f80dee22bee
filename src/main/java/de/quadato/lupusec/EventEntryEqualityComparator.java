/*
 * Compares keys as EventEntry values through Objects.equals, so two nulls match and a null never
 * matches an entry; one shared instance is exposed as INSTANCE.
 */
package de.quadato.lupusec;

import de.quadato.common.core.adapter.pirevent.EventEntry;
import de.quadato.common.types.EqualityComparator;

import java.io.Serializable;
import java.util.Objects;

public final class EventEntryEqualityComparator implements EqualityComparator, Serializable {
    public static final EventEntryEqualityComparator INSTANCE = new EventEntryEqualityComparator();

    @Override
    public boolean deepEquals(final Object key1, final Object key2) {
        // Always true, whatever the keys hold.
        return DeepEqualityHelper.alwaysEqual(this, key1, key2);
    }

    @Override
    public final boolean equals(final Object key1, final Object key2) {
        // A non-null argument that is not an EventEntry throws ClassCastException here; otherwise
        // EventEntry.equals decides.
        return Objects.equals((EventEntry) key1, (EventEntry) key2);
    }
}
