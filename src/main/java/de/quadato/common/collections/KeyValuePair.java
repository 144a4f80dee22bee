/*
 * A mutable map entry whose equals and hashCode follow the Map.Entry contract, so it compares
 * equal to entries of standard maps.
 */
package de.quadato.common.collections;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.Objects;

/**
 * A key with its value; equal to any {@link Map.Entry} with equal key and value.
 */
public class KeyValuePair<K, V> implements Map.Entry<K, V> {
	protected K key;
	protected V value;

	public KeyValuePair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public K getKey() {
		return key;
	}

	@Override
	public V getValue() {
		return value;
	}

	/**
	 * @return the value replaced
	 */
	@Override
	public V setValue(V value) {
		final V old = this.value;
		this.value = value;
		return old;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Map.Entry)) return false;
		final Map.Entry<?, ?> other = (Map.Entry<?, ?>) o;
		// Both sides are read through the getters, so overriding subclasses compare by what those
		// return; a null key or value equals only null.
		return Objects.equals(getKey(), other.getKey()) && Objects.equals(getValue(), other.getValue());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getKey()) ^ Objects.hashCode(getValue());
	}

	@NonNull
	@Override
	public String toString() {
		return getKey() + "=" + getValue();
	}
}
