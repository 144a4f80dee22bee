package de.quadato.common.threading.weak.view;

import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import de.quadato.common.types.DisposableCallback;

/**
 * @param <T> Type of reference
 * @see android.widget.CompoundButton.OnCheckedChangeListener
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class WeakCompoundButtonOnCheckedChangeListener<T> extends DisposableCallback<T> implements CompoundButton.OnCheckedChangeListener {

    /**
     * Initialize the instance with the given {@link T}.
     *
     * @param reference The reference.
     */
    public WeakCompoundButtonOnCheckedChangeListener(T reference) {
        super(reference);
    }

    /**
     * A callback instance always must override this method.
     * It is only called while the reference is still available.
     *
     * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(CompoundButton, boolean)
     */
    public abstract void onCheckedChanged(@NonNull T reference, @NonNull CompoundButton seekBar, boolean isChecked);

    // Not final, so a subclass overriding it loses the null check.
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Read once into a local so the null check and the call see the same object; changes
        // arriving after the reference is gone are dropped silently.
        T reference = getReference();
        if(reference != null) {
            onCheckedChanged(reference, buttonView, isChecked);
        }
    }
}
