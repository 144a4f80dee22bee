package de.quadato.common.threading.weak.view;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableCallback;

/**
 * @param <T> The type of the reference object.
 * @see View.OnTouchListener
 */
public abstract class WeakOnTouchListener<T> extends DisposableCallback<T> implements View.OnTouchListener {

    /**
     * Initialize the instance with the given {@link T}.
     *
     * @param reference The reference.
     */
    public WeakOnTouchListener(T reference) {
        super(reference);
    }

    /**
     * A callback instance always must override this method.
     * If {@code reference} is null, you should ignore this callback.
     *
     * @param view      The view.
     * @param event     The event.
     * @param reference The reference.
     * @return Return true if the callback consumed the touch event, false otherwise.
     * @see android.view.View.OnTouchListener#onTouch(View, MotionEvent)
     */
    public abstract boolean onTouch(@NonNull View view, @NonNull MotionEvent event, @Nullable T reference);

    /**
     * Not final, so overriding it bypasses the reference lookup.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Called even when the reference is null; the overload's result decides whether the touch
        // is consumed, so it must return a value in that case too.
        return this.onTouch(view, event, getReference());
    }
}
