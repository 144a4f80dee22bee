package de.quadato.common.collections.concurrency;

/**
 * A map that copies its entries on every change, so readers iterate without locking; the same as
 * {@link OrderedCopyOnWriteMap}.
 */
public class CopyOnWriteMap<K, V> extends OrderedCopyOnWriteMap<K, V> {
}
