package de.quadato.common.threading.weak.view;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableCallback;

/**
 * @param <T> Type that should implement the listener.
 * @see android.widget.TextView.OnEditorActionListener
 */
public abstract class WeakOnEditorActionListener<T> extends DisposableCallback<T> implements TextView.OnEditorActionListener {

    /**
     * Initialize the instance with the given {@link T}.
     *
     * @param reference The reference.
     */
    public WeakOnEditorActionListener(T reference) {
        // event may be null, as the abstract signature allows.
        super(reference);
    }

    /**
     * A callback instance always must override this method.
     *
     * @param view      The edit text view.
     * @param actionId  Id of performed editor action.
     * @param event     Keyboard event description.
     * @param reference The reference.
     * @see android.widget.TextView.OnEditorActionListener#onEditorAction(TextView, int, KeyEvent)
     */
    public abstract boolean onEditorAction(@NonNull TextView view, int actionId, @Nullable KeyEvent event, @Nullable T reference);

    /**
     * This method always will be call if the text view fires the callback.
     * It will then check if the {@link T} object is already removed and pass through the parameter.
     *
     * @see #onEditorAction(TextView, int, KeyEvent, Object)
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The overload's result is returned unchanged, so it decides whether the editor action
        // counts as handled; it is called even when the reference is null, so it must still return
        // a value then.
        return this.onEditorAction(v, actionId, event, getReference());
    }
}
