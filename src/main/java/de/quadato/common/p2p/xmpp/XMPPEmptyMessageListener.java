/*
 * Callback interface whose one method receives the connection, the message text and an optional
 * error.
 */
package de.quadato.common.p2p.xmpp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.xmpp.XMPPConnection;

/**
 * XMPPEmpty message listener.
 */
public interface XMPPEmptyMessageListener
{
    void onEmptyMessageReceived(@NonNull XMPPConnection connection, @NonNull String message, @Nullable Exception error);
}
