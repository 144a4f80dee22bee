/*
 * Keeps keys in comparator order: put binary-searches the current key order for the new key's
 * position and inserts there through putAt.
 */
package de.quadato.common.collections;

import de.quadato.common.collections.concurrency.OrderedHashMap;
import de.quadato.common.util.CollectionsUtil;

import java.util.Collections;
import java.util.List;

public class SortedMap<K, V> extends OrderedHashMap<K, V> {

	private final static long serialVersionUID = 6897460375L;
	private final java.util.Comparator<? super K> comparator;

	public SortedMap(java.util.Comparator<? super K> comparator) {
		this.comparator = comparator;
	}

	@Override
	public V put(K key, V value) {
		List<K> list = CollectionsUtil.GetList(keySet());
		int i = Collections.binarySearch(list, key, comparator);
		if (i < 0) {
			i = 1 + i;
			i = -i;
		}
		putAt(i, key, value);
		// Always returns null, never the value previously stored under the key.
		return null;
	}
}
