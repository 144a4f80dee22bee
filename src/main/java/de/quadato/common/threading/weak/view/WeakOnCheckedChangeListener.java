package de.quadato.common.threading.weak.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableCallback;
import de.quadato.common.views.checkableimagebutton.CheckableImageButton;

/**
 * @param <T> Type of reference.
 * @see CheckableImageButton.OnCheckedChangeListener
 */
public abstract class WeakOnCheckedChangeListener<T> extends DisposableCallback<T> implements CheckableImageButton.OnCheckedChangeListener {

    /**
     * Initialize the instance with the given {@link T}.
     *
     * @param reference The reference.
     */
    public WeakOnCheckedChangeListener(T reference) {
        // The reference itself is kept by DisposableCallback.
        super(reference);
    }

    /**
     * A callback instance always must override this method.
     * If {@code reference} is null, you should ignore this callback.
     *
     * @param view      The CheckableImageButton.
     * @param isChecked The new isChecked value
     * @param reference The reference.
     * @see CheckableImageButton.OnCheckedChangeListener#onCheckedChanged(CheckableImageButton, boolean)
     */
    public abstract void onCheckedChanged(@NonNull CheckableImageButton view, boolean isChecked, @Nullable T reference);

    /**
     * Final so every change reaches the three-argument overload; the reference is passed even when
     * null, so implementations must check it.
     */
    @Override
    public final void onCheckedChanged(@NonNull CheckableImageButton view, boolean isChecked) {
        // Looked up once per event; null once the referent is gone.
        this.onCheckedChanged(view, isChecked, getReference());
    }
}
