/*
 * Keeps key-value pairs in one concurrent list in insertion order, so get, containsKey, put and
 * remove each scan linearly and compare keys with the set EqualityComparator, or with the key's
 * equals when none is set. put appends a new key at the end and putAt inserts it at a chosen
 * index, while an existing key keeps its slot and only has its value replaced. getKeyAt and
 * getValueAt read that same list by position, and keySet, values, keys and entrySet build new
 * collections from it at call time. Null keys are rejected with IllegalArgumentException; null
 * values are accepted.
 */
package de.quadato.common.collections.concurrency;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.HashSet;
import de.quadato.common.collections.KeyValuePair;
import de.quadato.common.types.EqualityComparator;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.lupusec.ObjectEqualityComparator2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The Class OrderedHashMap. */
public class OrderedHashMap<K, V> implements Map<K, V>, LockableMap<K, V>, Serializable, Cloneable {
    /**
     * Snapshot of the keys taken when the set is built, so later map changes do not show up in
     * contains or iteration. Every mutator except retainAll returns false or does nothing and
     * leaves the map alone; retainAll trims only the snapshot.
     */
    public class KeySet implements Set<K> {
        public final ArrayList<K> keyList;

        public KeySet() {
            super();

            this.keyList = new ArrayList<>();

            // Keys are copied in list order, which is the map's insertion or index order.
            for (final LocalKeyValuePair pair : OrderedHashMap.this.list) {
                keyList.add(pair.getKey());
            }
        }

        @Override
        public boolean add(final K e) {
            return false;
        }

        @Override
        public boolean addAll(@NonNull final Collection<? extends K> c) {
            return false;
        }

        @Override
        public void clear() {}

        @Override
        public boolean contains(final Object o) {
            return keyList.contains(o);
        }

        @Override
        public boolean containsAll(@NonNull final Collection<?> c) {
            return keyList.containsAll(c);
        }

        @Override
        public boolean isEmpty() {
            return keyList.isEmpty();
        }

        @NonNull
        @Override
        public Iterator<K> iterator() {
            return keyList.iterator();
        }

        @Override
        public boolean remove(final Object o) {
            return false;
        }

        @Override
        public boolean removeAll(@NonNull final Collection<?> c) {
            return false;
        }

        @Override
        public boolean retainAll(@NonNull final Collection<?> c) {
            return keyList.retainAll(c);
        }

        @Override
        public int size() {
            // Reads the live map size through values(), so after the map changes it can differ
            // from the snapshot's length.
            return OrderedHashMap.this.values().size();
        }

        @NonNull
        @Override
        public Object[] toArray() {
            // KEYARRAY has length zero, so ArrayList.toArray allocates a new array of its runtime
            // type to hold all keys.
            return keyList.toArray(OrderedHashMap.this.KEYARRAY);
        }

        @NonNull
        @Override
        public <T> T[] toArray(@NonNull final T[] a) {
            return keyList.toArray(a);
        }
    }

    /**
     * Pair type bound to this map's K and V, which the backing list holds.
     */
    public class LocalKeyValuePair extends KeyValuePair<K, V> {
        public LocalKeyValuePair(final K key, final V value) {
            super(key, value);
        }
    }

    private static final long serialVersionUID = 25568864563462L;

    /**
     * Null only after a constructor that takes no comparator; setEqualityComparator never stores
     * null. The copy constructor takes whatever the source holds.
     */
    private EqualityComparator<K> comparator;

    /**
     * Zero-length array made once and shared with copies; it serves only as the type template for
     * KeySet.toArray.
     */
    private final K[] KEYARRAY;

    /**
     * Backing store; its order is the map's iteration and index order.
     */
    private final ConcurrentArrayList<OrderedHashMap<K, V>.LocalKeyValuePair> list;

    /**
     * Handed out by getSynchronizingObject; no method in this class locks on it.
     */
    public final SyncObject syncLock = new SyncObject();

    public OrderedHashMap() {
        this.KEYARRAY = emptyArray(null, null);
        this.list = new ConcurrentArrayList<>();
    }

