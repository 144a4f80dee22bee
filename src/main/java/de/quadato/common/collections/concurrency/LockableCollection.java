/*
 * Joins the standard Collection contract with Lockable in one interface that adds no members.
 */
package de.quadato.common.collections.concurrency;

import java.util.Collection;

public interface LockableCollection<T> extends Collection<T>, Lockable {
}
