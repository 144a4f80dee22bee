/*
 * Receives the close, error and incoming-message events raised by a KcpOnUdp session's update
 * loop.
 */
package de.quadato.common.p2p.kcp4udp;

import androidx.annotation.NonNull;

import io.netty.buffer.ByteBuf;

public interface KcpOnUdpListener {

    void handleClose(@NonNull KcpOnUdp kcpOnUdp);

    void handleException(@NonNull KcpOnUdp kcp, Throwable cause);

    void handleReceive(@NonNull KcpOnUdp kcp, ByteBuf buf);
}
