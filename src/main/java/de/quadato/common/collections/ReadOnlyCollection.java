package de.quadato.common.collections;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * A read-only view with lookup and copy methods only; it offers no mutators.
 */
public interface ReadOnlyCollection<T> extends Iterable<T> {
	
	/**
	 * A shortcut method for creating {@code ReadOnlyCollection} wrapper for {@link Iterable} object.
	 * @param value Iterable object
	 * @param <T> Type of items
	 * @return New instance of {@code ReadOnlyCollection} that wraps {@code Iterable}
	 * @throws IllegalArgumentException if {@code value == null}
	 */
	@NonNull
	static <T> ReadOnlyCollection<T> fromIterable(Iterable<T> value) {
		if (value == null) throw new IllegalArgumentException("value is null");

		// The items are copied when the wrapper is created, so later changes to the Iterable are
		// not seen.
		return new ReadOnlyCollectionBase<T>(value) { };
	}
	
	/**
	 * A shortcut method for creating {@code ReadOnlyCollection} wrapper for an array.
	 * @param value Array of items
	 * @param <T> Type of items
	 * @return New instance of {@code ReadOnlyCollection} that wraps the array
	 * @throws IllegalArgumentException if {@code value == null}
	 */
	@NonNull
	static <T> ReadOnlyCollection<T> fromArray(T[] value) {
		if (value == null) throw new IllegalArgumentException("value is null");

		// The array goes through the same copying constructor, so later writes to the array are
		// not seen.
		return new ReadOnlyCollectionBase<T>(Arrays.asList(value)) { };
	}


	T get(int index);

	<U extends T> int indexOf(U value);

	boolean contains(T item);

	boolean isEmpty();

	int size();

	@NonNull
	Object[] toArray();

	@NonNull
	T[] toArray(T[] array);
}
