/*
 * Keeps entries in comparator order in a SortedList, and add drops the last-sorted entry whenever
 * the size after insertion reaches maxEntries, so the entries that sort last fall out.
 */
package de.quadato.common.collections;

import java.util.Iterator;

public class FifoLinkedList<T> {

	public SortedList<T> sortedEntries;
	public final int maxEntries;

	public FifoLinkedList(int maxEntries, java.util.Comparator<T> comparator) {
		sortedEntries = new SortedList<>(comparator);
		this.maxEntries = maxEntries;
	}

	public boolean add(T e) {
		sortedEntries.add(e);
		if (size() >= maxEntries) {
			sortedEntries.remove(sortedEntries.size() - 1);
		}
		return true;
	}

	public T getLast() {
		if (size() < maxEntries) {
			return sortedEntries.get(size() - 1);
		} else {
			return sortedEntries.get(maxEntries - 1);
		}
	}

	public void clear() {
		sortedEntries.clear();
	}

	public T getFirst() {
		return sortedEntries.get(0);
	}

	public int getMaxEntries() {
		return maxEntries;
	}

	/**
	 * Iterates over a snapshot copy, so removing through this iterator leaves the stored entries
	 * unchanged.
	 */
	public Iterator<T> iterator() {
		return sortedEntries.listIterator();
	}

	public int size() {
		return sortedEntries.size();
	}

	public T[] toArray(T[] result) {
		return sortedEntries.toArray(result);
	}
}
