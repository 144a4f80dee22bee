/*
 * Provides static hooks that mirror the connection lifecycle callbacks of a Smack
 * ConnectionListener: connected, reconnecting, reconnection success, and closure with or without
 * an error. Every body is empty, so no argument, including the listener, is read or forwarded.
 */
package de.quadato.lupusec;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

public final class ConnectionListenerEvents
{
    public static void connected(ConnectionListener listener, XMPPConnection xmppConnection, boolean isResumed)
    {
    }

    public static void reconnecting(ConnectionListener listener, XMPPConnection xmppConnection)
    {
    }

    public static void reconnectionSucceeded(ConnectionListener listener, XMPPConnection xmppConnection)
    {
    }

    public static void connectionClosed(ConnectionListener listener)
    {
    }

    public static void connectionClosedOnError(ConnectionListener listener, Exception e)
    {
    }
}
