/*
 * Holds a request's action as primary and its parameter as secondary. The accessors map back to
 * these names.
 */
package de.quadato.common.p2p.xmpp;

class RequestMetadata {
    public final String primary;
    public final String secondary;

    public RequestMetadata(String primary, String secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public String getParameter() {
        return secondary;
    }

    public String getAction() {
        return primary;
    }
}
