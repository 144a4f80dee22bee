/*
 * Receives whether a profile's panel answered an online check.
 */
package de.quadato.common.p2p.xmpp;

import androidx.annotation.NonNull;

import de.quadato.common.types.profile.Profile;

public interface OnlineCheckCallback {
    void onCheckResult(@NonNull Profile profile, boolean online);
}
