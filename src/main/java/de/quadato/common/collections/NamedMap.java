/*
 * Reads a String tag for each entry through getTag and getTagAt, by key or by position.
 */
package de.quadato.common.collections;

public class NamedMap<K, V> extends TripleArrayMap<K, V, String> {

	public String toString(K key) {
		return getTag(key);
	}

	public String toStringAt(int pos) {
		return getTagAt(pos);
	}
}
