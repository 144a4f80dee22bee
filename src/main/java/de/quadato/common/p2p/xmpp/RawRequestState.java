/*
 * Marks a request state that can be awaited, cancelled, sent explicitly, closed and disposed.
 */
package de.quadato.common.p2p.xmpp;

import de.quadato.common.threading.Awaitable;
import de.quadato.common.threading.ICancelable;
import de.quadato.common.types.Disposable;

public interface RawRequestState extends RequestState, Awaitable, ICancelable, Sendable, AutoCloseable, Disposable {

}
