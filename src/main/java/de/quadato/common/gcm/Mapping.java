/*
 * Holds a fixed table of 100 slots, each pairing a profile UUID string with the push token it was
 * registered under, loaded from two ';'-joined strings in the GCMHelper preferences file. A slot
 * number is the small profile id that GCMHelper maps back to a UUID. Callers build a Mapping,
 * change slots in memory, then call save(), which writes only the strings that differ from those
 * read at construction. Empty slots hold "".
 */
package de.quadato.common.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

class Mapping {

    public final SharedPreferences preferences;
    /**
     * Raw strings as read at construction (null if absent), kept so save() can skip unchanged
     * values.
     */
    public final String mappingString;
    public final String registrationMappingString;

    /**
     * Parallel arrays indexed by slot; every change sets or clears the same index in both.
     */
    public final String[] profileIds = new String[100];
    public final String[] registrationIds = new String[100];

    public Mapping(@NonNull Context context) {
        preferences = context.getApplicationContext()
                .getSharedPreferences(GCMHelper.Key, Context.MODE_PRIVATE);
        mappingString = preferences.getString("mapping", null);
        registrationMappingString = preferences.getString("registration_mapping", null);

        for (int i = 0; i < profileIds.length; ++i) {
            profileIds[i] = "";
            registrationIds[i] = "";
        }

        if (!StringUtil.IsNullOrWhitespace(mappingString)) {
            String[] tempProfileIds = StringUtil.Split(mappingString, ";");
            // Parsed parts fill slots from 0 onward; slots past the parsed count keep "".
            System.arraycopy(tempProfileIds, 0, profileIds, 0, tempProfileIds.length);
        }
        if (!StringUtil.IsNullOrWhitespace(registrationMappingString)) {
            String[] tempRegistrationIds = StringUtil.Split(registrationMappingString, ";");
            System.arraycopy(tempRegistrationIds, 0, registrationIds, 0, tempRegistrationIds.length);
        }
    }

    // builds a slot-by-slot listing of the profile mapping
    public void logSlots() {
        String[] display = new String[profileIds.length];
        for (int i = 0; i < profileIds.length; ++i) {
            // Slot 7 is shown as "07:" followed by its UUID, or by nothing when empty.
            display[i] = StringUtil.PadLeft(String.valueOf(i), 2, '0') + ":" + profileIds[i];
        }
        Log.d("Mapping", StringUtil.Join("\n", display));
    }

    /**
     * Clears both arrays for slots whose UUID is not in uuids, and for slots whose text does not
     * parse as a UUID; only the first case sets the result to true.
     */
    public boolean removeUnknownProfiles(List<UUID> uuids) {
        boolean cleaned = false;
        for (int i = 0; i < profileIds.length; ++i) {
            if (!StringUtil.IsNullOrEmpty(profileIds[i])) {
                try {
                    UUID storedId = UUID.fromString(profileIds[i]);
                    if (!uuids.contains(storedId)) {
                        profileIds[i] = "";
                        registrationIds[i] = "";
                        cleaned = true;
                    }
                } catch (Exception e) {
                    profileIds[i] = "";
                    registrationIds[i] = "";
                }
            }
        }
        return cleaned;
    }

