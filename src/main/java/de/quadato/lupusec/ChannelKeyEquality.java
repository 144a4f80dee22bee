/*
 * Compares two channel keys so that null equals only null, and otherwise uses the first key's
 * equals.
 */
package de.quadato.lupusec;

import de.quadato.common.p2p.ChannelKey;

public final class ChannelKeyEquality {

    public static boolean channelKeysEqual(ChannelKey lhs, ChannelKey rhs) {
        if (lhs == null) {
            return rhs == null;
        }
        return lhs.equals(rhs);
    }
}
