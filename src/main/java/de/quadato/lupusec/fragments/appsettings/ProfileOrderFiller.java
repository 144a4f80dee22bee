/*
 * Reads a saved order of profile UUIDs from PersistentSettings and reconciles it with the profiles
 * that exist now. getUpdatedProfileOrderFromPersistence parses the stored text, then
 * syncProfileOrder edits that list in place by dropping stale ids and appending missing ones.
 */
package de.quadato.lupusec.fragments.appsettings;

import androidx.annotation.NonNull;

import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ProfileOrderFiller {
	public static List<UUID> getUpdatedProfileOrderFromPersistence(ProfilesManager profiles) {
		List<UUID> result = getProfileOrderFromPersistence();
		syncProfileOrder(result, profiles);
		return result;
	}

	public static List<UUID> getProfileOrderFromPersistence() {
		List<UUID> result = new ArrayList<>();
		String persistentOrderText = PersistentSettings.GetProfileOrderPreference();
		if (!persistentOrderText.isEmpty()) {
			// Parsing expects the "[a, b]" layout: it skips the opening bracket, splits on ", "
			// (hence the +2), and drops the closing bracket from the last id, so "[x, y]" yields x
			// then y. A malformed id makes UUID.fromString throw.
			int startIndex = 1;
			int endIndex;
			while ((endIndex = persistentOrderText.indexOf(',', startIndex)) >= 0) {
				String uIdString = persistentOrderText.substring(startIndex, endIndex);
				startIndex = endIndex + 2;
				result.add(UUID.fromString(uIdString));
			}
			String uIdString = persistentOrderText.substring(startIndex, persistentOrderText.length() - 1);
			result.add(UUID.fromString(uIdString));
		}
		return result;
	}

	public static void syncProfileOrder(List<UUID> dstOrder, @NonNull ProfilesManager profiles) {
		// An empty order is left as it is, so no profiles get appended to it.
		if(dstOrder.size() > 0) {
			List<UUID> unusedIds = new ArrayList<>();
			for (UUID uId : dstOrder) {
				if (ProfilesManager.GetByUId(uId) == null) {
					unusedIds.add(uId);
				}
			}

			// Removal runs after the scan because removing while iterating dstOrder would throw a
			// ConcurrentModificationException.
			for (UUID unusedProfileId : unusedIds) {
				dstOrder.remove(unusedProfileId);
			}

			for (UserProfile profile : profiles) {
				UUID uId = profile.getUId();
				if (!dstOrder.contains(uId)) {
					dstOrder.add(uId);
				}
			}
		}
	}
}
