package de.quadato.common.types;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Base of listeners and callbacks that reach their owner only through a weak reference, so a
 * registered callback does not keep a fragment or view alive. After dispose() the owner is gone.
 *
 * @param <T> Type of the owner
 */
public abstract class DisposableCallback<T> extends DisposableClass {
	private WeakReference<T> ref;

	public DisposableCallback(@Nullable T reference) {
		if (reference != null) {
			this.ref = new WeakReference<>(reference);
		}
	}

	/**
	 * The owner as a strong reference, or null once it was collected or this callback disposed.
	 */
	@Nullable
	public final T getReference() {
		return this.ref == null ? null : this.ref.get();
	}

	@Override
	public void dispose() {
		if (this.ref != null) {
			this.ref.clear();
			this.ref = null;
		}
		super.dispose();
	}
}
