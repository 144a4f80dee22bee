package de.quadato.common.threading.weak;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.util.CollectionsUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A {@link java.util.Map} that holds its keys through weak references.
 * It is backed by a list of {@link WeakReferenceKeyMap.MapEntry} objects.
 * Entries whose Key has been freed are removed from the collection
 * the next time the entries are traversed.
 * E.g. {@link #size()} is not updated in the moment the referenced Key
 * is freed, but only at the next call.
 *
 * @param <K> Type for Key
 * @param <V> Type for Value
 */
public class WeakReferenceKeyMap<K, V> implements Map<K, V> {

    /**
     * A Map {@link Map.Entry} with a weakly referenced Key.
     * Once the Key has been freed, {@link #getKey()} returns {@code null}
     * and the enclosing map drops the entry at its next traversal.
     */
    public static class MapEntry<K, V> implements Map.Entry<K, V> {

        //region Implementation of Map.Entry<K,V>

        @Override
        public K getKey() {
            // Returns null once the key has been collected or the entry was cleared; the map
            // treats such an entry as dead.
            return this.keyRef.get();
        }

        @Override
        public V getValue() {
            return this.value;
        }

        @Override
        public V setValue(V value) {

            V oldval = this.value;
            this.value = value;

            return oldval;
        }

        /**
         * Compares the specified object with this entry for equality.
         * Returns true if the given object is also a map entry and the two
         * entries' keys and values are equal.
         */
        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o)
                return true;
            if (!(o instanceof Map.Entry))
                return false;

            Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
            // Both equals and hashCode read the current key, so their results change when the key
            // is collected. An entry already placed in a HashSet may then no longer be found
            // there.
            return (getKey() == null ? e.getKey() == null : getKey().equals(e.getKey()))
                    && (getValue() == null ? e.getValue() == null : getValue().equals(e.getValue()));
        }

        @Override
        public int hashCode() {
            int keyHash = (this.getKey() == null ? 0 : this.getKey().hashCode());
            int valueHash = (this.getValue() == null ? 0 : this.getValue().hashCode());
            // Key hash XOR value hash, as Map.Entry specifies, with 0 standing for a null key or
            // value.
            return keyHash ^ valueHash;
        }
        //endregion

        @SuppressWarnings("WeakerAccess")
        public MapEntry(K key, V value) {
            this.keyRef = new WeakReference<>(key);
            this.value = value;
        }

        public static void clearEntry(MapEntry e) {
            e.clearKeyRef();
        }

        public final WeakReference<K> keyRef;
        public V value;

        public final void clearKeyRef() {
            this.keyRef.clear();
        }

        @SuppressWarnings("deprecation")
        @Override
        public void finalize() throws Throwable {
            clearKeyRef();
            super.finalize();
        }
    }

    public final ArrayList<MapEntry<K, V>> entries = new ArrayList<>();

    /**
     * Counts entries with live keys and removes dead ones along the way. liveEntries and findEntry
     * prune in the same manner.
     */
    public final int countLive() {
        int count = 0;

        Iterator<MapEntry<K, V>> iterator = entries.iterator();

        while (iterator.hasNext()) {
            MapEntry<K, V> entry = iterator.next();
            if (entry == null || entry.getKey() == null) {
                if (entry != null) {
                    MapEntry.clearEntry(entry);
                }
                iterator.remove();
                continue;
            }
            count++;
        }

        return count;
    }

    public final Collection<MapEntry<K, V>> liveEntries() {
        List<MapEntry<K, V>> livings = new ArrayList<>();

        Iterator<MapEntry<K, V>> iterator = entries.iterator();

        while (iterator.hasNext()) {
            MapEntry<K, V> entry = iterator.next();
            if (entry == null || entry.getKey() == null) {
                if (entry != null) {
                    MapEntry.clearEntry(entry);
                }
                iterator.remove();
                continue;
            }
            livings.add(entry);
        }

        return livings;
    }


    @Nullable
    public final MapEntry<K, V> findEntry(K key) {

        Iterator<MapEntry<K, V>> iterator = entries.iterator();

        while (iterator.hasNext()) {
            MapEntry<K, V> entry = iterator.next();
            if (entry == null || entry.getKey() == null) {
                if (entry != null) {
                    MapEntry.clearEntry(entry);
                }
                iterator.remove();
                continue;
            }

            // Returns the first match, so entries after it are not pruned on this pass.
            if (Objects.equals(entry.getKey(), key)) {
                return entry;
            }
        }

        return null;
    }

    //region implementation of Map<K,V>

    @Override
    public V put(K key, V value) {
        // A null key is rejected because the map reads a null key as collected and would drop the
        // entry at the next traversal.
        if (key == null) throw new IllegalArgumentException("key is null");

        MapEntry<K, V> entry = findEntry(key);

        if (entry != null) {
            // Replacing keeps the stored key reference; only the value changes.
            return entry.setValue(value);
        } else {
            entry = new MapEntry<>(key, value);
            entries.add(entry);
            return null;
        }
    }

    @Nullable
    @Override
    public V get(@Nullable Object key) {
        if (key == null) return null;

        // Unchecked cast. A key of another type simply fails the equals() comparison.
        K k = (K) key;
        MapEntry<K, V> entry = findEntry(k);

        if (entry != null) {
            return entry.getValue();
        }

        return null;
    }

    @Nullable
    @Override
    public V remove(@Nullable Object k) {
        if (k == null) return null;

        K key = (K) k;
        MapEntry<K, V> entry = findEntry(key);

        if (entry != null) {
            this.entries.remove(entry);
            return entry.getValue();
        }
        return null;
    }

    @Override
    public int size() {
        int size = 0;

        if (this.entries.size() > 0) {
            size = this.countLive();
        }

        return size;
    }

    @Override
    public boolean containsKey(@Nullable Object key) {
        if (key == null) return false;
        K k = (K) key;
        return null != this.findEntry(k);
    }

    @Override
    public boolean containsValue(@Nullable Object value) {
        // Tests against the snapshot from values(), using equals().
        return this.values().contains(value);
    }

    @NonNull
    @Override
    public Set<Entry<K, V>> entrySet() {
        // A snapshot: later changes to the map are not reflected, and removing from the set does
        // not affect the map.
        return new HashSet<>(liveEntries());
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // Identity equality, matching the identity hashCode below.
        return o == this;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public boolean isEmpty() {
        return this.size() == 0;
    }

    @NonNull
    @Override
    public Set<K> keySet() {
        return new HashSet<>(CollectionsUtil.Select(this.liveEntries(), MapEntry::getKey));
    }

    @Override
    public void putAll(@NonNull Map<? extends K, ? extends V> m) {
        Set<? extends Entry<? extends K, ? extends V>> entries = m.entrySet();

        Iterator<? extends Entry<? extends K, ? extends V>> iterator = entries.iterator();

        while (iterator.hasNext()) {
            Entry<? extends K, ? extends V> entry = iterator.next();

            // A null key in m throws partway through, and the entries put before it remain.
            this.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void clear() {
        Iterator<MapEntry<K, V>> iterator = entries.iterator();

        while (iterator.hasNext()) {
            MapEntry<K, V> entry = iterator.next();
            if (entry != null) {
                // Key references are cleared too, so entries held from an earlier entrySet()
                // snapshot then report a null key.
                MapEntry.clearEntry(entry);
            }
            iterator.remove();
        }
    }

    @NonNull
    @Override
    public Collection<V> values() {
        // Values shared by several keys appear once per key in this list.
        return new ArrayList<>(CollectionsUtil.Select(this.liveEntries(), MapEntry::getValue));
    }

    //endregion

}