    /**
     * Instantiates a new ordered hash map.
     *
     * @param capacity
     *            the capacity
     */
    public OrderedHashMap(final int capacity) {
        this.KEYARRAY = emptyArray(null, null);
        this.list = new ConcurrentArrayList<>(capacity);
    }

    /**
     * Instantiates a new ordered hash map.
     *
     * @param comparator
     *            the equality comparator
     */
    public OrderedHashMap(@Nullable final EqualityComparator<K> comparator) {
        this.KEYARRAY = emptyArray(null, null);
        this.list = new ConcurrentArrayList<>();

        // Going through the setter turns a null argument into the default comparator instead of
        // leaving comparator null.
        setEqualityComparator(comparator);
    }

    /**
     * Instantiates a new ordered hash map.
     *
     * @param map
     *            the map
     */
    public OrderedHashMap(@NonNull final OrderedHashMap<K, V> map) {
        this.list = new ConcurrentArrayList<>();
        for (final LocalKeyValuePair pair : map.list) {
            // Each pair is recreated, so setValue on one map does not change the other; the key
            // and value objects themselves are shared.
            this.list.add(new LocalKeyValuePair(pair.getKey(), pair.getValue()));
        }
        this.comparator = map.comparator;
        this.KEYARRAY = map.KEYARRAY;
    }

    @Override
    @NonNull
    public Object clone() throws CloneNotSupportedException {
        // The object from Object.clone is discarded; the returned copy comes from the copy
        // constructor with its own pair list.
        super.clone();

        return new OrderedHashMap<>(this);
    }

