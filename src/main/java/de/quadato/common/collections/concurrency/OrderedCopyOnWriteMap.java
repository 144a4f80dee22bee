package de.quadato.common.collections.concurrency;

import androidx.annotation.NonNull;

import de.quadato.common.collections.ArraySet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A map that keeps the inserted entry order and is copy on write.
 *
 * @param <K> key type of the map
 * @param <V> value type of the map
 */
public class OrderedCopyOnWriteMap<K, V> implements Map<K, V>, Cloneable {

	/**
	 * Every write builds a new list and swaps this reference, so a reader holding the old list
	 * keeps a consistent snapshot. The entry objects themselves are shared between the old and new
	 * lists.
	 */
	public volatile CopyOnWriteArrayList<MapEntry<K, V>> entries;

	public OrderedCopyOnWriteMap() {
		this.entries = new CopyOnWriteArrayList<>();
	}

	/**
	 * Creates a new instance of this class with the input map
	 *
	 * @param input the input map
	 */
	public OrderedCopyOnWriteMap(Map<K, V> input) {
		this();
		putAll(input);
	}

	/**
	 * Insert or replace an entry at a given index
	 *
	 * @param idx   the index
	 * @param key   the key
	 * @param value the value
	 */
	public void putAt(int idx, K key, V value) {
		// An existing key keeps its entry object, gets the new value in place and is moved to idx.
		// Otherwise a new entry is added at idx.
		synchronized (this) {
			MapEntry<K, V> entry = null;
			// Works on a copy, so readers never see the half-done change.
			CopyOnWriteArrayList<MapEntry<K, V>> entryList = new CopyOnWriteArrayList<>(this.entries);
			for (MapEntry<K, V> existingEntry : entryList) {
				if (Objects.equals(existingEntry.getKey(), key)) {
					existingEntry.setValue(value);
					entry = existingEntry;
					break;
				}
			}
			if (entry != null) {
				entryList.remove(entry);
			}
			else {
				entry = new MapEntry<>(key, value);
			}
			entryList.add(idx, entry);
			this.entries = entryList;
		}
	}

	@Override
	public void clear() {
		synchronized (this) {
			this.entries = new CopyOnWriteArrayList<>();
		}
	}

