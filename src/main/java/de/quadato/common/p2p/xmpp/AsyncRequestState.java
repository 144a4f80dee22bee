/*
 * Describes an awaitable, cancelable request whose send() reports the outcome through an
 * AsyncRequestCallback.
 */
package de.quadato.common.p2p.xmpp;

import de.quadato.common.threading.Awaitable;
import de.quadato.common.threading.ICancelable;
import de.quadato.common.types.Disposable;

public interface AsyncRequestState extends RequestState, Awaitable, ICancelable, Disposable {
    boolean send(AsyncRequestCallback callback);
}
