/*
 * Keeps elements in comparator order inside a ConcurrentArrayList, inserting each new element
 * where binary search places it. Every operation holds the list's synchronizing object. Iteration
 * and export methods copy the contents under that lock, so callers work on a snapshot. The order
 * holds only while stored elements are not changed in ways the comparator sees.
 */
package de.quadato.common.collections;

import androidx.annotation.NonNull;

import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.util.CollectionsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SortedList<T> implements Serializable, Iterable<T> {

	private final static long serialVersionUID = -1862666454644475565L;

	private final java.util.Comparator<? super T> comparator;

	private final ConcurrentArrayList<T> list;

	public SortedList(java.util.Comparator<? super T> comparator) {
		list = new ConcurrentArrayList<>();
		this.comparator = comparator;
	}

	/**
	 * Copies the array and sorts it once; a null comparator means natural ordering, both here and
	 * in the later binary searches.
	 */
	public SortedList(@NonNull T[] array, java.util.Comparator<? super T> comparator) {
		if (array == null)
			throw new IllegalArgumentException("array");

		this.comparator = comparator;
		final ArrayList<T> tmp = new ArrayList<>();
		Collections.addAll(tmp, array);
		final ArrayList<T> sorted = new ArrayList<>(tmp);
		Collections.sort(sorted, comparator);

		list = new ConcurrentArrayList<>(sorted);
	}

	public SortedList(@NonNull List<? super T> list, java.util.Comparator<? super T> comparator) {
		if (list == null)
			throw new IllegalArgumentException("list");

		this.comparator = comparator;
		final ArrayList<T> sorted = new ArrayList<>((List<T>) list);
		Collections.sort(sorted, comparator);

		this.list = new ConcurrentArrayList<>(sorted);
	}

	public boolean add(@NonNull T item) {
		synchronized (list.getSynchronizingObject()) {
			// binarySearch returns -(insertion point) - 1 for a missing item. For example, -3
			// becomes 1 + (-3) = -2, then 2. A found equal item leaves i at its index, so the new
			// item goes in ahead of it.
			int i = Collections.binarySearch(list, item, comparator);
			if (i < 0) {
				i = 1 + i;
				i = -i;
			}
			list.add(i, item);
			return true;
		}
	}

	public void addAll(@NonNull Iterable<T> items) {
		// Holds the lock across all the adds, so other threads see either none or all of the
		// items; add takes the same lock again.
		synchronized (list.getSynchronizingObject()) {
			for (T item : items) {
				add(item);
			}
		}
	}

	public void clear() {
		synchronized (list.getSynchronizingObject()) {
			list.clear();
		}
	}

	public boolean contains(@NonNull T item) {
		synchronized (list.getSynchronizingObject()) {
			return list.contains(item);
		}
	}

	public T get(int index) {
		synchronized (list.getSynchronizingObject()) {
			return list.get(index);
		}
	}

	public boolean remove(@NonNull T item) {
		synchronized (list.getSynchronizingObject()) {
			return list.remove(item);
		}
	}

	/**
	 * Fetches the element at index, then removes the first element equal to it.
	 */
	public boolean remove(int index) {
		synchronized (list.getSynchronizingObject()) {
			final T item = list.get(index);
			return list.remove(item);
		}
	}

	public <E extends T> int indexOf(E o) {
		if (o == null)
			return -1;

		// Takes a copy under the lock and scans it outside, calling equals on o.
		Object[] array = CollectionsUtil.CreateArray(new Object[] { null });
		synchronized (list.getSynchronizingObject()) {
			array = list.toArray(array);
		}
		final int length = array.length;
		for (int i = 0; i < length; i++) {
			final Object item = array[i];
			if (o.equals(item))
				return i;
		}
		return -1;
	}

	@NonNull
	@Override
	public Iterator<T> iterator() {
		// Builds the iterator over a copy, so concurrent changes never disturb it and removing
		// through it leaves this list unchanged.
		final ArrayList<T> list = new ArrayList<>();
		synchronized (this.list.getSynchronizingObject()) {
			list.addAll(this.list);
		}
		return list.iterator();
	}

	@NonNull
	public List toList() {
		final ArrayList<T> list = new ArrayList<>();
		synchronized (this.list.getSynchronizingObject()) {
			list.addAll(this.list);
		}

		return (List<?>) list;
	}

	public ListIterator<T> listIterator() {
		ArrayList<T> list;
		synchronized (this.list.getSynchronizingObject()) {
			list = new ArrayList<>(this.list);
		}
		return list.listIterator();
	}

	public void put(@NonNull T item) {
		synchronized (list.getSynchronizingObject()) {
			// Replaces the element the comparator treats as equal; otherwise inserts at the
			// insertion point, e.g. -3 becomes -2 and the item goes in at index 2.
			int i = Collections.binarySearch(list, item, comparator);
			if (i < 0) {
				i = 1 + i;
				list.add(-i, item);
			} else {
				list.set(i, item);
			}
		}
	}

	public int size() {
		synchronized (list.getSynchronizingObject()) {
			return list.size();
		}
	}

	public T[] toArray(T[] array) {
		synchronized (list.getSynchronizingObject()) {
			return list.toArray(array);
		}
	}

	public List<T> toList(@NonNull Class<T> classType) {
		synchronized (list.getSynchronizingObject()) {
			return new ArrayList<>(list);
		}
	}
}
