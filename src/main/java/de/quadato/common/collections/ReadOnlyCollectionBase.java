/*
 * Copies the items into an ArrayList at construction and answers every query from that list.
 * backingArray is always empty; its runtime type fixes the array type that toArray() produces.
 */
package de.quadato.common.collections;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public abstract class ReadOnlyCollectionBase<T> implements ReadOnlyCollection<T> {
	/** @noinspection MismatchedQueryAndUpdateOfCollection */
	public final ArrayList<T> list;
	public final T[] backingArray;

	/**
	 * Passes a one-null Object array so the varargs constructor gets an Object[]; it keeps only an
	 * empty copy of it.
	 */
	public ReadOnlyCollectionBase() {
		this((T[]) new Object[] { null });
	}

	@SafeVarargs
	public ReadOnlyCollectionBase(T... backingArray) {
		list = new ArrayList<>();
		this.backingArray = Arrays.copyOf(backingArray, 0);
	}

	/**
	 * Runs the no-argument constructor first so the list exists, then copies the items; later
	 * changes to the source are not seen.
	 */
	public ReadOnlyCollectionBase(Iterable<T> collection) {
		this();
		for (T item : collection) {
			list.add(item);
		}
	}

	@Override
	public boolean contains(T item) {
		return list.contains(item);
	}

	@Override
	public T get(int index) {
		return list.get(index);
	}

	@Override
	public <U extends T> int indexOf(U item) {
		return list.indexOf(item);
	}

	@Override
	public boolean isEmpty() {
		return list.isEmpty();
	}

	@NonNull
	@Override
	public Iterator<T> iterator() {
		return list.iterator();
	}

	@Override
	public int size() {
		return list.size();
	}

	@NonNull
	@Override
	public Object[] toArray() {
		// The empty copy makes ArrayList.toArray allocate a fresh array of backingArray's runtime
		// type, sized to the list.
		T[] newarr = Arrays.copyOf(backingArray, 0);
		return list.toArray(newarr);
	}

	@NonNull
	@Override
	public T[] toArray(T[] array) {
		return list.toArray(array);
	}
}
