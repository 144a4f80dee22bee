package de.quadato.common.collections.concurrency;

import de.quadato.common.util.CollectionsUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lockable map that sorts the entry set by a value {@link java.util.Comparator}.
 *
 * @param <K> key type of the map
 * @param <V> value type of the map
 */
public class LockableValueSortedMap<K, V> extends OrderedHashMap<K, V> {

	private final Comparator<? super V> comparator;

	public LockableValueSortedMap(Comparator<? super V> comparator) {
		this.comparator = comparator;
	}

	@Override
	public V put(K key, V value) {
		// The position comes from a binary search over a snapshot of the values, so an entry's
		// place follows its value. A miss maps to its insertion point, and null is always
		// returned.
		List<V> copiedValues = CollectionsUtil.GetList(values());
		int idx = Collections.binarySearch(copiedValues, value, this.comparator);
		if (idx < 0) {
			idx += 1;
			idx = -idx;
		}
		putAt(idx, key, value);
		return null;
	}
}
