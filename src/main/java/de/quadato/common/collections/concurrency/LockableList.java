/*
 * Joins List with LockableCollection, so a list type also carries the Lockable contract.
 */
package de.quadato.common.collections.concurrency;

import java.util.List;

public interface LockableList<T> extends List<T>, LockableCollection<T> {
}
