package de.quadato.common.collections.databinding;

import java.util.Objects;

/**
 * An observable list that is replaced as a whole by {@code update(List)} and tells its observers
 * only the differences, as worked out by the {@code Callback}.
 */
public class DiffObservableList<T> extends me.tatarka.bindingcollectionadapter2.collections.DiffObservableList<T> {
	public DiffObservableList(Callback<T> callback, boolean detectMoves) {
		super(callback, detectMoves);
	}

	/**
	 * A list whose items are the same, and have the same contents, when they are equal.
	 */
	public DiffObservableList(boolean detectMoves) {
		super(new EqualsCallback<T>(), detectMoves);
	}

	private static final class EqualsCallback<T> implements Callback<T> {
		@Override
		public boolean areItemsTheSame(T oldItem, T newItem) {
			return Objects.equals(oldItem, newItem);
		}

		@Override
		public boolean areContentsTheSame(T oldItem, T newItem) {
			return Objects.equals(oldItem, newItem);
		}
	}
}
