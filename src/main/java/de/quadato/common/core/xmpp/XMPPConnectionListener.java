/*
 * Callbacks for connection lifecycle events: connect, authentication, disconnect and errors. The
 * exception argument may be null.
 */
package de.quadato.common.core.xmpp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface XMPPConnectionListener {

	void onConnected(@NonNull XMPPConnection connection);


	void onAuthenticated(@NonNull XMPPConnection connection);


	void onDisconnected(@NonNull XMPPConnection conn, @Nullable Exception e);


	void onException(@NonNull XMPPConnection conn, @Nullable Exception e);
}
