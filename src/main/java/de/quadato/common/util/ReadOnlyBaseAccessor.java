package de.quadato.common.util;

import androidx.annotation.NonNull;

/**
 * getItems must never return null.
 */
interface ReadOnlyBaseAccessor<T> {
    @NonNull
    Iterable<T> getItems();
}
