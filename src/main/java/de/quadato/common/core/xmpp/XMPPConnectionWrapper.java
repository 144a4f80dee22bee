/*
 * Adapts Smack's TCP connection into the app's AbstractConnection. Smack lifecycle callbacks
 * arrive here because the wrapper registers itself as its own Smack listener, and it forwards
 * them, with itself as the argument, to one XMPPConnectionListener, which starts as the owning
 * XMPPConnection. Stanzas can be sent off the caller's thread, and a lost connection during such a
 * send is reported through the listener's onError. The owner's instance id drives hashCode,
 * equality with other AbstractConnection objects and the description text, while log level
 * handling is delegated to LogGroupUtil.
 */
package de.quadato.common.core.xmpp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.log.LogLevel;
import de.quadato.common.core.log.LogLevelOwner;
import de.quadato.lupusec.ConnectionEquality;
import de.quadato.lupusec.DeepEqualityHelper;
import de.quadato.lupusec.ConnectionListenerEvents;
import de.quadato.lupusec.LogGroupUtil;

import java.util.Objects;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

class XMPPConnectionWrapper extends XMPPTCPConnection implements ConnectionListener, AbstractConnection, LogLevelOwner {
    /**
     * Copied from the owning XMPPConnection at construction and never changed; hashCode and
     * describeConnection rest on it.
     */
    private final long instanceId;
    /**
     * Not final, so it can be swapped or cleared. Each callback reads it once into a local, so a
     * concurrent setConnectionListener(null) between the null check and the call cannot cause a
     * NullPointerException.
     */
    private XMPPConnectionListener connectionListener;

    public XMPPConnectionWrapper(XMPPConnection connection, XMPPTCPConnectionConfiguration configuration) {
        super(configuration);
        register(XmppSettings.LoggingGroup);
        this.instanceId = connection.getInstanceId();
        setConnectionListener(connection);
        // This must go through super, because the overridden addConnectionListener below discards
        // every listener, this one included.
        super.addConnectionListener(this);
        // Smack's reply timeout is in milliseconds, so replies are awaited for 10 seconds.
        setReplyTimeout(10000);
        setMaxAsyncOperations(32);
    }

    /**
     * Returns at once; the send runs through Smack's asyncGo, and failures never reach the caller.
     */
    public void sendStanzaAsync(Stanza stanza) {
        AbstractXMPPConnection.asyncGo(() -> sendStanzaOrReport(stanza));
    }

    // Stops when interrupted, keeping the interrupt status; a lost connection is reported to the listener.
    private void sendStanzaOrReport(Stanza stanza) {
        Exception exception;
        // An InterruptedException restores the thread's interrupt status and ends the loop.
        // NotConnectedException is reported once and ends the loop. A successful send exits with
        // exception null.
        do {
            exception = null;
            try {
                sendStanza(stanza);
            } catch (SmackException.NotConnectedException | InterruptedException e) {
                exception = e;
            }
            if (exception instanceof InterruptedException) {
                Thread.currentThread().interrupt();
                return;
            }
            if (exception instanceof SmackException.NotConnectedException) {
                XMPPConnectionListener connectionListener = this.connectionListener;
                if (connectionListener != null) {
                    connectionListener.onError(this, exception);
                }
                return;
            }
        } while (exception != null);
    }

    @Override
    public void authenticated(org.jivesoftware.smack.XMPPConnection connection, boolean resumed) {
        XMPPConnectionListener connectionListener = this.connectionListener;
        if (connectionListener != null) {
            connectionListener.authenticated(this, resumed);
        }
    }

    @Override
    public void connected(org.jivesoftware.smack.XMPPConnection connection) {
        XMPPConnectionListener connectionListener = this.connectionListener;
        if (connectionListener != null) {
            connectionListener.connected(this);
        }
    }

    /**
     * Keeps the wrapper as the only Smack listener, so outside code sees connection events only
     * through XMPPConnectionListener.
     */
    @Override
    public void addConnectionListener(ConnectionListener listener) {
        // Other listeners are ignored
    }

    /**
     * Unlike the other callbacks, this one is not forwarded to the listener. It is handed to
     * ConnectionListenerEvents together with Smack's connection object.
     */
    @Override
    public void connecting(org.jivesoftware.smack.XMPPConnection connection) {
        ConnectionListenerEvents.reconnectionSucceeded(this, connection);
    }

    @Override
    public void connectionClosed() {
        XMPPConnectionListener connectionListener = this.connectionListener;
        if (connectionListener != null) {
            connectionListener.connectionClosed(this);
        }
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        XMPPConnectionListener connectionListener = this.connectionListener;
        if (connectionListener != null) {
            connectionListener.connectionClosedOnError(this, e);
        }
    }

    @Override
    public boolean deepEquals(@Nullable Object object1, @Nullable Object object2) {
        return DeepEqualityHelper.alwaysEqual(this, object1, object2);
    }

    @Override
    public boolean equals(AbstractConnection connection, AbstractConnection other) {
        return ConnectionEquality.equalByInstanceId(this, connection, other);
    }

    @Override
    public boolean equals(Object object1, Object object2) {
        return ConnectionEquality.equalsAsConnections(this, object1, object2);
    }

    /**
     * A wrapper is itself a Smack connection, so two wrappers are equal only when they are the
     * same object. Any other AbstractConnection goes through ConnectionEquality.sameInstanceId,
     * and everything else, null included, is unequal.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        if (other instanceof org.jivesoftware.smack.XMPPConnection) {
            return other == this;
        } else if (other instanceof AbstractConnection) {
            return ConnectionEquality.sameInstanceId((AbstractConnection) other, this);
        }
        return false;
    }

    @Override
    public long getInstanceId() {
        return this.instanceId;
    }

    @NonNull
    @Override
    public LogLevel getLogLevel() {
        return LogGroupUtil.getLogLevel(this);
    }

    @Override
    public int hashCode() {
        // Hashes only the instance id, so wrappers built for the same XMPPConnection share a hash
        // code.
        return Objects.hash(this.instanceId);
    }

    public void setConnectionListener(@Nullable XMPPConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    @NonNull
    public String describeConnection() {
        // With instance id 7, connected but not yet authenticated, this gives "XMPPTCPConnection
        // #7 (connected: true, authenticated: false)"; the prefix is the Smack class name, not
        // this wrapper's.
        return XMPPTCPConnection.class.getSimpleName() + " #" + this.instanceId + " (connected: " + isConnected() + ", authenticated: " + isAuthenticated() + ")";
    }

    @Override
    public void register(@NonNull String groupId) {
        LogGroupUtil.joinGroup(this, groupId);
    }

    @Override
    public void setLogLevel(@NonNull LogLevel level) {
        LogGroupUtil.setLogLevel(this, level);
    }

    @Override
    public void unregister() {
        LogGroupUtil.leaveOwner(this);
    }

    /**
     * Each event arrives with the wrapper rather than Smack's connection object, and onError
     * carries send failures from sendStanzaAsync.
     */
    public interface XMPPConnectionListener {
        void authenticated(XMPPConnectionWrapper connection, boolean resumed);

        void connected(XMPPConnectionWrapper connection);

        void connectionClosed(XMPPConnectionWrapper connection);

        void connectionClosedOnError(XMPPConnectionWrapper connection, Exception exception);

        void onError(XMPPConnectionWrapper connection, Exception exception);
    }
}
