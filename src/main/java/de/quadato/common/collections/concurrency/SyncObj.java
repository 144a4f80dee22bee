package de.quadato.common.collections.concurrency;

/**
 * Marker type of the objects that a {@link Lockable} collection synchronizes on.
 */
public interface SyncObj {
}
