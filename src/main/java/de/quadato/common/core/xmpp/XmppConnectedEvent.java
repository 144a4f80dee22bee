/*
 * Holds the connection that has just connected and exposes it through both a public field and a
 * getter.
 */
package de.quadato.common.core.xmpp;

public class XmppConnectedEvent {
    public final AbstractConnection connection;

    public XmppConnectedEvent(AbstractConnection connection) {
        this.connection = connection;
    }

    public AbstractConnection getConnection() {
        return this.connection;
    }
}
