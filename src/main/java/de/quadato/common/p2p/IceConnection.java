/*
 * Describes an ICE peer connection on a numbered channel. Callers can connect it, check its state,
 * read its endpoints and profile, and create KCP stream, JSON or FTP clients over it. Through its
 * parents it also gives its ICE4J instance and ChannelKey, and it can be closed.
 */
package de.quadato.common.p2p;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.profile.XmppProfile;

import java.io.Closeable;
import java.net.InetSocketAddress;

public interface IceConnection extends IceChild, ChannelKeyOwner, AutoCloseable, Closeable {
    boolean connect() throws Exception;
    boolean isConnected();
    @Nullable KcpStreamClient createKcpStreamClient();
    @Nullable KcpJsonClient createKcpJsonClient();
    @Nullable <T extends KcpClient> T getClient(Class<T> type);
    @Nullable KcpFtpClient createKcpFtpClient();

    @Nullable InetSocketAddress getLocalEndpoint();
    @Nullable InetSocketAddress getRemoteEndpoint();
    boolean isSecure();
    boolean isRelayed();
    int getChannel();
    @NonNull XmppProfile getProfile();
    @Nullable Exception getException();
    @Override @NonNull ICE4J getIce();
    @Override @NonNull ChannelKey getKey();
}
