/*
 * Compares Profile objects in one of three ways: through Profile.EqualityComparator, through a
 * profile's two-argument equals, or by the string form of their UIds.
 */
package de.quadato.lupusec;

import de.quadato.common.types.EqualityComparator;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.util.StringUtil;

public final class ProfileEquality
{
    static
    {
        // Reading this static field makes Profile initialize when this class initializes.
        EqualityComparator<Profile> comparator = Profile.EqualityComparator;
    }

    /**
     * The first argument is ignored; only p1 and p2 reach the comparator.
     */
    public static boolean equalsWithComparator(Profile profile, Profile p1, Profile p2)
    {
        return Profile.EqualityComparator.equals(p1, p2);
    }

    public static boolean equalsProfiles(Profile profile, Object p1, Object p2)
    {
        return profile.equals((Profile) p1, (Profile) p2);
    }

    public static boolean equalsViaComparator(Profile profile, Profile other)
    {
        return Profile.EqualityComparator.equals(profile, other);
    }

    public static boolean sameUId(Profile p1, Profile p2)
    {
        if (p1 == p2)
            return true;
        // in case one is null, the other isn't (see check above)
        if (p1 == null || p2 == null)
            return false;
        // Distinct non-null profiles are judged by passing the toString text of both UIds to
        // StringUtil.Equals; a null UId throws NullPointerException here.
        return StringUtil.Equals(p1.getUId().toString(), p2.getUId().toString());
    }
}
