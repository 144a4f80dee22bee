/*
 * Forbidden-token failure built from code -1001 and status 1001, which reads
 * "{WEB_ERR_FORBIDDEN}".
 */
package de.quadato.common.p2p.xmpp;

public final class InvalidTokenException extends PanelException {
    private static final long serialVersionUID = 1340092695177090715L;

    public InvalidTokenException() {
        super(-1001, 1001);
    }
}
