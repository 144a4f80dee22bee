/*
 * Serializable, iterable collection of query parameters addressed by name, with add, lookup,
 * removal, clearing and size operations.
 */
package de.quadato.common.types.web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Set;

public interface QueryParameters extends Iterable<QueryParameter>, Serializable {
    /**
     * May return null when no earlier value was replaced.
     */
    @Nullable
    String add(String name, String value);

    /**
     * Removes all entries.
     */
    void clear();

    boolean contains(String name);

    @Nullable
    String get(String name);

    /**
     * Returned as a set, so a name occurring several times appears only once.
     */
    @NonNull
    Set<String> getNames();

    boolean isEmpty();

    @Nullable
    String remove(String name);

    int size();
}
