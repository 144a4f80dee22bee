/*
 * Compares connections by their instance identifier instead of object equality. The adapters
 * either ignore the receiver they are given or cast plain objects before delegating, so every path
 * ends in an identifier comparison or in the instance's own two-argument equals.
 */
package de.quadato.lupusec;

import de.quadato.common.core.xmpp.AbstractConnection;

public final class ConnectionEquality {

    public static boolean sameInstanceId(AbstractConnection lhs, AbstractConnection rhs) {
        // The same reference, including both being null, counts as equal before the null check
        // runs.
        if (lhs == rhs) {
            return true;
        }
        if (lhs == null || rhs == null) {
            return false;
        }
        return lhs.getInstanceId() == rhs.getInstanceId();
    }

    public static boolean equalsAsConnections(final AbstractConnection instance, Object lhs, Object rhs) {
        // A non-connection argument makes the cast throw ClassCastException, while null passes
        // through the cast unchanged.
        return instance.equals((AbstractConnection) lhs, (AbstractConnection) rhs);
    }

    public static boolean equalByInstanceId(final AbstractConnection instance, AbstractConnection lhs, AbstractConnection rhs) {
        return sameInstanceId(lhs, rhs);
    }
}
