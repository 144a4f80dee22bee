package de.quadato.common.threading.weak.view;

import android.view.View;

import androidx.annotation.NonNull;

import de.quadato.common.types.DisposableCallback;

/**
 * @param <T> Type of reference.
 * @see View.OnFocusChangeListener
 */
public abstract class WeakOnFocusChangedListener<T> extends DisposableCallback<T> implements View.OnFocusChangeListener {

    /**
     * Initialize the instance with the given {@link T}.
     *
     * @param reference The reference.
     */
    public WeakOnFocusChangedListener(T reference) {
        super(reference);
    }

    /**
     * Called when the focus state of a view has changed, only while the reference is still available.
     * A callback instance always must override this method.
     *
     * @param v         The view whose state has changed.
     * @param reference The reference.
     * @param newFocus  The new focus state of v.
     */
    public abstract void onFocusChange(@NonNull View v, @NonNull T reference, boolean newFocus);

    /**
     * Final so focus changes reach the three-argument overload only with a live reference; changes
     * after it is gone are dropped, not queued.
     */
    @Override
    public final void onFocusChange(View v, boolean newFocus) {
        // Read once so the check and the call use the same object.
        T reference = getReference();
        if (reference != null) {
            onFocusChange(v, reference, newFocus);
        }
    }
}
