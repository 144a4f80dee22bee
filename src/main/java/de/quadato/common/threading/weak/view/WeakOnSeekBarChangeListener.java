/*
 * Forwards each of the three seek bar callbacks to an abstract overload that adds the object from
 * getReference(), so subclasses implement all three and must handle a null reference themselves.
 */
package de.quadato.common.threading.weak.view;

import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableCallback;

/**
 * @param <T> Type that should implement the listener.
 * @see android.widget.SeekBar.OnSeekBarChangeListener
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class WeakOnSeekBarChangeListener<T> extends DisposableCallback<T> implements SeekBar.OnSeekBarChangeListener {

    /**
     * Initialize the instance with the given {@link T}.
     *
     * @param reference The reference.
     */
    public WeakOnSeekBarChangeListener(T reference) {
        super(reference);
    }

    // The reference is null once the held object is no longer available, because no check happens
    // before this call.
    public abstract void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser, @Nullable T reference);

    public abstract void onStartTrackingTouch(@NonNull SeekBar seekBar, @Nullable T reference);

    public abstract void onStopTrackingTouch(@NonNull SeekBar seekBar, @Nullable T reference);

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.onProgressChanged(seekBar, progress, fromUser, getReference());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Each forwarder reads the reference anew when it is called, so one drag can see a
        // non-null reference at start and null at stop.
        this.onStartTrackingTouch(seekBar, getReference());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.onStopTrackingTouch(seekBar, getReference());
    }
}
