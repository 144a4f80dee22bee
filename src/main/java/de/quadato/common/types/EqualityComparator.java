package de.quadato.common.types;

/**
 * Compares two values for equality by a rule of its own, e.g. a sensor by its id alone.
 *
 * @param <T> Type of the compared values
 */
public interface EqualityComparator<T> {
	/**
	 * @return true if both values count as equal under this comparator's rule
	 */
	boolean equals(T obj1, T obj2);

	/**
	 * @return true if both values are equal in all their content, beyond the rule of
	 * {@link #equals(Object, Object)}
	 */
	boolean deepEquals(Object obj1, Object obj2);
}