	@Override
	public @NonNull Object clone() {
		try {
			// The clone gets entry objects of its own, as put changes an entry's value in place.
			OrderedCopyOnWriteMap<K, V> clone = (OrderedCopyOnWriteMap<K, V>) super.clone();
			clone.entries = new CopyOnWriteArrayList<>();
			for (MapEntry<K, V> entry : this.entries) {
				clone.entries.add(new MapEntry<>(entry.key, entry.value));
			}
			return clone;
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	@Override
	public boolean containsKey(Object o) {
		// Reads the current snapshot without the lock.
		for (MapEntry<K, V> entry : entries) {
			if (Objects.equals(entry.getKey(), o)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean containsValue(Object o) {
		for (MapEntry<K, V> entry : entries) {
			if (Objects.equals(entry.getValue(), o)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public V get(Object o) {
		synchronized (this) {
			for (MapEntry<K, V> entry : this.entries) {
				if (Objects.equals(entry.getKey(), o)) {
					return entry.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Get the index of an entry in the map
	 *
	 * @param key the key
	 * @return the index
	 */
	public int indexOfKey(K key) {
		synchronized (this) {
			int idx = 0;
			for (MapEntry<K, V> entry : this.entries) {
				if (Objects.equals(key, entry.getKey())) {
					return idx;
				}
				idx++;
			}
			return -1;
		}
	}

	@Override
	public @NonNull Set<K> keySet() {
		synchronized (this) {
			Set<K> set = new ArraySet<>();
			for (MapEntry<K, V> entry : this.entries) {
				set.add(entry.getKey());
			}
			return Collections.unmodifiableSet(set);
		}
	}

	@Override
	public V put(K key, V value) {
		synchronized (this) {
			V result = null;
			CopyOnWriteArrayList<MapEntry<K, V>> entryList = new CopyOnWriteArrayList<>(this.entries);
			// Every entry with this key gets the value. A new key is appended at the end, and the
			// previous value or null is returned.
			boolean contains = false;
			for (MapEntry<K, V> entry : entryList) {
				if (Objects.equals(entry.getKey(), key)) {
					result = entry.setValue(value);
					contains = true;
				}
			}
			if (!contains) {
				entryList.add(new MapEntry<>(key, value));
			}
			this.entries = entryList;
			return result;
		}
	}

	@Override
	public void putAll(@NonNull Map<? extends K, ? extends V> m) {
		synchronized (this) {
			CopyOnWriteArrayList<MapEntry<K, V>> entryList = new CopyOnWriteArrayList<>(this.entries);
			// As put: a key already present gets the new value, a new key is appended at the end.
			for (Entry<? extends K, ? extends V> entry : m.entrySet()) {
				boolean contains = false;
				for (MapEntry<K, V> other : entryList) {
					if (Objects.equals(other.getKey(), entry.getKey())) {
						other.setValue(entry.getValue());
						contains = true;
					}
				}
				if (!contains) {
					entryList.add(new MapEntry<>(entry.getKey(), entry.getValue()));
				}
			}
			this.entries = entryList;
		}
	}

	/**
	 * Insert or replace entries at a given index
	 *
	 * @param idx     the index
	 * @param entries the entries
	 */
	public void putAll(int idx, @NonNull Collection<? extends Entry<K, V>> entries) {
		synchronized (this) {
			CopyOnWriteArrayList<MapEntry<K, V>> entryList = new CopyOnWriteArrayList<>(this.entries);
			for (Entry<K, V> mapEntry : entries) {
				K key = mapEntry.getKey();
				V value = mapEntry.getValue();

				MapEntry<K, V> entry = null;
				for (MapEntry<K, V> other : entryList) {
					if (Objects.equals(other.getKey(), key)) {
						other.setValue(value);
						entry = other;
						break;
					}
				}
				if (entry != null) {
					entryList.remove(entry);
				}
				else {
					entry = new MapEntry<>(key, value);
				}
				// The entries go in one after another from idx, so the input order is kept.
				entryList.add(idx++, entry);
			}
			this.entries = entryList;
		}
	}

	@Override
	public V remove(Object o) {
		synchronized (this) {
			CopyOnWriteArrayList<MapEntry<K, V>> entryList = new CopyOnWriteArrayList<>(this.entries);
			MapEntry<K, V> remove = null;
			for (MapEntry<K, V> entry : entryList) {
				if (Objects.equals(entry.getKey(), o)) {
					remove = entry;
					break;
				}
			}
			V result = null;
			if (remove != null && entryList.remove(remove)) {
				result = remove.getValue();
			}
			this.entries = entryList;
			return result;
		}
	}

	/**
	 * Remove keys and their values from the map
	 *
	 * @param set the set of keys
	 * @return the result
	 */
	public boolean removeAll(Set<K> set) {
		synchronized (this) {
			CopyOnWriteArrayList<MapEntry<K, V>> entryList = new CopyOnWriteArrayList<>(this.entries);
			List<MapEntry<K, V>> removeEntries = new ArrayList<>();
			int size = entryList.size();
			for (MapEntry<K, V> entry : entryList) {
				// Keeps the entries whose keys are not in the set. retainAll matches through
				// MapEntry.equals, which compares keys only.
				if (!set.contains(entry.getKey())) {
					removeEntries.add(entry);
				}
			}
			entryList.retainAll(removeEntries);
			this.entries = entryList;
			// True when at least one entry was removed.
			return size != this.entries.size();
		}
	}

	/**
	 * Retain the values with these keys
	 *
	 * @param set the set of the keys
	 * @return the result
	 */
	public boolean retainAll(Set<K> set) {
		synchronized (this) {
			CopyOnWriteArrayList<MapEntry<K, V>> entryList = new CopyOnWriteArrayList<>(this.entries);
			List<MapEntry<K, V>> removeEntries = new ArrayList<>();
			int size = entryList.size();
			for (MapEntry<K, V> entry : entryList) {
				// Keeps only the entries whose keys are in the set.
				if (set.contains(entry.getKey())) {
					removeEntries.add(entry);
				}
			}
			entryList.retainAll(removeEntries);
			this.entries = entryList;
			return size != this.entries.size();
		}
	}

	@Override
	public @NonNull Collection<V> values() {
		synchronized (this) {
			Collection<V> list = new ArrayList<>();
			for (MapEntry<K, V> entry : this.entries) {
				list.add(entry.getValue());
			}
			return Collections.unmodifiableCollection(list);
		}
	}

	@Override
	public @NonNull Set<Entry<K, V>> entrySet() {
		return Collections.unmodifiableSet(new ArraySet<>(this.entries));
	}

	/**
	 * Get the map entry at a given index
	 *
	 * @param idx the index
	 * @return the entry
	 */
	public Entry<K, V> getAt(int idx) {
		// Returns the live entry, so setValue on it changes the map without building a new list.
		return this.entries.get(idx);
	}

	@Override
	public boolean isEmpty() {
		return this.entries.isEmpty();
	}

	@Override
	public int size() {
		return this.entries.size();
	}

	/**
	 * Entry for the OrderedCopyOnWriteMap.
	 *
	 * @param <K> key type of the entry
	 * @param <V> value type of the entry
	 */
	public static class MapEntry<K, V> implements Entry<K, V> {

		public final K key;
		public V value;

		public MapEntry(K key) {
			this.key = key;
		}

		public MapEntry(K key, V value) {
			this(key);
			this.value = value;
		}

		@Override
		public K getKey() {
			return this.key;
		}

		@Override
		public V getValue() {
			return this.value;
		}

		@Override
		public V setValue(V value) {
			V oldValue = this.value;
			this.value = value;
			return oldValue;
		}

		@Override
		public int hashCode() {
			// Hash and equality use the key only, so list remove and retainAll find an entry
			// whatever its value.
			return Objects.hash(this.key);
		}

		@Override
		public boolean equals(Object obj) {
			if (this != obj) {
				return obj instanceof Entry<?, ?> && this.key.equals(((Entry<?, ?>) obj).getKey());
			}

			return true;
		}
	}
}
