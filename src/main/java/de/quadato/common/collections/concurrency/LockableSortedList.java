package de.quadato.common.collections.concurrency;

import androidx.annotation.NonNull;

import de.quadato.common.threading.Selector;
import de.quadato.common.util.CollectionsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Thread safe sorted list.
 *
 * @param <T> type
 */
public class LockableSortedList<T> implements Iterable<T>, Lockable, Serializable {

	private static final long serialVersionUID = -186116454644475565L;

	/**
	 * Orders two objects by the values the selector picks from each, so the selector runs once per
	 * side on every comparison.
	 */
	public static <S, T> int compareSelected(Comparator<S> cmp, Selector<T, S> sel, T t1, T t2) {
		return cmp.compare(sel.select(t1), sel.select(t2));
	}

	/**
	 * Not used for locking; getSynchronizingObject and the methods below use the inner list's
	 * object.
	 */
	private final SyncObject syncLock = new SyncObject();
	private final ConcurrentArrayList<T> list;
	private final Comparator<T> comparator;

	/**
	 * Create a sorted list with the given comparator.
	 *
	 * @param comparator the comparator for the list
	 */
	public LockableSortedList(Comparator<T> comparator) {
		this.list = new ConcurrentArrayList<>();
		this.comparator = comparator;
	}

	/**
	 * Create a sorted list from the given list and comparator.
	 *
	 * @param list       the list to create the wrapper for
	 * @param comparator the comparator for the list
	 */
	public LockableSortedList(List<T> list, Comparator<T> comparator) {
		if (list == null) {
			throw new IllegalArgumentException("list is null");
		}

		this.comparator = comparator;

		// Sorts a copy, so the caller's list keeps its order and is not shared with this instance.
		List<T> sortedList = new ArrayList<>(list);
		Collections.sort(sortedList, comparator);
		this.list = new ConcurrentArrayList<>(sortedList);
	}

	/**
	 * Create a sorted list with the given initial array and comparator.
	 *
	 * @param array      initial array
	 * @param comparator the comparator for the list
	 */
	public LockableSortedList(T[] array, Comparator<T> comparator) {
		if (array == null) {
			throw new IllegalArgumentException("array is null");
		}

		this.comparator = comparator;

		List<T> sortedList = new ArrayList<>();
		Collections.addAll(sortedList, array);
		sortedList = new ArrayList<>(sortedList);
		Collections.sort(sortedList, comparator);
		this.list = new ConcurrentArrayList<>(sortedList);
	}

	/**
	 * Create a sorted list ordered by the selected values of its objects
	 *
	 * @param cmp comparator for the selection
	 * @param sel selector for the objects
	 */
	public <S> LockableSortedList(final Comparator<S> cmp, final Selector<T, S> sel) {
		this.list = new ConcurrentArrayList<>();

		Comparator<T> internalComparator;
		// Every comparison goes through the selector, so the order follows the selected values.
		internalComparator = (o1, o2) -> compareSelected(cmp, sel, o1, o2);
		this.comparator = internalComparator;
	}

	/**
	 * Add an object keeping the list {@link Comparator} sorted.
	 *
	 * @param t object to add
	 */
	public boolean add(T t) {
		synchronized (this.list.getSynchronizingObject()) {
			// The search and the insert happen under one lock, so no other writer can shift the
			// insertion point in between. A miss returns -(insertion point) - 1, so -3 becomes
			// index 2. On a hit the new element goes in at the found index, which keeps
			// duplicates.
			int index = Collections.binarySearch(this.list, t, this.comparator);
			if (index < 0) {
				index += 1;
				index = -index;
			}
			this.list.add(index, t);
		}
		return true;
	}

	/**
	 * Add an iterable keeping the list {@link Comparator} sorted.
	 *
	 * @param iterable collection to add
	 */
	public void addAll(Iterable<T> iterable) {
		// Each element takes the lock on its own, so other threads' writes can land between two
		// elements.
		for (T object : iterable) {
			this.add(object);
		}
	}

	/**
	 * Clear the object list
	 */
	public void clear() {
		synchronized (this.list.getSynchronizingObject()) {
			this.list.clear();
		}
	}

	/**
	 * Check if list contains object
	 *
	 * @param object the object to check
	 * @return true if list contains the object
	 */
	public boolean contains(T object) {
		synchronized (this.list.getSynchronizingObject()) {
			return this.list.contains(object);
		}
	}

