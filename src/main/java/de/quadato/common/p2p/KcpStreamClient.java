/*
 * Declares a client that exposes an input stream of received data and a send-backed output stream,
 * plus a switch for discarding received data.
 */
package de.quadato.common.p2p;

import androidx.annotation.NonNull;

import de.quadato.common.stream.AutoClosableOutputStream;
import de.quadato.common.stream.TimeoutInputStream;

/**
 * Special KCP client for managing and facilitating bidirectional binary stream connections.
 */
public interface KcpStreamClient extends KcpClient, ChannelKeyOwner, ByteSink {
    boolean getIgnoreData();
    @NonNull
    TimeoutInputStream getInputStream();
    @Override
    @NonNull
    ChannelKey getKey();
    @NonNull
    AutoClosableOutputStream getOutputStream();
    @Override
    void send(byte[] bytes, int offset, int size);
    void setIgnoreData(boolean value);
}
