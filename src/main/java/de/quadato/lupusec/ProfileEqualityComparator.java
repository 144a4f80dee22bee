/*
 * Compares profiles: equals defers to ProfileEquality.sameUId, and deepEquals defers to
 * DeepEqualityHelper.alwaysEqual; INSTANCE is a shared instance.
 */
package de.quadato.lupusec;

import de.quadato.common.types.EqualityComparator;
import de.quadato.common.types.profile.Profile;

import java.io.Serializable;

public final class ProfileEqualityComparator implements EqualityComparator, Serializable {
    public static final ProfileEqualityComparator INSTANCE = new ProfileEqualityComparator();

    @Override // de.quadato.common.types.EqualityComparator
    public boolean deepEquals(Object obj, Object obj2) {
        return DeepEqualityHelper.alwaysEqual(this, obj, obj2);
    }

    @Override // de.quadato.common.types.EqualityComparator
    public final boolean equals(Object obj, Object obj2) {
        // Both arguments are cast to Profile, so any other non-null type throws
        // ClassCastException.
        return ProfileEquality.sameUId((Profile) obj, (Profile) obj2);
    }
}