	/**
	 * Get an object by index
	 *
	 * @param index the index of the object
	 * @return the object
	 */
	public T get(int index) {
		synchronized (this.list.getSynchronizingObject()) {
			return this.list.get(index);
		}
	}

	/**
	 * Get index of an object.
	 *
	 * @param object object to get the index of
	 * @return position of the object or -1 if not set
	 */
	public <S extends T> int indexOf(S object) {
		if (object == null) {
			return -1;
		}

		S[] array = (S[]) CollectionsUtil.CreateArray(new Object[] { null });
		// A snapshot is taken under the lock and searched outside it. Matching uses equals, not
		// the comparator.
		synchronized (this.list.getSynchronizingObject()) {
			array = this.list.toArray(array);
		}
		for (int i = 0; i < array.length; i++) {
			if (object.equals(array[i])) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public @NonNull Iterator<T> iterator() {
		// Iterates a copy, so later changes are not seen. Removing through this iterator leaves
		// this list untouched.
		List<T> list = new ArrayList<>();
		synchronized (this.list.getSynchronizingObject()) {
			list.addAll(this.list);
		}
		return list.iterator();
	}

	public ListIterator<T> listIterator() {
		List<T> list;
		synchronized (this.list.getSynchronizingObject()) {
			list = new ArrayList<>(this.list);
		}
		return list.listIterator();
	}

	/**
	 * Add or replace object into collection
	 *
	 * @param t the object to put
	 */
	public void put(T t) {
		synchronized (list.getSynchronizingObject()) {
			// An element the comparator treats as equal is replaced in place. Otherwise the
			// element is inserted at the insertion point, so -3 becomes -2 and then index 2.
			int index = Collections.binarySearch(this.list, t, this.comparator);
			if (index < 0) {
				index += 1;
				list.add(-index, t);
			}
			else {
				list.set(index, t);
			}
		}
	}

	/**
	 * Add or replace objects into collection
	 *
	 * @param collection the object to put
	 */
	public void putAll(Collection<T> collection) {
		collection.forEach(this::put);
	}

	/**
	 * Remove an object from the collection.
	 *
	 * @param object object to remove
	 */
	public boolean remove(T object) {
		synchronized (this.list.getSynchronizingObject()) {
			// Matches by equals, not by the comparator.
			return this.list.remove(object);
		}
	}

	/**
	 * Remove multiple objects from the collection.
	 *
	 * @param iterable objects to remove
	 * @return true if removal succeeds
	 */
	public boolean removeAll(Iterable<T> iterable) {
		// True only if every element was found. The whole batch runs under one lock.
		boolean success = true;
		synchronized (this.list.getSynchronizingObject()) {
			for (T object : iterable) {
				success &= this.list.remove(object);
			}
		}
		return success;
	}

	/**
	 * Get the size of the object set
	 *
	 * @return size of the set
	 */
	public int size() {
		synchronized (this.list.getSynchronizingObject()) {
			return this.list.size();
		}
	}

	/**
	 * Convert object set to safe array
	 *
	 * @param out initial array
	 * @return result
	 */
	public T[] toArray(T[] out) {
		synchronized (this.list.getSynchronizingObject()) {
			return this.list.toArray(out);
		}
	}

	/**
	 * Convert object set to list implementation based on a given initial array
	 *
	 * @param out initial array
	 * @return result
	 */
	public List<T> toList(T[] out) {
		synchronized (this.list.getSynchronizingObject()) {
			return new ArrayList<>(Arrays.asList(this.toArray(out)));
		}
	}

	/**
	 * Remove an object by index
	 *
	 * @param index the index to remove
	 * @return result
	 */
	public boolean remove(int index) {
		synchronized (this.list.getSynchronizingObject()) {
			// Removal goes through remove(Object), so the first element equal to the one at index
			// is the one taken out.
			T object = this.list.get(index);
			return this.list.remove(object);
		}
	}

	@Override
	public SyncObj getSynchronizingObject() {
		return this.list.getSynchronizingObject();
	}

	/**
	 * All elements as list
	 *
	 * @return the list
	 */
	public @NonNull List<T> toList() {
		List<T> list = new ArrayList<>();
		synchronized (this.list.getSynchronizingObject()) {
			list.addAll(this.list);
		}
		return list;
	}
}
