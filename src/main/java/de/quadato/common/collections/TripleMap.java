package de.quadato.common.collections;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of a {@link Map} with keys, having a mapped
 * value component and a triple component, so-called "tag".
 */
public interface TripleMap<K, V, T> extends Map<K, V> {
    @Nullable
    V put(K key, @Nullable V value);

    /**
     * Overwrites both value and tag of an existing key and returns the previous value.
     */
    @Nullable
    V put(K key, @Nullable V value, @Nullable T tag);

    @Override
    @Nullable
    V get(Object key);

    @Nullable
    V getAt(int index);

    @Nullable
    Entry<K,V,T> getEntry(K key);

    @Nullable
    K getKeyAt(int index);

    Collection<K> getKeys();

    @Nullable
    T getTag(K key);

    @Nullable
    T getTagAt(int index);

    /**
     * Returns -1 when the key is absent.
     */
    int indexOfKey(K key);

    @NonNull
    Set<T> names();

    /**
     * When the key is absent, an entry with a null value is created. Returns the previous tag.
     */
    @Nullable
    T putTag(K key, @Nullable T tag);

    @Nullable
    V remove(Object key);

    @NonNull
    Set<Entry<K, V, T>> tripleEntrySet();

    @NonNull
    Collection<V> values();


    /**
     * A 3-args access interface for typical map entry sets.
     * @param <K> key part
     * @param <V> value part
     * @param <T> additional triple part
     */
    interface Entry<K, V, T> extends Map.Entry<K, V> {
        @Nullable
        T getTag();

        T setTag(@Nullable T tag);

    }

}
