/*
 * Turns change notifications of an ObservableIterable into callback calls: each notify method
 * packs its positions into a Range with a type code, and the shared Notifier switches on that code
 * to call the matching callback method. CallbackRegistry does the adding, removing and iterating
 * of the callbacks.
 */
package de.quadato.common.collections.databinding;

import androidx.databinding.CallbackRegistry;

/**
 * Keeps the callbacks of an {@link ObservableIterable} and tells them of changes, as
 * ListChangeRegistry does for an ObservableList.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class IterableChangeRegistry extends CallbackRegistry<ObservableIterable.OnIterableChangedCallback, ObservableIterable, IterableChangeRegistry.Range> {
	// Type codes passed through notifyCallbacks; only Notifier reads them, so their values must
	// stay distinct.
	private static final int Changed = 0;
	private static final int RangeChanged = 1;
	private static final int Inserted = 2;
	private static final int Moved = 3;
	private static final int Removed = 4;

	private static final NotifierCallback<ObservableIterable.OnIterableChangedCallback, ObservableIterable, Range> Notifier =
			new NotifierCallback<ObservableIterable.OnIterableChangedCallback, ObservableIterable, Range>() {
				@Override
				public void onNotifyCallback(ObservableIterable.OnIterableChangedCallback callback, ObservableIterable sender, int type, Range range) {
					switch (type) {
						case RangeChanged:
							callback.onItemRangeChanged(sender, range.start, range.count);
							break;
						case Inserted:
							callback.onItemRangeInserted(sender, range.start, range.count);
							break;
						case Moved:
							callback.onItemRangeMoved(sender, range.start, range.to, range.count);
							break;
						case Removed:
							callback.onItemRangeRemoved(sender, range.start, range.count);
							break;
						// Changed ends up here with a null range; any other unknown code also
						// falls back to a whole-list change.
						default:
							callback.onChanged(sender);
							break;
					}
				}
			};

	public IterableChangeRegistry() {
		super(Notifier);
	}

	public void notifyChanged(ObservableIterable sender) {
		notifyCallbacks(sender, Changed, null);
	}

	public void notifyChanged(ObservableIterable sender, int start, int count) {
		// Ranges other than moves set to to 0, since only onItemRangeMoved reads it.
		notifyCallbacks(sender, RangeChanged, new Range(start, 0, count));
	}

	public void notifyInserted(ObservableIterable sender, int start, int count) {
		notifyCallbacks(sender, Inserted, new Range(start, 0, count));
	}

	public void notifyMoved(ObservableIterable sender, int from, int to, int count) {
		notifyCallbacks(sender, Moved, new Range(from, to, count));
	}

	public void notifyRemoved(ObservableIterable sender, int start, int count) {
		notifyCallbacks(sender, Removed, new Range(start, 0, count));
	}

	// Holds the positions of one change; for moves start is the source index, e.g. notifyMoved(s,
	// 2, 5, 1) gives start 2, to 5, count 1.
	static final class Range {
		final int start, to, count;

		Range(int start, int to, int count) {
			this.start = start;
			this.to = to;
			this.count = count;
		}
	}
}
