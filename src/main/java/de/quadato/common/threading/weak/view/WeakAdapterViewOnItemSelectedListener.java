/*
 * Turns the platform's item-selected and nothing-selected callbacks into overloads that also
 * receive the object from getReference(), which is passed on without a null check and so may be
 * null once the held object is gone.
 */
package de.quadato.common.threading.weak.view;

import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableCallback;

/**
 * @param <T> Type of reference.
 * @see android.widget.AdapterView.OnItemSelectedListener
 */
public abstract class WeakAdapterViewOnItemSelectedListener<T> extends DisposableCallback<T> implements AdapterView.OnItemSelectedListener {

    /**
     * Initialize the instance with the given {@link T}.
     *
     * @param reference The reference.
     */
    public WeakAdapterViewOnItemSelectedListener(T reference) {
        super(reference);
    }

    public abstract void onItemSelected(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id, @Nullable T reference);

    /**
     * Hook for onNothingSelected; it is empty, so subclasses override it only when they must react
     * to a cleared selection.
     */
    public void onItemSelected(@NonNull AdapterView<?> parent, @Nullable T reference) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        onItemSelected(parent, view, position, id, getReference());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        onItemSelected(parent, getReference());
    }
}
