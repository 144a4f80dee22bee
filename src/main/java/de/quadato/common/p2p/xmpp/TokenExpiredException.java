/*
 * Built from code -1002 and status 1002, so the text reads "{WEB_ERR_AUTH_EXPIRED}".
 */
package de.quadato.common.p2p.xmpp;

public final class TokenExpiredException extends PanelException {
    private static final long serialVersionUID = 1340092695177090716L;

    public TokenExpiredException() {
        super(-1002, 1002);
    }
}
