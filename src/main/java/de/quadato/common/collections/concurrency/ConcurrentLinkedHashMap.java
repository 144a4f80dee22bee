/*
 * Presents a LinkedHashMap whose entries actually live in a private inner LinkedHashMap, with
 * every access guarded by a read-write lock. Reads take the read lock, and writes and compound
 * operations such as compute and merge take the write lock, so each call sees a consistent state.
 * Views such as keySet, values and entrySet are unmodifiable copies, so changes made after the
 * call never reach them. The locks are public and reentrant: a thread holding the write lock may
 * call read methods, but a thread holding only the read lock must not call a write method, because
 * it would wait on itself.
 */
package de.quadato.common.collections.concurrency;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

public class ConcurrentLinkedHashMap<K, V> extends LinkedHashMap<K, V> implements LockableMap<K, V> {

    private static final long serialVersionUID = 64543546450865L;
    /**
     * Holds all entries; this class never writes the inherited LinkedHashMap storage, which its
     * constructors leave empty.
     */
    private final ConcurrentLinkedHashMap.CustomLinkedHashMap<K, V> map;
    public final SyncObject syncLock = new SyncObject();
    /**
     * Public so that subclasses can hold the same lock across their own compound updates.
     */
    public final Lock readLock;
    public final Lock writeLock;

    public ConcurrentLinkedHashMap() {
        super();
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        this.readLock = lock.readLock();
        this.writeLock = lock.writeLock();
        this.map = new CustomLinkedHashMap<>();
    }

    public ConcurrentLinkedHashMap(Map<K, V> map) {
        super();
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        this.readLock = lock.readLock();
        this.writeLock = lock.writeLock();
        this.map = new CustomLinkedHashMap<>();
        if (map != null) {
            this.map.putAll(map);
        }
    }

