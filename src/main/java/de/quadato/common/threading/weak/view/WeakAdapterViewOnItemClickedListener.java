package de.quadato.common.threading.weak.view;

import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableCallback;

/**
 * @param <T> Type that should implement the listener.
 * @see android.widget.AdapterView.OnItemClickListener
 */
public abstract class WeakAdapterViewOnItemClickedListener<T> extends DisposableCallback<T> implements AdapterView.OnItemClickListener {

    /**
     * Initialize the instance with the given {@link T}.
     *
     * @param reference The reference.
     */
    public WeakAdapterViewOnItemClickedListener(T reference) {
        // The reference is stored by DisposableCallback; this class only adds the reference
        // argument to the Android callback.
        super(reference);
    }

    /**
     * A callback instance always must override this method.
     * If {@code reference} is null, you should ignore this callback.
     *
     * @param parent    The adapter view.
     * @param view      The view.
     * @param position  Position of selected item.
     * @param id        Id of selected item.
     * @param reference The reference.
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(AdapterView, View, int, long)
     */
    public abstract void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id, @Nullable T reference);

    /**
     * This method always will be call if the parent adapter view fires the callback.
     * It will then check if the {@link T} object is already removed and pass through the parameter.
     *
     * @see #onItemClick(AdapterView, View, int, long, Object)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every click is forwarded even when getReference() returns null, so the five-argument
        // overload must check the reference itself before touching it.
        this.onItemClick(parent, view, position, id, getReference());
    }
}
