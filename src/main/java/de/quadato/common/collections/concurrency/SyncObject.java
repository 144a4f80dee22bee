/*
 * Empty serializable SyncObj, created by these collections as the object returned from
 * getSynchronizingObject.
 */
package de.quadato.common.collections.concurrency;

import java.io.Serializable;

class SyncObject implements SyncObj, Serializable {
    private static final long serialVersionUID = -8087331314207700851L;

    public SyncObject() {}
}