    /**
     * Entries are put in the set's iteration order, so a HashSet argument, as clone passes, may
     * yield a different insertion order.
     */
    public ConcurrentLinkedHashMap(Set<Map.Entry<K, V>> entrySet) {
        super();
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        this.readLock = lock.readLock();
        this.writeLock = lock.writeLock();
        this.map = new CustomLinkedHashMap<>();
        for (Map.Entry<K, V> entry : entrySet) {
            this.map.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void clear() {
        this.writeLock.lock();
        try {
            this.map.clear();
        } finally {
            this.writeLock.unlock();
        }
    }

    @NonNull
    @Override
    public Object clone() {

        this.readLock.lock();
        try {
            // entrySet returns a HashSet copy, so the clone's insertion order follows that set and
            // not this map's.
            return new ConcurrentLinkedHashMap<K, V>(this.entrySet());
        } finally {
            this.readLock.unlock();
        }
    }

    @Override
    public boolean containsKey(Object k) {

        this.readLock.lock();
        try {
            Set<K> keys = this.keySet();
            for (K key : keys) {
                // A linear scan that calls each stored key's equals on k.
                if (key.equals(k)) {
                    return true;
                }
            }
            return false;
        } finally {
            this.readLock.unlock();
        }
    }

    @Override
    public boolean containsValue(Object v) {
        this.readLock.lock();
        try {
            Collection<V> entries = this.values();
            for (V value : entries) {
                if (Objects.equals(value, v)) {
                    return true;
                }
            }
            return false;
        } finally {
            this.readLock.unlock();
        }
    }

    public Enumeration<V> elements() {
        this.readLock.lock();
        try {
            // A snapshot of the values in insertion order.
            return Collections.enumeration(new ArrayList<V>(this.map.values()));
        } finally {
            this.readLock.unlock();
        }
    }

    @NonNull
    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        this.readLock.lock();
        try {
            // A HashSet copy loses insertion order; keys() or getKeyAt keep it.
            return Collections.unmodifiableSet(new HashSet<Map.Entry<K, V>>(this.map.entrySet()));
        } finally {
            this.readLock.unlock();
        }
    }

    @Override
    public V get(Object k) {
        this.readLock.lock();
        try {
            // A linear scan over a copy; it returns null both for a missing key and for a key
            // mapped to null.
            Set<Map.Entry<K, V>> entries = this.entrySet();
            for (Map.Entry<K, V> entry : entries) {
                if (Objects.equals(entry.getKey(), k)) {
                    return entry.getValue();
                }
            }
            return null;
        } finally {
            this.readLock.unlock();
        }
    }

    public K getKeyAt(int index) {
        this.readLock.lock();
        try {
            // Keys come back in insertion order: after putting a, b, c, getKeyAt(1) returns b, and
            // an index outside 0 to size minus 1 throws ArrayIndexOutOfBoundsException.
            return (K) this.map.keySet().toArray()[index];
        } finally {
            this.readLock.unlock();
        }
    }

    @NonNull
    public Set<K> getKeysByValue(V value) {
        this.readLock.lock();
        try {
            List<K> keySet = new ArrayList<>();
            Set<Map.Entry<K, V>> entries = new HashSet<>(this.map.entrySet());
            if (value == null) {
                for (Map.Entry<K, V> entry : entries) {
                    if (entry.getValue() == null) {
                        keySet.add(entry.getKey());
                    }
                }
            } else {
                for (Map.Entry<K, V> entry : entries) {
                    if (value.equals(entry.getValue())) {
                        keySet.add(entry.getKey());
                    }
                }
            }
            return Collections.unmodifiableSet(new HashSet<>(keySet));
        } finally {
            this.readLock.unlock();
        }
    }

    public V getValueAt(int index) {
        this.readLock.lock();
        try {
            return (V) this.map.values().toArray()[index];
        } finally {
            this.readLock.unlock();
        }
    }

    @Override
    public boolean isEmpty() {
        this.readLock.lock();
        try {
            return this.map.isEmpty();
        } finally {
            this.readLock.unlock();
        }
    }

    @NonNull
    @Override
    public Set<K> keySet() {
        this.readLock.lock();
        try {
            return Collections.unmodifiableSet(new HashSet<>(this.map.keySet()));
        } finally {
            this.readLock.unlock();
        }
    }

    public Enumeration<K> keys() {
        this.readLock.lock();
        try {
            return Collections.enumeration(new ArrayList<>(this.map.keySet()));
        } finally {
            this.readLock.unlock();
        }
    }

    @Override
    public V put(@NonNull K k, @Nullable V v) {
        this.writeLock.lock();
        try {
            // Returns the previous value, or null when there was none.
            return this.map.put(k, v);
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public void putAll(@NonNull Map<? extends K, ? extends V> m) {
        this.writeLock.lock();
        try {
            this.map.putAll(m);
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public V remove(Object k) {
        this.writeLock.lock();
        try {
            Set<Map.Entry<K, V>> entries = this.entrySet();
            for (Map.Entry<K, V> entry : entries) {
                // A stored null key is removed only when k is also null; otherwise the scan moves
                // on.
                if (entry.getKey() == null) {
                    if (k == null) {
                        return this.map.remove(null);
                    }
                } else {
                    if (entry.getKey().equals(k)) {
                        return this.map.remove(entry.getKey());
                    }
                }
            }
            return null;
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        this.writeLock.lock();
        try {
            // LinkedHashMap's default decision always returns false, so no entry is evicted.
            return CustomLinkedHashMap.shouldRemoveEldest(this.map, eldest);
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public int size() {
        this.readLock.lock();
        try {
            return this.map.size();
        } finally {
            this.readLock.unlock();
        }
    }

    @NonNull
    @Override
    public Collection<V> values() {
        this.readLock.lock();
        try {
            return Collections.unmodifiableCollection(new ArrayList<V>(this.map.values()));
        } finally {
            this.readLock.unlock();
        }
    }

    // The methods below replace LinkedHashMap's own, which would read and write its storage
    // instead of map. They work as Map's defaults do, through this class's get, put and remove.

    @Override
    public V getOrDefault(Object k, V defaultValue) {
        // No read lock here: ClassMap's get may put, which takes the write lock.
        V value = this.get(k);
        // containsKey tells a key mapped to null, which gets null back, from a missing key, which
        // gets the default.
        return value != null || this.containsKey(k) ? value : defaultValue;
    }

    @Override
    public void forEach(@NonNull BiConsumer<? super K, ? super V> action) {
        // Runs over a copy in insertion order, so the action may change this map.
        Map<K, V> copy;
        this.readLock.lock();
        try {
            copy = new LinkedHashMap<>(this.map);
        } finally {
            this.readLock.unlock();
        }
        // The action runs without holding any lock, and changes it makes are not seen in this
        // loop.
        copy.forEach(action);
    }

    @Override
    public void replaceAll(@NonNull BiFunction<? super K, ? super V, ? extends V> function) {
        this.writeLock.lock();
        try {
            // Iterates over a snapshot of the keys, so the puts in the loop cannot disturb it;
            // this.put lets subclasses see each write.
            for (K key : new ArrayList<>(this.map.keySet())) {
                this.put(key, function.apply(key, this.get(key)));
            }
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public V putIfAbsent(K k, V v) {
        this.writeLock.lock();
        try {
            V value = this.get(k);
            // A key mapped to null counts as absent, so its value is replaced and null is
            // returned.
            return value == null ? this.put(k, v) : value;
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public boolean remove(Object k, Object v) {
        this.writeLock.lock();
        try {
            if (!this.containsKey(k) || !Objects.equals(this.get(k), v)) {
                return false;
            }
            this.remove(k);
            return true;
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public boolean replace(K k, V oldValue, V newValue) {
        this.writeLock.lock();
        try {
            if (!this.containsKey(k) || !Objects.equals(this.get(k), oldValue)) {
                return false;
            }
            this.put(k, newValue);
            return true;
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public V replace(K k, V v) {
        this.writeLock.lock();
        try {
            return this.containsKey(k) ? this.put(k, v) : null;
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public V computeIfAbsent(K k, @NonNull Function<? super K, ? extends V> mappingFunction) {
        this.writeLock.lock();
        try {
            V value = this.get(k);
            // Example: a missing key with a function that returns 5 stores 5 and returns it, while
            // a function returning null stores nothing and returns null.
            if (value == null && (value = mappingFunction.apply(k)) != null) {
                this.put(k, value);
            }
            return value;
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public V computeIfPresent(K k, @NonNull BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
        this.writeLock.lock();
        try {
            V oldValue = this.get(k);
            // A key mapped to null counts as absent, so the function is not called and null is
            // returned.
            return oldValue == null ? null : this.store(k, oldValue, remappingFunction.apply(k, oldValue));
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public V compute(K k, @NonNull BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
        this.writeLock.lock();
        try {
            V oldValue = this.get(k);
            return this.store(k, oldValue, remappingFunction.apply(k, oldValue));
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public V merge(K k, @NonNull V v, @NonNull BiFunction<? super V, ? super V, ? extends V> remappingFunction) {
        this.writeLock.lock();
        try {
            V oldValue = this.get(k);
            // With no current value, v is stored as given; otherwise the function combines the old
            // value and v.
            return this.store(k, oldValue, oldValue == null ? v : remappingFunction.apply(oldValue, v));
        } finally {
            this.writeLock.unlock();
        }
    }

    /**
     * Puts the new value, or removes the key when it is null, and returns the new value. Called
     * with the write lock held.
     */
    private V store(K k, V oldValue, V newValue) {
        // Example: store(k, 3, null) removes k and returns null, while store(k, null, 7) puts 7.
        if (newValue != null) {
            this.put(k, newValue);
        } else if (oldValue != null || this.containsKey(k)) {
            this.remove(k);
        }
        return newValue;
    }

    @Override
    public final SyncObj getSynchronizingObject() {
        return this.syncLock;
    }

    public static final class CustomLinkedHashMap<K1, V1> extends LinkedHashMap<K1, V1> {

        public CustomLinkedHashMap() {
            super();
        }

        // Exposes LinkedHashMap's default eviction decision for the backing map.
        public static boolean shouldRemoveEldest(CustomLinkedHashMap map,
                                                 Map.Entry eldest) {
            // Raw types let the outer map pass its entry without a cast.
            return map.removeEldest(eldest);
        }

        /**
         * Exposes LinkedHashMap's protected removeEldestEntry so the outer class can reach it from
         * outside the subclass.
         */
        public final boolean removeEldest(Map.Entry<K1, V1> eldest) {
            return super.removeEldestEntry(eldest);
        }
    }

}
