package de.quadato.common.collections.databinding;

import java.util.Collection;

/**
 * A collection whose changes can be observed through callbacks.
 */
public interface ObservableCollection<T> extends Collection<T>, ObservableIterable<T> { }
