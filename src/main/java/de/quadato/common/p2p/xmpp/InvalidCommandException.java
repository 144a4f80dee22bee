/*
 * Panel rejection of a command, keeping the panel's text, or "Unknown exception" when there is
 * none.
 */
package de.quadato.common.p2p.xmpp;

public final class InvalidCommandException extends PanelException {
    private static final long serialVersionUID = 1340092695177090722L;

    public InvalidCommandException(String message, int http) {
        super(message, -2, http);
    }
}
