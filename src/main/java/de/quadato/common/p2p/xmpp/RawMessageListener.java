/*
 * Receives parsed panel replies, with sender, uid, exit code, status, action and parameter, and
 * protocol failures on a connection.
 */
package de.quadato.common.p2p.xmpp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.xmpp.AbstractConnection;

public interface RawMessageListener {

    void onProtocolException(@NonNull AbstractConnection connection, @Nullable Exception exception);

    void onRawMessageReceived(@NonNull AbstractConnection connection, @NonNull String source, @NonNull String uid, int exitcode, int http, @NonNull String action, @Nullable String parameter);
}
