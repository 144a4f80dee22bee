/*
 * Keeps, for each key, one mutable Value holder that pairs the mapped value with a tag, stored in
 * an OrderedHashMap so entries can also be reached by position. The standard Map methods unwrap
 * the holder's value part. The tag methods read or change the tag part in place, so updating one
 * part leaves the other as it was. The selectors set in the constructor turn holders into the
 * lists built by values(), getTags() and names(). Entry sets are fresh snapshots of
 * EntryImplementation copies, so changing an entry does not write back into the map.
 */
package de.quadato.common.collections;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.concurrency.OrderedHashMap;
import de.quadato.common.threading.ParametrizedCallable;
import de.quadato.common.threading.SelectorCallable;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.EmptyMarkerPr;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Implementation of a {@link Map} that stores a {@link Value} as content.
 * A {@link Value} is an object that has a value part and a tag part.
 * So in easier words: this map is extended by a tag part in each "pack".
 */
public class TripleArrayMap<K, V, T> implements TripleMap<K, V, T>, Serializable {
        /**
         * Backing store; a key's holder is mutated in place by put, putTag and getAndSetTag rather
         * than replaced, and only putAll puts a new holder over an existing one.
         */
        private final OrderedHashMap<K, Value<V, T>> map = new OrderedHashMap<>();
        /**
         * Pulls the tag part out of a holder; getTags() and names() use it.
         */
        @NonNull
        private final ParametrizedCallable<T, Value<V, T>> tagSelector;
        /**
         * Pulls the value part out of a holder; values() uses it.
         */
        @NonNull
        private final ParametrizedCallable<V, Value<V, T>> valueSelector;

        /**
         * Both default selectors read the holder's tag or value directly, with no conversion.
         */
        public TripleArrayMap() {
            this.tagSelector = new SelectorCallable<Value<V, T>, T>() {
                @Override
                public T select(Value<V, T> value) {
                    return (T) Value.getTag(value);
                }
            }.getCallable();
            this.valueSelector = new SelectorCallable<Value<V, T>, V>() {
                @Override
                public V select(Value<V, T> value) {
                    return (V) Value.getValue(value);
                }
            }.getCallable();
        }

