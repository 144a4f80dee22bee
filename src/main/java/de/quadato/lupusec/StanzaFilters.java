/*
 * Adapts a stanza filter in three ways: a predicate that checks the stanza's runtime class before
 * the filter runs, a direct accept call, and a test call on an object cast to a stanza.
 */
package de.quadato.lupusec;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.Predicate;

public final class StanzaFilters {

    public static Predicate<Stanza> filterByType(final StanzaFilter instance, final Class<?> type) {
        return (stanza) -> {
            // isAssignableFrom lets subclasses of the type pass; a stanza of any other class is
            // rejected without calling the filter.
            if (!type.isAssignableFrom(stanza.getClass())) {
                return false;
            }
            return instance.accept(stanza);
        };
    }

    public static boolean acceptStanza(final StanzaFilter instance, Stanza stanza) {
        return instance.accept(stanza);
    }

    public static boolean testStanza(final StanzaFilter instance, Object stanza) {
        // A non-stanza argument makes the cast throw ClassCastException.
        return instance.test((Stanza) stanza);
    }
}