    @Override
    public boolean containsKey(final Object key) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }

        // Stored keys are never null because put and putAt reject null, so getKey().equals is
        // always called on a real object.
        if (comparator == null) {
            for (final LocalKeyValuePair pair : list) {
                if (pair.getKey().equals(key)) {
                    return true;
                }
            }
        } else {
            for (final LocalKeyValuePair pair : list) {
                // The key is cast to K unchecked, so a key of another type reaches the comparator
                // as it is.
                if (comparator.equals(pair.getKey(), (K) key)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean containsValue(final Object value) {
        for (final LocalKeyValuePair pair : list) {
            // Null-safe compare: a null value matches only a stored null.
            if (pair.getValue() == null ? value == null : pair.getValue().equals(value)) {
                return true;
            }
        }

        return false;
    }

    @NonNull
    @Override
    public Set<Entry<K, V>> entrySet() {
        // A new set is built from the current pairs on each call and then wrapped read-only.
        List data = CollectionsUtil.GetReadOnlyList(list);
        HashSet<Entry<K, V>> entries = new HashSet<>();
        entries.addAll(data);
        return Collections.unmodifiableSet(entries);
    }

    @Override
    public V get(final Object key) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }

        if (comparator == null) {
            for (final LocalKeyValuePair pair : list) {
                if (pair.getKey().equals(key)) {
                    return pair.getValue();
                }
            }
        } else {
            for (final LocalKeyValuePair pair : list) {
                if (comparator.equals(pair.getKey(), (K) key)) {
                    return pair.getValue();
                }
            }
        }

        // An absent key returns null, the same as a key mapped to null; containsKey tells them
        // apart.
        return null;
    }

    /**
     * Gets the key at.
     *
     * @param index
     *            the index
     * @return the key at
     */
    public K getKeyAt(final int index) {
        try {
            return list.get(index).getKey();
        } catch (final IndexOutOfBoundsException ex) {
            // Rethrown with a message naming the bound that was crossed; an index equal to size
            // also gets the upper-bound message.
            throw new IndexOutOfBoundsException(index < 0 ? "index < 0" : "index > length -1");
        }
    }

    /**
     * Gets the value at.
     *
     * @param index the index
     * @return the value at
     */
    public V getValueAt(final int index) {
        try {
            return list.get(index).getValue();
        } catch (final IndexOutOfBoundsException ex) {
            throw new IndexOutOfBoundsException(index < 0 ? "index < 0" : "index > length -1");
        }
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @NonNull
    @Override
    public Set<K> keySet() {
        return new KeySet();
    }

    @Override
    public V put(final K key, final V value) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }

        for (final LocalKeyValuePair pair : list) {
            if (comparator == null ? pair.getKey().equals(key) : comparator.equals(pair.getKey(), key)) {
                // An existing key keeps its position; only its value changes, and setValue's
                // result is returned.
                return pair.setValue(value);
            }
        }
        // New keys go to the end, which is what makes iteration follow insertion order.
        final boolean add = list.add(new LocalKeyValuePair(key, value));
        if (add) {
            return null;
        } else {
            throw new RuntimeException("SHOULD NEVER HAPPEN!");
        }
    }

    @Override
    public void putAll(@NonNull final Map<? extends K, ? extends V> map) {
        // Entries are put one at a time in the source's entrySet order, so keys already here keep
        // their place and new ones are appended in that order.
        for(final Entry<? extends K, ? extends V> p: map.entrySet()) {
            this.put(p.getKey(), p.getValue());
        }
    }

    /**
     * Put at.
     *
     * @param index
     *            the index
     * @param key
     *            the key
     * @param value
     *            the value
     * @return the v
     */
    public V putAt(final int index, final K key, final V value) {
        // A negative index is rejected before the key is checked; an index above size is left to
        // list.add.
        if (index < 0) {
            throw new IllegalArgumentException("index < 0");
        }
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }

        // If the key exists the index is ignored: with keys [a,b,c], putAt(0, c, v) replaces c's
        // value at position 2.
        if (comparator == null) {
            for (final LocalKeyValuePair pair : list) {
                if (pair.getKey().equals(key)) {
                    return pair.setValue(value);
                }
            }
        } else {
            for (final LocalKeyValuePair pair : list) {
                if (comparator.equals(pair.getKey(), key)) {
                    return pair.setValue(value);
                }
            }
        }

        // Inserting shifts later pairs up by one, e.g. putAt(1, x, v) on [a,b] gives [a,x,b].
        list.add(index, new LocalKeyValuePair(key, value));
        return null;
    }

    @Override
    public V remove(final Object key) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }

        LocalKeyValuePair pair = null;

        // Only the first matching pair is taken, which matches put keeping keys unique.
        if (comparator == null) {
            for (final LocalKeyValuePair p : list) {
                if (p.getKey().equals(key)) {
                    pair = p;
                    break;
                }
            }
        } else {
            for (final LocalKeyValuePair p : list) {
                if (comparator.equals(p.getKey(), (K) key)) {
                    pair = p;
                    break;
                }
            }
        }

        if (pair == null) {
            return null;
        } else {
            // The pair found by the scan is removed as an object, and its value is returned once
            // it has left the list.
            final boolean remove = list.remove(pair);
            if (remove) {
                return pair.getValue();
            } else {
                throw new RuntimeException("SHOULD NEVER HAPPEN!");
            }
        }
    }

    /**
     * Returns a zero-length copy of the varargs array, keeping its runtime component type; the
     * constructors pass two nulls only to get such an array.
     */
    @SuppressWarnings("unchecked")
    @SafeVarargs
    public final K[] emptyArray(final K... array) {
        return Arrays.copyOf(array, 0);
    }

    @Override
    public final SyncObj getSynchronizingObject() {
        return syncLock;
    }

    /**
     * Sets the equality comparator.
     *
     * @param comparator
     *            the new equality comparator
     */
    public void setEqualityComparator(@Nullable final EqualityComparator<K> comparator) {
        // Null becomes ObjectEqualityComparator2.INSTANCE, so after this call the comparator
        // branch always runs.
        this.comparator = comparator == null ? ObjectEqualityComparator2.INSTANCE : comparator;
    }

    @Override
    public int size() {
        return list.size();
    }

    @NonNull
    @Override
    public Collection<V> values() {
        // Anonymous ArrayList filled in its instance initializer from the current pairs, then
        // wrapped read-only; it is a snapshot, not a live view.
        return Collections.unmodifiableList(new ArrayList<V>() {
            {
                for (final LocalKeyValuePair pair : list) {
                    add(pair.getValue());
                }
            }
        });
    }

    @Override
    public void clear() {
        list.clear();
    }

    /**
     * Keys.
     *
     * @return the collection
     */
    public Collection<K> keys() {
        // Copies the KeySet snapshot into a read-only list, in list order.
        return Collections.unmodifiableList(new ArrayList<>(keySet()));
    }
}
