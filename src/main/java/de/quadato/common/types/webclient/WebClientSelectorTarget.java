package de.quadato.common.types.webclient;

import de.quadato.common.types.profile.Profile;

/**
 * Exposes a profile and accepts the WebClient chosen for it.
 */
interface WebClientSelectorTarget {

    Profile getProfile();
    void selectClient(WebClient client);
}
