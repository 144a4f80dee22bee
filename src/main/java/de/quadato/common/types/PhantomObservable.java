package de.quadato.common.types;

import androidx.annotation.Nullable;
import androidx.databinding.ObservableField;

import java.util.Objects;

/**
 * An {@link ObservableField} that can hold an additional phantom value in memory.
 * While a phantom value is set, {@link #get()} returns it instead of the stored value.
 */
public class PhantomObservable<T> extends ObservableField<T> {

	/**
	 * Transient, so it is excluded from serialization. Assigning this field directly sends no
	 * change notification.
	 */
	public transient T phantomValue;

	public PhantomObservable(T value, T phantomValue) {
		super(value);
		this.phantomValue = phantomValue;
	}

	public PhantomObservable(T value) {
		super(value);
	}

	public PhantomObservable() {
		super();
	}

	@Override
	public void set(T value) {
		super.set(value);
	}

	public final synchronized boolean hasPhantomValue() {
		return phantomValue != null;
	}

	@Nullable
	@Override
	public T get() {
		// a phantom value takes precedence over the stored value
		T phantom = phantomValue;
		if(phantom != null) {
			return phantom;
		}
		return super.get();
	}

	/**
	 * Promotes the phantom to the stored value and returns the previous stored value. With no
	 * phantom, the stored value becomes null.
	 */
	public final synchronized T keepPhantomValue() {
		T originalValue = super.get();

		T phantomValueBeforeClear = phantomValue;
		phantomValue = null;
		super.set(phantomValueBeforeClear);

		return originalValue;
	}

	/**
	 * Does nothing when no phantom is set.
	 */
	public final synchronized void keepPhantomValueIfAny() {
		T phantom = phantomValue;
		if(phantom != null) {
			phantomValue = null;
			super.set(phantom);
		}
	}

	public final void clearPhantomValue() {
		if(phantomValue != null) {
			T oldValue = get();
			phantomValue = null;
			// Notifies only when the visible value actually changes; for example, a phantom equal
			// to the stored value triggers nothing.
			if(!Objects.equals(oldValue, get())) {
				notifyChange();
			}
		}
	}
}
