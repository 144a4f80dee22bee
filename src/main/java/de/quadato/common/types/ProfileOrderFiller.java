/*
 * Reads a stored order of profile UUIDs from PersistentSettings and reconciles it with the
 * profiles that exist now. GetProfileOrderFromPersistence parses the stored string into a list,
 * and UpdateProfileOrder edits that list in place: it drops ids that no longer resolve and appends
 * ids not yet listed.
 */
package de.quadato.common.types;

import androidx.annotation.NonNull;

import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ProfileOrderFiller {
    /**
     * Expects a bracketed list with entries split by a comma and one space, such as "[u1, u2]"
     * with UUID strings. Parsing starts at index 1 to skip the bracket, and each next entry starts
     * two characters after a comma. A malformed entry makes UUID.fromString throw
     * IllegalArgumentException, which is not caught here.
     */
    public static List<UUID> GetProfileOrderFromPersistence() {
        List<UUID> result = new ArrayList<>();
        String profileOrder = PersistentSettings.GetProfileOrderPreference();

        if(profileOrder != null && profileOrder.isEmpty() == false) {
            int assumedEndIndex = profileOrder.indexOf(',', 1);
            int oldEndIndex = 1;

            while(assumedEndIndex >= 0) {
                String uuidStr = profileOrder.substring(oldEndIndex, assumedEndIndex);
                result.add(UUID.fromString(uuidStr));
                oldEndIndex = assumedEndIndex + 2;
                assumedEndIndex = profileOrder.indexOf(',', assumedEndIndex + 2);
            }
            // Takes the last entry, or the only entry when there is no comma. For "[]",
            // oldEndIndex 1 is not below length-1 = 1, so the list stays empty.
            if(oldEndIndex < profileOrder.length() - 1) {
                String uuidStr = profileOrder.substring(oldEndIndex, profileOrder.length() - 1);
                result.add(UUID.fromString(uuidStr));
            }
        }
        return result;
    }

    public static List<UUID> GetUpdatedProfileOrderFromPersistence(ProfilesManager profilesManager) {
        List<UUID> result = GetProfileOrderFromPersistence();
        UpdateProfileOrder(result, profilesManager);
        return result;
    }

    public static void UpdateProfileOrder(List<UUID> changedProfiles, @NonNull ProfilesManager profilesManager) {
        // An empty list is returned unchanged, so with no stored order no profiles are appended.
        if(changedProfiles.size() > 0) {
            // Filter deleted profiles
            List<UUID> toBeRemoved = new ArrayList<>();
            for(UUID profile : changedProfiles) {
                if(ProfilesManager.GetByUId(profile) == null) {
                    toBeRemoved.add(profile);
                }
            }
            // Removal runs in a second pass because removing from the list inside its own for-each
            // loop would throw ConcurrentModificationException on fail-fast lists such as
            // ArrayList.
            for(UUID removed : toBeRemoved) {
                changedProfiles.remove(removed);
            }
            // Add new profiles to the order
            for(UserProfile profile : profilesManager) {
                if(changedProfiles.contains(profile.getUId()) == false) {
                    changedProfiles.add(profile.getUId());
                }
            }
        }
    }
}
