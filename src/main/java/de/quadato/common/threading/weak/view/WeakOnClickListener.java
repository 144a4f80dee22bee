package de.quadato.common.threading.weak.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableCallback;

/**
 * All onClick listeners that implement this class will prevent the context from a memory leak. The online click listener will
 * now save the context (like an activity instance) in a {@link java.lang.ref.WeakReference} to prevent the leaky context.
 *
 * You should call {@link #dispose()} to free the weak referenced context in {@link android.app.Activity#onDestroy()} or {@link androidx.fragment.app.Fragment#onDestroy()}.
 *
 * @param <T> The type of the activity (or other context). You do not autocomplete this, just pass the object since android studio can not handle
 *            anonymous classes with a type.
 *
 * @see View.OnClickListener
 */

public abstract class WeakOnClickListener<T> extends DisposableCallback<T> implements View.OnClickListener {

    /**
     * Initialize the instance with the given {@link T}.
     *
     * @param reference The reference.
     */
    public WeakOnClickListener(T reference) {
        // Pass the context here and use the reference argument in the handler; getReference()
        // supplies it on each click.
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
        // The click always reaches the two-argument overload, even with a null reference; the
        // handler decides whether to ignore it. The outer method is final so subclasses cannot
        // bypass this lookup.
        this.onClick(view, getReference());
    }
}
