/*
 * Combines a map with the object that compound operations synchronize on.
 */
package de.quadato.common.collections.concurrency;

import java.util.Map;

public interface LockableMap<K, V> extends Map<K, V>, Lockable {
}
