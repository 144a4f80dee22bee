/*
 * Panel failure for an unmapped status; for example, 503 reads "HTTP status code: 503".
 */
package de.quadato.common.p2p.xmpp;

public final class HttpException extends PanelException {
    private static final long serialVersionUID = 1340092695177090719L;

    public HttpException(int http) {
        super(HTTP_STATUS_CODE, http);
    }
}
