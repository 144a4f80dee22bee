/*
 * Keeps items unique by checking the backing list before each add, so lookups and removals scan
 * the list linearly and iteration follows insertion order.
 */
package de.quadato.common.collections;

import androidx.annotation.NonNull;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A set kept in an array list: small, and iterated in the order the items were added.
 */
public class ArraySet<T> extends AbstractSet<T> {
	private final ArrayList<T> items;

	public ArraySet() {
		this.items = new ArrayList<>();
	}

	public ArraySet(Collection<? extends T> collection) {
		this.items = new ArrayList<>(collection.size());
		addAll(collection);
	}

	@Override
	public boolean add(T item) {
		// Duplicates leave the list unchanged and return false, as Set.add requires.
		if (items.contains(item)) return false;
		return items.add(item);
	}

	@Override
	public boolean contains(Object o) {
		return items.contains(o);
	}

	@Override
	public boolean remove(Object o) {
		return items.remove(o);
	}

	@NonNull
	@Override
	public Iterator<T> iterator() {
		return items.iterator();
	}

	@Override
	public int size() {
		return items.size();
	}
}
