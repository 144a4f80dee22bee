/*
 * Status 0 with the marker message, so the text reads "Timeout".
 */
package de.quadato.common.p2p.xmpp;

public final class TimeoutException extends PanelException {
    private static final long serialVersionUID = 1340092695177090718L;

    public TimeoutException() {
        super(HTTP_STATUS_CODE, 0);
    }
}
