/*
 * Caches one token per Profile together with the time it was last stored or read, and drops tokens
 * left unused for longer than the timeout. The expiry is sliding: each successful get moves the
 * timestamp forward. An expired token is cleared on the read that finds it stale.
 */
package de.quadato.common.core.adapter;

import de.quadato.common.collections.TripleArrayMap;
import de.quadato.common.types.profile.Profile;

public class TokenCollection {
    public final TripleArrayMap<Profile, String, Long> tokensByProfile;
    public final long timeoutMillis;

    public TokenCollection(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        tokensByProfile = new TripleArrayMap<>();
    }

    public String get(Profile profile) {
        if (profile == null) {
            throw new IllegalArgumentException("profile is null");
        }

        String token = tokensByProfile.get(profile);
        if (token == null) {
            return null;
        }

        Long time = tokensByProfile.getTag(profile);
        if (time == null) {
            return token;
        }

        // With a 60000 ms timeout, a token last touched at t and read at t+61000 is cleared and
        // null is returned. A read at t+30000 returns it and resets its timestamp to the current
        // time.
        if (System.currentTimeMillis() - time > timeoutMillis) {
            tokensByProfile.put(profile, null, System.currentTimeMillis());
            return null;
        } else {
            tokensByProfile.getAndSetTag(profile, System.currentTimeMillis());
        }

        return token;
    }

    /**
     * The token and its timestamp are stored in one call. Setting null behaves like an expired
     * entry on the next get.
     */
    public void set(Profile profile, String token) {
        tokensByProfile.put(profile, token, System.currentTimeMillis());
    }
}
