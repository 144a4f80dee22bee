package de.quadato.common.threading.weak.view;

import androidx.annotation.NonNull;

import de.quadato.common.types.DisposableCallback;
import de.quadato.common.views.customspinner.CustomSpinner;

/**
 * @param <T> Type of reference.
 * @see CustomSpinner.OnItemSelectedListener
 */
public abstract class WeakOnItemSelectedListener<T> extends DisposableCallback<T> implements CustomSpinner.OnItemSelectedListener {

    /**
     * Initialize the instance with the given {@link T}.
     *
     * @param reference The reference.
     */
    public WeakOnItemSelectedListener(T reference) {
        super(reference);
    }

    /**
     * A callback instance always must override this method.
     * It is only called while the reference is still available.
     *
     * @param parent    CustomSpinner object
     * @param reference The reference.
     * @param position  position of selected item.
     * @param id        id of selected item.
     * @param item      The selected item.
     * @see CustomSpinner.OnItemSelectedListener#onItemSelected(CustomSpinner, int, long, Object)
     */
    public abstract void onItemSelected(@NonNull CustomSpinner parent, @NonNull T reference, int position, long id, Object item);

    /**
     * This method always will be call if the parent adapter view fires the callback.
     * It will then check if the {@link T} object is already removed and pass through the parameter.
     *
     * @see CustomSpinner.OnItemSelectedListener#onItemSelected(CustomSpinner, int, long, Object)
     */
    @Override
    public void onItemSelected(CustomSpinner parent, int position, long id, Object item) {
        // Read once so the null check and the call see the same object.
        T reference = getReference();
        // Selections arriving after the reference is gone are dropped, so the five-argument
        // overload never gets a null reference. position, id and item pass through unchanged.
        if (reference != null) {
            // Note the reordered arguments: the reference comes second.
            onItemSelected(parent, reference, position, id, item);
        }
    }
}
