package de.quadato.common.core.xmpp;

import de.quadato.common.types.EqualityComparator;

/**
 * Connections are compared with the two-argument equals methods below.
 */
public interface AbstractConnection extends EqualityComparator {

    /**
     * @param o1 first instance
     * @param o2 second instance
     * @return true if equal objects
     */
    boolean equals(AbstractConnection o1, AbstractConnection o2);

    /**
     * @param o1 first object
     * @param o2 second object
     * @return true if equal objects
     */
    @Override
    boolean equals(Object o1, Object o2);

    long getInstanceId();
}
