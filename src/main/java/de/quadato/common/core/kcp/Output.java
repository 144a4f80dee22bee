/*
 * Receives outgoing KCP data along with its Kcp and destination address.
 */
package de.quadato.common.core.kcp;

import io.netty.buffer.ByteBuf;

import java.net.InetSocketAddress;

public interface Output
{
    void out(final ByteBuf data,
             final Kcp kcp,
             final InetSocketAddress socketAddress);
}
