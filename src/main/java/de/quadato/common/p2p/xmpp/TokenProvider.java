/*
 * Stores, checks and verifies the token used for authenticated requests.
 */
package de.quadato.common.p2p.xmpp;

import androidx.annotation.Nullable;

interface TokenProvider {

    @Nullable
    String getToken();

    boolean hasValidToken();

    void setToken(@Nullable String token);

    boolean verifyToken();
}
