package de.quadato.common.collections;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

/**
 * Gives an array-backed map a live Set view of its keys. Subclasses supply row access through
 * indexOfKey, getElement, removeAt, clear2 and size2; getElement's second argument picks the
 * column, and column 0 holds keys. Bulk set operations go through the Map returned by getMap
 * instead. keySet creates its view on the first call and returns that same instance afterwards.
 */
abstract class MapCollections<K, V> {

	/**
	 * Walks rows 0 up to limit and returns one column's element each time. limit is read from
	 * size2 when the iterator is created, so only removals made through this iterator adjust it.
	 */
	public final class ArrayIterator<T> implements Iterator<T> {
		   public final int column;
		    public int cursor;
		    public boolean canRemove = false;
		    public int limit = size2();
		    
	    public ArrayIterator(int column) {
	        this.column = column;
	    }

	    @Override
	    public boolean hasNext() {
	        return cursor < limit;
	    }

	    /**
	     * Sets canRemove so that exactly one remove may follow each next.
	     */
	    @Override
	    public T next() {
	        if (!hasNext()) throw new NoSuchElementException();
	        T res = (T) getElement(cursor, column);
	        ++cursor;
	        canRemove = true;
	        return res;
	    }

	    @Override
	    public void remove() {
	        if (!canRemove) throw new IllegalStateException();
	        --cursor;
	        --limit;
	        canRemove = false;
	        removeAt(cursor);
	    }
	}

	/**
	 * Set over the key column: adding is unsupported, while clear and remove write through to the
	 * map.
	 */
	public final class KeySet implements Set<K> {
		@Override
		public boolean add(@androidx.annotation.Nullable K k) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean addAll(@NonNull Collection<? extends K> collection) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void clear() {
			clear2();
		}

		@Override
		public boolean contains(@androidx.annotation.Nullable Object o) {
			return indexOfKey(o) >= 0;
		}

		@Override
		public boolean containsAll(@NonNull Collection<?> collection) {
			return containsAllKeys(getMap(), collection);
		}

		@Override
		public boolean equals(@Nullable Object object) {
			return MapCollections.setEquals(this, object);
		}

		/**
		 * Sums the key hash codes, counting null as 0, which follows the Set hashCode rule so that
		 * equal sets hash alike.
		 */
		@Override
		public int hashCode() {
			int result = 0;
			for (int i = size2() - 1; i >= 0; --i) {
				Object obj = getElement(i, 0);
				result += (obj == null ? 0 : obj.hashCode());
			}
			return result;
		}


		@Override
		public boolean isEmpty() {
			return MapCollections.this.size2() == 0;
		}

		@NonNull
		@Override
		public Iterator<K> iterator() {
			return new ArrayIterator<K>(0);
		}

		@Override
		public boolean remove(@androidx.annotation.Nullable Object o) {
			int index = indexOfKey(o);
			if (index >= 0) {
				removeAt(index);
				return true;
			}
			return false;
		}

		@Override
		public boolean removeAll(@NonNull Collection<?> collection) {
			return removeAllKeys(getMap(), collection);
		}

		@Override
		public boolean retainAll(@NonNull Collection<?> collection) {
			return retainAllKeys(getMap(), collection);
		}

		@Override
		public int size() {
			return size2();
		}

		@NonNull
		@Override
		public Object[] toArray() {
			return toObjectArray(0);
		}

		@NonNull
		@Override
		public <T> T[] toArray(@NonNull T[] array) {
			return toTypedArray(array, 0);
		}
	}

	public MapCollections<K, V>.KeySet keySetView;

	public MapCollections() {
	}

	public abstract int indexOfKey(Object key);

	public abstract Object getElement(int index, int offset);

	public abstract void removeAt(int index);

	public abstract void clear2();

	public abstract int size2();

	public abstract Map<K, V> getMap();

	public Set<K> keySet() {
		if (keySetView == null) {
			keySetView = new KeySet();
		}
		return keySetView;
	}

	public Object[] toObjectArray(int offset) {
		final int N = size2();
		final Object[] result = new Object[N];
		for (int i = 0; i < N; i++) {
			result[i] = getElement(i, offset);
		}
		return result;
	}

	/**
	 * Follows the Collection.toArray(T[]) rule. An array shorter than size2 is replaced by a new
	 * one of the same component type. In a longer array the slot after the last element is set to
	 * null, e.g. length 5 with 3 keys sets index 3 to null.
	 */
	public <T> T[] toTypedArray(T[] array, int offset) {
		final int N = size2();
		if (array.length < N) {
			Class<?> componentType = array.getClass().getComponentType();
			Objects.requireNonNull(componentType);
			array = (T[]) Array.newInstance(componentType, N);
		}
		for (int i = 0; i < N; i++) {
			array[i] = (T) getElement(i, offset);
		}
		if (array.length > N) {
			array[N] = null;
		}
		return array;
	}

	public static <K, V> boolean containsAllKeys(Map<K, V> map, Collection<?> collection) {
		for (Object obj : collection) {
			if (!map.containsKey(obj)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true only when the map's size changed, that is, when at least one listed key was
	 * present.
	 */
	public static <K, V> boolean removeAllKeys(Map<K, V> map, Collection<?> collection) {
		int oldSize = map.size();
		for (Object obj : collection) {
			map.remove(obj);
		}
		return oldSize != map.size();
	}

	/**
	 * Removes, through the key set iterator, every key the collection lacks; returns true when
	 * anything was removed.
	 */
	public static <K, V> boolean retainAllKeys(Map<K, V> map, Collection<?> collection) {
		int oldSize = map.size();
		Iterator<K> it = map.keySet().iterator();
		while (it.hasNext()) {
			if (!collection.contains(it.next())) {
				it.remove();
			}
		}
		return oldSize != map.size();
	}

	/**
	 * Two sets count as equal when their sizes match and one contains all of the other. A
	 * NullPointerException or ClassCastException from containsAll counts as unequal.
	 */
	public static <T> boolean setEquals(Set<T> set, Object object) {
		if (set == object) {
			return true;
		}
		if (object instanceof Set) {
			Set<?> s = (Set<?>) object;
			try {
				return set.size() == s.size() && set.containsAll(s);
			} catch (NullPointerException ignored) {
				return false;
			} catch (ClassCastException ignored) {
				return false;
			}
		}
		return false;
	}
}
