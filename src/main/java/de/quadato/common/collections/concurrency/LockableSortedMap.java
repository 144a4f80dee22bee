package de.quadato.common.collections.concurrency;

import de.quadato.common.util.CollectionsUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lockable map that sorts the entry set by a key {@link java.util.Comparator}.
 *
 * @param <K> key type of the map
 * @param <V> value type of the map
 */
public class LockableSortedMap<K, V> extends OrderedHashMap<K, V> {

	private final Comparator<? super K> comparator;

	public LockableSortedMap(Comparator<? super K> comparator) {
		this.comparator = comparator;
	}

	@Override
	public V put(K key, V value) {
		// The position is searched in a snapshot of the keys, and a miss maps to its insertion
		// point. putAt moves an existing key there, and the call always returns null instead of
		// the previous value.
		List<K> copiedKeys = CollectionsUtil.GetList(keySet());
		int idx = Collections.binarySearch(copiedKeys, key, this.comparator);
		if (idx < 0) {
			idx += 1;
			idx = -idx;
		}
		putAt(idx, key, value);
		return null;
	}
}
