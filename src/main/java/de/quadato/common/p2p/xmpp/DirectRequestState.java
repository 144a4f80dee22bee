/*
 * Marks a request state that can be awaited, cancelled, closed and disposed.
 */
package de.quadato.common.p2p.xmpp;

import de.quadato.common.threading.Awaitable;
import de.quadato.common.threading.ICancelable;
import de.quadato.common.types.Disposable;

public interface DirectRequestState extends RequestState, Awaitable, ICancelable, AutoCloseable, Disposable {

}
