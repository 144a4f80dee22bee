/*
 * Contract for one KCP session carried over UDP: it exposes its options, conversation id and
 * endpoints, takes inbound datagrams through receive and outbound data through send, and is driven
 * by repeated update calls.
 */
package de.quadato.common.p2p.kcp4udp;

import androidx.annotation.NonNull;

import de.quadato.common.core.kcp.KcpOptions;
import de.quadato.common.types.Disposable;

import io.netty.buffer.ByteBuf;

import java.io.Closeable;
import java.net.InetSocketAddress;

public interface KcpOnUdp extends KcpOptions, Closeable, Disposable {
    @Override
    void close();

    @NonNull
    InetSocketAddress getLocalEndpoint();

    int getConv();

    @NonNull
    InetSocketAddress getRemoteEndpoint();

    boolean isClosed();

    void receive(@NonNull ByteBuf byteBuf);

    void send(@NonNull ByteBuf output);

    void setConv(int conv);

    void setOptions(KcpOptions options);

    void update();
}
