/*
 * Connects, then sends a request for an XMPP profile, with or without a JSON payload, tracking it
 * through a RequestState.
 */
package de.quadato.common.p2p.xmpp;

import de.quadato.common.types.Disposable;
import de.quadato.common.types.profile.XmppProfile;

import org.json.JSONObject;

interface ConnectionDistributor extends Disposable {

    void connect();

    void sendDirect(XmppProfile profile, JSONObject json, RequestState state);

    void sendDirect(XmppProfile profile, RequestState state);
}
