/*
 * Something that can be sent explicitly through send().
 */
package de.quadato.common.p2p.xmpp;

public interface Sendable {
    void send();
}
