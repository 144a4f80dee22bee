package de.quadato.common.p2p.xmpp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Lets a message listener filter messages by uid, action and parameter before they are delivered.
 */
public interface ConditionalMessageListener extends XMPPAdapterConnection.MessageListener {

    /**
     * Check if the listener accepts the message identified by the parameters.
     *
     * @return True if the listener wants to receive the message.
     */
    boolean acceptMessage(@NonNull String uid, @NonNull String action, @Nullable String parameter);
}
