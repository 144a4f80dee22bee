package de.quadato.common.collections.databinding.itembindings;

import androidx.databinding.ObservableList;

/**
 * An observable list that data binding shows; every change through it throws, the list behind it
 * changes on its own.
 */
public interface ReadOnlyObservableList<T> extends ObservableList<T> {
	/**
	 * Adds nothing; read-only lists throw here like on every other change.
	 */
	boolean addAll();
}