    @Nullable
    public UUID getProfileUid(int profileId) {
        // Returns null for a slot outside 0..99, an empty slot or unparsable text; parse errors
        // are printed, not thrown.
        if (profileId < 0 || profileId >= 100)
            return null;
        UUID uuid = null;
        String uuidStr = profileIds[profileId];
        if (!StringUtil.IsNullOrEmpty(uuidStr)) {
            try {
                uuid = UUID.fromString(uuidStr);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return uuid;
    }

    /**
     * Compares the slot's stored token with registrationId, where null is passed through
     * GetValueOrDefault(..., ""); a UUID with no slot gives false.
     */
    public boolean hasRegistrationId(@NonNull UUID profileId, @Nullable String registrationId) {
        int index = indexOfProfile(profileId);
        if (index >= 0) {
            String currentRegistrationId = registrationIds[index];
            String newRegistrationId = MiscUtil.GetValueOrDefault(registrationId, "");
            return currentRegistrationId.equals(newRegistrationId);
        }
        return false;
    }

    /**
     * Linear scan over the UUID's canonical string form; the first matching slot wins, and null
     * gives -1.
     */
    public int indexOfProfile(UUID profileId) {
        if (profileId != null) {
            String uid = profileId.toString();
            for (int i = 0; i < profileIds.length; ++i) {
                if (uid.equals(profileIds[i]))
                    return i;
            }
        }
        return -1;
    }

    public boolean isEmpty() {
        for (String profileId : profileIds) {
            if (!StringUtil.IsNullOrEmpty(profileId))
                return false;
        }
        return true;
    }

    public int addProfile(@NonNull UUID profileId) {
        int index = -1;
        String newId = profileId.toString();
        int freeIndex = -1;
        // The first slot that is empty or already holds this id becomes freeIndex; a later slot
        // holding the id returns at once with its token refreshed.
        for (int i = 0; i < profileIds.length; ++i) {
            if (freeIndex < 0 &&
                    (StringUtil.IsNullOrEmpty(profileIds[i])
                            || StringUtil.Equals(newId, profileIds[i]))) {
                // remember the current free index if we haven't got one yet
                freeIndex = i;
            } else {
                // if we find a slot with the same id, use this index and stop
                if (StringUtil.Equals(newId, profileIds[i])) {
                    registrationIds[i] = ProfilesManager.GetPushRegistrationId();
                    return i;
                }
            }
        }

        // Seeded from clock readings, so repeated calls spread new profiles over different slots.
        Random rand = new Random(SystemClock.uptimeMillis() + System.currentTimeMillis()
                - SystemClock.currentThreadTimeMillis());

        //
        // use a random to distribute the profile into the mapping
        //
        if (freeIndex >= 0 && StringUtil.IsNullOrEmpty(profileIds[freeIndex])) {
            // Random walk: start at a slot in 0..99 with a budget in 0..49; each step costs 1,
            // plus 1 more on slots divisible by 3, and the last empty slot seen wins. Example:
            // start 98 with budget 3 visits 98 (budget 2), then 99 (cost 2, budget 0) and stops.
            // If no empty slot is seen, the first free slot is kept.
            int rCurrentIdx = rand.nextInt(profileIds.length);
            int rCount = rand.nextInt(profileIds.length / 2);
            int rMem = -1;

            while (true) {
                int rIdx = rCurrentIdx % profileIds.length;
                if (rIdx % 3 == 0) {
                    --rCount;
                }
                if (StringUtil.IsNullOrEmpty(profileIds[rIdx])) {
                    rMem = rIdx;
                }
                if (--rCount <= 0) {
                    break;
                }
                ++rCurrentIdx;
            }
            if (rMem >= 0) {
                freeIndex = rMem;
            }
        }

        // push new profile into mappings
        if (freeIndex >= 0) {
            // Returns -1 only when no slot was empty and none held this id.
            profileIds[freeIndex] = newId;
            registrationIds[freeIndex] = ProfilesManager.GetPushRegistrationId();

            index = freeIndex;
        }
        return index;
    }

    /**
     * Clears the first slot holding this UUID, together with its token.
     */
    public boolean removeProfile(@NonNull UUID profileId) {
        boolean removed = false;
        String uuidString = profileId.toString();
        for (int i = 0; i < profileIds.length; ++i) {
            if (StringUtil.Equals(uuidString, profileIds[i])) {
                profileIds[i] = "";
                registrationIds[i] = "";
                removed = true;
                break;
            }
        }
        return removed;
    }

    public void save() {
        String mappingString = serializeProfileIds();
        String registrationMappingString = serializeRegistrationIds();
        SharedPreferences.Editor editor = null;
        // A null value read at construction never equals the new string, so the first save writes
        // each key; apply() writes asynchronously.
        if (!mappingString.equals(this.mappingString)) {
            editor = preferences.edit();
            editor.putString("mapping", mappingString);
        }
        if (!registrationMappingString.equals(this.registrationMappingString)) {
            if (editor == null)
                editor = preferences.edit();
            editor.putString("registration_mapping", registrationMappingString);
        }
        if (editor != null)
            editor.apply();
    }

    @NonNull
    @Override
    public String toString() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < profileIds.length; ++i) {
            if (!StringUtil.IsNullOrEmpty(profileIds[i])) {
                ids.add(profileIds[i]);
            }
        }
        // The count header is placed first, ahead of the ids.
        ids.add(0, "Registered Profiles: " + ids.size());
        return StringUtil.Join("\r\n", ids.toArray(new String[]{}));
    }

    @NonNull
    public final String serializeProfileIds() {
        // All 100 slots are joined, empty ones included, which keeps every entry at its slot
        // position.
        return StringUtil.Join(";", profileIds);
    }

    @NonNull
    public final String serializeRegistrationIds() {
        return StringUtil.Join(";", registrationIds);
    }
}
