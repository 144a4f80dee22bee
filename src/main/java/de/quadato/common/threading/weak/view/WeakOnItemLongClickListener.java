package de.quadato.common.threading.weak.view;

import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableCallback;

/**
 * @param <T> Type of reference.
 * @see AdapterView.OnItemLongClickListener
 */
public abstract class WeakOnItemLongClickListener<T> extends DisposableCallback<T> implements AdapterView.OnItemLongClickListener {

    /**
     * Initialize the instance with the given {@link T}.
     *
     * @param reference The reference.
     */
    public WeakOnItemLongClickListener(T reference) {
        // Not final, unlike the click listeners: a subclass overriding the four-argument method
        // loses the reference lookup.
        super(reference);
    }

    /**
     * A callback instance always must override this method.
     *
     * @param parent    The adapter view.
     * @param view      The view.
     * @param position  Position of selected item.
     * @param id        Id of selected item.
     * @param reference The reference.
     * @return Return true if the callback consumed the long click, false otherwise.
     * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(AdapterView, View, int, long)
     */
    public abstract boolean onItemLongClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id, @Nullable T reference);

    /**
     * This method always will be call if the parent adapter view fires the callback.
     * It will then check if the {@link T} object is already removed and pass through the parameter.
     *
     * @see #onItemLongClick(AdapterView, View, int, long, Object)
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The overload's result is returned unchanged and it is called even when the reference is
        // null, so it must still decide whether the long click is consumed; false leaves it
        // unconsumed.
        return this.onItemLongClick(parent, view, position, id, getReference());
    }
}
