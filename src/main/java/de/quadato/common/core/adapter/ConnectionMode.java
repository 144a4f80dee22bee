/*
 * Two connection kinds, plus a lookup of the kind the active profile uses.
 */
package de.quadato.common.core.adapter;

import androidx.annotation.Nullable;

import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;

public enum ConnectionMode {
    P2P, IP;

    @Nullable
    public static ConnectionMode GetCurrent() {
        if (!ProfilesManager.IsLoaded()) {
            return null;
        } else {
            Profile user = ProfilesManager.GetActiveUser();
            return user == null ? null : (user.isP2P() ? P2P : IP);
        }
    }
}
