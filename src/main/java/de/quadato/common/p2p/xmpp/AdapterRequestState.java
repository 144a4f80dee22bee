/*
 * Combines a request's state with adapter connection events, waiting, cancelling and disposal,
 * tied to one XMPPAdapter.
 */
package de.quadato.common.p2p.xmpp;

import androidx.annotation.NonNull;

import de.quadato.common.threading.Awaitable;
import de.quadato.common.threading.ICancelable;
import de.quadato.common.types.Disposable;

interface AdapterRequestState extends RequestState, XMPPAdapterConnection.ConnectionListener, Awaitable, ICancelable, Disposable {

    @NonNull
    XMPPAdapter getAdapter();

    void setFinished(boolean finished);
}
