/*
 * Holds the connection whose link was lost, readable through the public field or the getter.
 */
package de.quadato.common.core.xmpp;

public class XmppConnectionLostEvent {
    public final AbstractConnection connection;

    public XmppConnectionLostEvent(AbstractConnection connection) {
        this.connection = connection;
    }

    public AbstractConnection getConnection() {
        return this.connection;
    }
}
