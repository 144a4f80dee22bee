/*
 * Cancelable handle for an attempt to set up a KCP connection.
 */
package de.quadato.common.p2p.xmpp;

import de.quadato.common.threading.ICancelable;

interface KcpConnector extends ICancelable {

}
