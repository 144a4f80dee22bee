/*
 * Message listener that tracks one request: its uid, action, parameter, result or failure, and
 * whether it may use KCP and a token.
 */
package de.quadato.common.p2p.xmpp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface RequestState extends XMPPAdapterConnection.MessageListener {

    @NonNull
    String getAction();

    @Nullable
    Exception getException();

    @Nullable
    String getParameter();

    @Nullable
    String getResult();

    @NonNull
    String getUid();

    boolean allowKcp();

    boolean useToken();

    boolean wasSuccessful();
}
