package de.quadato.common.threading.weak.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableCallback;

/**
 * @param <T> Type of reference.
 * @see View.OnLongClickListener
 */
public abstract class WeakOnLongClickListener<T> extends DisposableCallback<T> implements View.OnLongClickListener {

    /**
     * Initialize the instance with the given {@link T}.
     *
     * @param reference The reference.
     */
    public WeakOnLongClickListener(T reference) {
        super(reference);
    }

    /**
     * A callback instance always must override this method.
     *
     * @param view      The view.
     * @param reference The reference.
     * @return true if the callback consumed the long click, false otherwise
     * @see android.view.View.OnLongClickListener#onLongClick(View)
     */
    public abstract boolean onLongClick(@NonNull View view, @Nullable T reference);

    /**
     * Forwards the long click together with the current reference.
     *
     * @see #onLongClick(View, Object)
     */
    @Override
    public final boolean onLongClick(@NonNull View view) {
        // Final; the overload is called even with a null reference and its result is returned as
        // is, so it still has to say whether the long click is consumed.
        return this.onLongClick(view, getReference());
    }
}
