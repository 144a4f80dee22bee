package de.quadato.common.threading.weak.view;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableCallback;

/**
 * @param <T> The type which implements the listener.
 * @see WeakOnTouchListener
 * @see WeakOnClickListener
 */
public abstract class WeakOnTouchClickListener<T> extends DisposableCallback<T> implements View.OnClickListener, View.OnTouchListener {

    /**
     * Override the onTouch event of the given view to call the OnClick callback (even if the view disables the click events).
     *
     * @param view The view.
     * @param event The event.
     * @return Always true.
     * @see View.OnTouchListener#onTouch(View, MotionEvent)
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view != null && event != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The click fires on ACTION_DOWN, as soon as the finger touches, not on release.
                view.performClick();
            }
        }
        // Consuming every event keeps the view's own touch handling from running, so no second
        // click follows on ACTION_UP; it also suppresses the view's pressed state and long-press
        // handling.
        return true;
    }

    /**
     * Set the onClick listener on the view.
     *
     * @param view The view
     */
    public void set(View view) {
        // Both listeners are needed: the touch listener triggers performClick(), which is what
        // calls onClick.
        if (view != null) {
            view.setOnTouchListener(this);
            view.setOnClickListener(this);
        }
    }

    /**
     * Initialize the instance with the given {@link T}.
     *
     * @param reference The reference.
     */
    public WeakOnTouchClickListener(T reference) {
        super(reference);
    }

    /**
     * A callback instance always must override this method.
     *
     * @param view      The view.
     * @param reference The reference.
     * @see android.view.View.OnClickListener#onClick(View)
     */
    public abstract void onClick(@NonNull View view, @Nullable T reference);

    /**
     * Forwards the click together with the current reference.
     *
     * @see #onClick(View, Object)
     */
    @Override
    public final void onClick(@NonNull View view) {
        this.onClick(view, getReference());
    }
}
