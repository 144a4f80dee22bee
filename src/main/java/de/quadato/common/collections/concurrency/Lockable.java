package de.quadato.common.collections.concurrency;

/**
 * A collection whose compound operations (e.g. iterating) are made atomic by synchronizing on
 * {@link #getSynchronizingObject()}.
 */
public interface Lockable {
	SyncObj getSynchronizingObject();
}
