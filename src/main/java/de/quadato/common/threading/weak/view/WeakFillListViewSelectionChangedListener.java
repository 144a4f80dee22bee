package de.quadato.common.threading.weak.view;

import android.view.View;

import androidx.annotation.NonNull;

import de.quadato.common.types.DisposableClass;
import de.quadato.common.views.filllistview.FillListView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @param <T> Type of reference.
 * @see FillListView.OnSelectionChangedListener
 */
public abstract class WeakFillListViewSelectionChangedListener<T> extends DisposableClass implements FillListView.OnSelectionChangedListener {

    /**
     * Store the referenced {@link T} object.
     */
    public WeakReference<T> weakReference;

    /**
     * Initialize the instance with the given {@link T}.
     *
     * @param reference The reference.
     */
    public WeakFillListViewSelectionChangedListener(T reference) {
        //Prevent memory leaks due to references to context.
        weakReference = new WeakReference<>(reference);
    }

    /**
     * Clears and drops the reference before the base class disposes; the null check keeps a second
     * call from failing here.
     */
    @Override
    public void dispose() {
        if(weakReference != null) {
            weakReference.clear();
            weakReference = null;
        }
        super.dispose();
    }

    @Override
    public void onSelectionChanged(@NonNull  FillListView list,@NonNull  List<Object> newSelection,
                                   @NonNull  List<Object> oldSelection) {
        // weakReference is null after dispose(), so the callback is skipped then, just as it is
        // after the referent is collected.
        if(weakReference != null) {
            T reference = weakReference.get();
            if(reference != null) {
                this.onSelectionChanged(list, reference, newSelection, oldSelection);
            }
        }
    }

    /**
     * The list arrives typed as a View; reference is never null here.
     */
    public abstract void onSelectionChanged(@NonNull View view, @NonNull T reference, @NonNull List<Object> newSelection, @NonNull List<Object> oldSelection);
}
