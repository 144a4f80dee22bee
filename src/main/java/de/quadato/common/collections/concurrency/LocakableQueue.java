/*
 * Combines a queue with a lock object for compound operations.
 */
package de.quadato.common.collections.concurrency;

import java.util.Queue;

public interface LocakableQueue<T> extends Queue<T>, Lockable {
}
