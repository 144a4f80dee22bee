/*
 * Closeable client that reports whether it is closed and whether connected.
 */
package de.quadato.common.p2p;

import java.io.Closeable;

/*
 * Basic client
 */
public interface KcpClient extends Closeable {

    boolean isClosed();
    boolean isConnected();
}
