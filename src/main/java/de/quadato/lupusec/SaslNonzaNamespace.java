/*
 * Returns the fixed XMPP SASL namespace URI, whatever nonza instance is passed.
 */
package de.quadato.lupusec;

import org.jivesoftware.smack.sasl.packet.SaslNonza;

public final class SaslNonzaNamespace {

    public static String getNamespace(final SaslNonza instance) {
        return "urn:ietf:params:xml:ns:xmpp-sasl";
    }
}
