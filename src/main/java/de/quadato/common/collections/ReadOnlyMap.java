package de.quadato.common.collections;

import androidx.annotation.Nullable;

/**
 * A minimal lookup view; get returns null when no value is found.
 */
public interface ReadOnlyMap<TKey, TValue> {
    @Nullable TValue get(TKey key);
    int size();
}