    @Override
    public boolean containsValue(Object object) {
        // Linear scan that compares only the value part, never the tag; Objects.equals lets a null
        // argument match a holder whose value is null.
        for (Value<V, T> value : map.values()) {
            if (value != null && Objects.equals(Value.getValue(value), object)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        // HashSet snapshot, so the backing order is lost; entries hash on key, value and tag, so
        // distinct keys never collapse into one element.
        Set<Map.Entry<K, V>> entries = new HashSet<>();
        for (Map.Entry<K, Value<V, T>> entry : map.entrySet()) {
            entries.add(new EntryImplementation<K, V, T>(entry));
        }
        return entries;
    }

    @Nullable
    @Override
    public V get(Object key) {
        Value<V, T> value = map.get(key);
        // Null means either an absent key or a key whose value part is null; containsKey tells the
        // two apart.
        if (value == null) return null;
        return (V) Value.getValue(value);
    }

    @Nullable
    public V getAndSetTag(K key, T tag) {
        Value<V, T> value = map.get(key);
        // An absent key is inserted with a null value and the given tag, so containsKey(key) is
        // true afterwards even though null was returned.
        if (value == null) {
            map.put(key, new Value<>(null, tag, null));
            return null;
        }
        Value.setTag(value,tag);
        return (V) Value.getValue(value);
    }

    @Nullable
    @Override
    public V getAt(int index) {
        // Position-based counterpart of get(), reading the holder at that index of the backing
        // map.
        Value<V, T> value = map.getValueAt(index);
        if (value == null) return null;
        return (V) Value.getValue(value);
    }

    @Nullable
    @Override
    public Entry<K, V, T> getEntry(K key) {
        Value<V, T> value = map.get(key);
        // Returns a detached copy; calling setValue or setTag on it leaves the map unchanged.
        if (value != null) return new EntryImplementation<>(key, (V) Value.getValue(value), (T) Value.getTag(value));
        return null;
    }

    @Override
    public T getTag(K key) {
        Value<V, T> value = map.get(key);
        if (value == null) return null;
        return (T) Value.getTag(value);
    }

    @Override
    public T getTagAt(int index) {
        Value<V, T> value = map.getValueAt(index);
        if (value == null) return null;
        return (T) Value.getTag(value);
    }

    @Override
    public int indexOfKey(K key) {
        // Linear search through positions via getKeyAt, so the cost grows with size. Example: for
        // keys a, b, c, indexOfKey(c) checks 0, 1, 2 and returns 2, and an absent key gives -1.
        for (int i = 0; i < size(); i++) {
            if (Objects.equals(getKeyAt(i), key)) return i;
        }
        return -1;
    }

    @Override
    public V put(Object key, Object value, Object tag) {
        // An existing holder gets both parts overwritten, so passing a null tag clears an earlier
        // tag; the return is the old value part, never the old tag.
        Value<V, T> o = map.get(key);
        V result;
        if (o == null) {
            map.put((K) key, new Value<V, T>((V) value, (T) tag, null));
            result = null;
        } else {
            result = (V) Value.getValue(o);
            Value.setValue(o, (V) value);
            Value.setTag(o, (T) tag);
        }
        return result;
    }

    @Override
    public void putAll(@NonNull Map map) {
        // Every incoming value gets a new holder with a null tag, replacing any existing holder,
        // so tags on keys that were already present are dropped.
        for (Object key : map.keySet()) {
            this.map.put((K) key, new Value<V, T>((V) map.get(key), null, null));
        }
    }

    @Override
    public T putTag(Object key, Object tag) {
        Value<V, T> o = map.get(key);
        T result;
        // Absent key: a holder with a null value is inserted to carry the tag; the return is then
        // null, otherwise the previous tag.
        if (o == null) {
            map.put((K) key,new Value<V, T>(null, (T) tag,null));
            result = null;
        } else {
            result = (T) Value.getTag(o);
            Value.setTag(o, (T) tag);
        }
        return result;
    }

    @Nullable
    @Override
    public V remove(Object key) {
        // Removes the whole holder, tag included; only the old value part is returned.
        Value<V, T> t = map.remove(key);
        if (t==null) return null;
        return (V) Value.getValue(t);
    }

    @NonNull
    @Override
    public Set<Entry<K, V, T>> tripleEntrySet() {
        // Same snapshot as entrySet(), typed so callers can reach the tags.
        Set<Entry<K, V, T>> entries = new HashSet<>();
        for (Map.Entry<K, Value<V, T>> entry : map.entrySet()) {
            entries.add(new EntryImplementation<K, V, T>(entry));
        }
        return entries;
    }

    @NonNull
    @Override
    public Collection<V> values() {
        // Runs valueSelector over every holder, so with a custom selector the list need not hold
        // the stored values; a null result from the helper becomes a RuntimeException.
        List<V> list = CollectionsUtil.GetReadOnlyList(CollectionsUtil.Select(map.values(), valueSelector));
        if (list == null) {
            throw new RuntimeException("Error evaluating valueSelector");
        }
        return list;
    }

    @Nullable
    @Override
    public V put(@NonNull K key, @Nullable V value) {
        // For an existing key only the value part changes and the tag stays; a new key gets a
        // holder whose tag is null.
        Value<V, T> o = map.get(key);
        V result;
        if (o == null) {
            map.put(key, new Value<>(value, null));
            result = null;
        } else {
            result = (V) Value.getValue(o);
            Value.setValue(o, value);
        }
        return result;
    }

        /**
         * Creates a new TripleArrayMap instance
         * that works underneath (as map) in an {@link OrderedHashMap} instance.
         * @param tagGetter selector for the tag part, or null for the default one.
         * @param valueGetter selector for the value part, or null for the default one.
         */
        public TripleArrayMap(@Nullable ParametrizedCallable<T, Value<V, T>> tagGetter, @Nullable ParametrizedCallable<V, Value<V, T>> valueGetter) {
            this.tagSelector = MiscUtil.GetValueOrDefault(tagGetter, new SelectorCallable<Value<V, T>, T>() {
                @Override
                public T select(Value<V, T> value) {
                    return (T) Value.getTag(value);
                }
            }.getCallable());
            this.valueSelector = MiscUtil.GetValueOrDefault(valueGetter, new SelectorCallable<Value<V, T>, V>() {
                @Override
                public V select(Value<V, T> value) {
                    return (V) Value.getValue(value);
                }
            }.getCallable());
        }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        return this.map.containsKey(key);
    }

    @Override
    public K getKeyAt(int index) {
        return this.map.getKeyAt(index);
    }

    @NonNull
    @Override
    public Collection<K> getKeys() {
        // Read-only wrapping of the keys, unlike keySet(), which returns the backing map's
        // keySet() unwrapped.
        return CollectionsUtil.GetReadOnlyList(map.keySet());
    }

    @NonNull
    public ReadOnlyCollection<T> getTags() {
        // Tags come in backing order through tagSelector, with duplicates and nulls kept, unlike
        // names().
        return ReadOnlyCollection.fromIterable(CollectionsUtil.Select(map.values(), tagSelector));
    }

    @NonNull
    public List<Value<V, T>> getValues() {
        // Gives the holders themselves rather than their unwrapped values.
        return CollectionsUtil.GetReadOnlyList(map.values());
    }

    @Override
    public boolean isEmpty() {
        return this.map.isEmpty();
    }

    @NonNull
    @Override
    public Set<K> keySet() {
        return map.keySet();
    }

    @NonNull
    @Override
    public Set<T> names() {
        // Duplicate tags collapse and order is lost. Example: tags x, y, x give {x, y}.
        // requireNonNull throws NullPointerException if the selection helper returns null.
        List<T> tagSelect = CollectionsUtil.Select(map.values(), tagSelector);
        return new HashSet<>(Objects.requireNonNull(tagSelect));
    }

    @Override
    public int size() {
        return this.map.size();
    }

    /**
     * Triple-able entry.
     */
    public static class EntryImplementation<K, V, T> implements Entry<K, V, T>, Serializable {
        /**
         * The key is fixed; value and tag change only in this entry.
         */
        private final K key;
        private V value;
        private T tag;

        public EntryImplementation(@NonNull K key, @Nullable V value, @Nullable T tag) {
            this.key = key;
            this.value = value;
            this.tag = tag;
        }

        /**
         * ctor.
         * @param entry the source map entry
         */
        public EntryImplementation(java.util.Map.Entry<K, Value<V, T>> entry) {
            // Copies both parts out of the holder here, so later map changes are not seen by this
            // entry and entry changes are not seen by the map.
            this(entry.getKey(), (V) Value.getValue(entry.getValue()), (T) Value.getTag(entry.getValue()));
        }

        /**
         * Only another TripleMap.Entry with equal key, value and tag is equal; a plain Map.Entry
         * with the same key and value is not, and a ClassCastException during comparison counts as
         * unequal.
         */
        public boolean equals(@Nullable Object object) {
            if (object instanceof Entry) {
                try {
                    return equalEntries(this, (TripleMap.Entry)object);
                } catch (ClassCastException e) {
                    return false;
                }
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Hashes the same three parts that equals compares.
            return Objects.hash(this.getKey(), this.getValue(), this.getTag());
        }

        public static <K1, V1, T1> boolean equalEntries(TripleMap.Entry<K1, V1, T1> entryA, TripleMap.Entry<K1, V1, T1> entryB) {
            // Two nulls are equal and one null is not; otherwise key, value and tag are each
            // compared with Objects.equals.
            return entryA == null ? (entryB == null) : (entryB != null ? Objects.equals(entryA.getKey(), entryB.getKey()) && Objects.equals(entryA.getValue(), entryB.getValue()) && Objects.equals(entryA.getTag(), entryB.getTag()) : false);
        }

        @Override
        public K getKey() {
            return this.key;
        }

        @Nullable
        @Override
        public T getTag() {
            return this.tag;
        }

        @Nullable
        @Override
        public V getValue() {
            return this.value;
        }

        @NonNull
        public String toString() {
            // Example: key k, value 5, tag t gives "key: k -> 5 (Tag:t)".
            return "key: " + this.getKey() + " -> " + this.getValue() + " (Tag:" + this.getTag() + ")";
        }

        @Nullable
        @Override
        public V setValue(@Nullable V value) {
            // Returns the previous value, as Map.Entry requires.
            V result = this.value;
            this.value = value;
            return result;
        }

        @Nullable
        @Override
        public T setTag(@Nullable T tag) {
            // Returns the previous tag; like setValue, it changes only this copy.
            T result = this.tag;
            this.tag = tag;
            return result;
        }
    }

    /**
     * Triple backing (mapping) object.
     * @param <X> the value type part
     * @param <Y> the tag type part
     */
    public static final class Value<X, Y> implements Serializable {

        /**
         * Both parts stay mutable through the static setters, which lets the map update a key
         * without replacing its holder.
         */
        private X value;

        private Y tag;

        public Value(X value) {
            this.value = value;
            this.tag = null;
        }

        public Value(X value, Y tag) {
            this.value = value;
            this.tag = tag;
        }

        /**
         * The marker argument only picks this overload and is ignored; the tag stays null.
         */
        public Value(Object value, EmptyMarkerPr emptyMarker) {
            this((X)value);
        }

        /**
         * The marker argument is ignored; value and tag are stored as given.
         */
        public Value(Object value, Object tag, EmptyMarkerPr emptyMarker) {
            this((X)value, (Y)tag);
        }

        /**
         * The static accessors take a raw Value and return Object, so callers cast the result; a
         * null holder throws NullPointerException.
         */
        public static Object getTag(Value self) {
            return self.tag;
        }

        public static Object getValue(Value self) {
            return self.value;
        }

        public static void setTag(Value self, Object tag) {
            self.tag = tag;
        }

        public static void setValue(Value self, Object value) {
            self.value = value;
        }

        @NonNull
        @Override
        public String toString() {
            // Example: value 3 and no tag give "3, Tag=<null>".
            return (this.value == null ? "<null>" : this.value.toString()) + ", Tag=" + (this.tag != null ? this.tag.toString() : "<null>");
        }


    }




}
