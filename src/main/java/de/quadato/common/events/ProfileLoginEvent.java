/*
 * Event whose value holds the result of clone() on the given UserProfile, or null when no profile
 * is given. The field is typed as the Profile supertype.
 */
package de.quadato.common.events;

import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.UserProfile;

public final class ProfileLoginEvent
{
    public final Profile value;

    public ProfileLoginEvent(final UserProfile pUserProfile)
    {
        value = pUserProfile != null ? pUserProfile.clone() : null;
    }
}
