package de.quadato.common.types.webclient;

import androidx.annotation.NonNull;

import de.quadato.common.types.profile.UserProfile;

/**
 * The copy of a profile that a web client builder works on, so that host and port can be replaced
 * without touching the stored profile. It keeps the UId of the profile it was made from.
 */
public class WebProfile extends UserProfile {

    public WebProfile(@NonNull UserProfile profile) {
        super(profile.getUId(), profile.getName(), profile.getHost(), profile.getPort(), profile.getUser(),
                profile.getPass(), profile.getDeviceType().getValue(), profile.isSsl(), profile.isAutoLogin());
        setXmppPass(profile.getXmppPass());
        setPushOn(profile.isPushOn());
        setAggregateString(profile.getAggregateString());
        latestFirmwarePath = profile.useLatestFirmwarePath();
    }

    /**
     * Creates the web copy of the given profile.
     */
    @NonNull
    public static WebProfile a(@NonNull UserProfile profile) {
        return new WebProfile(profile);
    }
}
