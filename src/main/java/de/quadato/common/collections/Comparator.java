/*
 * Wraps a required java.util.Comparator for ordering and answers equality through an optional
 * EqualityComparator, falling back to compare(...) == 0 when none is given; the three factory
 * methods all build the same object.
 */
package de.quadato.common.collections;

import androidx.annotation.Nullable;

import de.quadato.common.types.EqualityComparator;

/**
 * A java.util.Comparator that also tells equality, by its own {@link EqualityComparator} or, without
 * one, by comparing to 0.
 */
public class Comparator<T> implements java.util.Comparator<T>, EqualityComparator<T> {
	public final java.util.Comparator<T> comparator;
	@Nullable
	public final EqualityComparator<T> equalityComparator;

	public Comparator(java.util.Comparator<T> comparator, @Nullable EqualityComparator<T> equalityComparator) {
		// Rejecting null here means compare never has to check, since it always delegates to this
		// comparator.
		if (comparator == null) throw new IllegalArgumentException("comparator is null");
		this.comparator = comparator;
		this.equalityComparator = equalityComparator;
	}

	public static <T> Comparator<T> Of(java.util.Comparator<T> comparator) {
		return new Comparator<>(comparator, null);
	}

	public static <T> Comparator<T> Create(java.util.Comparator<T> comparator, @Nullable EqualityComparator<T> equalityComparator) {
		return new Comparator<>(comparator, equalityComparator);
	}

	public static <T> Comparator<T> CreateFor(java.util.Comparator<T> comparator, @Nullable EqualityComparator<T> equalityComparator) {
		return new Comparator<>(comparator, equalityComparator);
	}

	@Override
	public int compare(T o1, T o2) {
		return comparator.compare(o1, o2);
	}

	@Override
	public boolean equals(T obj1, T obj2) {
		// Without an equality comparator, items are equal exactly when the ordering ranks them
		// alike, e.g. a case-insensitive order makes "A" and "a" equal.
		return equalityComparator != null ? equalityComparator.equals(obj1, obj2) : compare(obj1, obj2) == 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean deepEquals(Object obj1, Object obj2) {
		// The cast to the erased T checks nothing at runtime, so a mismatched type shows up only
		// inside the wrapped comparator.
		return equalityComparator != null ? equalityComparator.deepEquals(obj1, obj2) : equals((T) obj1, (T) obj2);
	}
}
