package de.quadato.common.collections.databinding;

import de.quadato.common.collections.ReadOnlyCollection;

/**
 * A read-only collection whose changes can be observed.
 */
public interface ReadOnlyObservableCollection<T> extends ReadOnlyCollection<T>, ObservableIterable<T> {
}
