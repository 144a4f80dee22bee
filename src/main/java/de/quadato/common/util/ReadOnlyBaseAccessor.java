package de.quadato.common.util;

import androidx.annotation.NonNull;

/**
 * getItems must never return null. T does not appear in its signature.
 */
interface ReadOnlyBaseAccessor<T> {
    @NonNull
    Iterable<?> getItems();
}
