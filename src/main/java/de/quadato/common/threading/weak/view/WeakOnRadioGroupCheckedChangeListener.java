package de.quadato.common.threading.weak.view;

import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableCallback;

/**
 * @param <T> Type that should implement the listener.
 * @see RadioGroup.OnCheckedChangeListener
 */
public abstract class WeakOnRadioGroupCheckedChangeListener<T> extends DisposableCallback<T> implements RadioGroup.OnCheckedChangeListener {

  /**
   * Initialize the instance with the given {@link T}.
   *
   * @param reference The reference.
   */
  public WeakOnRadioGroupCheckedChangeListener(T reference) {
    // The outer callback below is final, so subclasses only implement the three-argument form.
    super(reference);
  }

  /**
   * A callback instance always must override this method.
   * If {@code reference} is null, you should ignore this callback.
   *
   * @param view      The radio group.
   * @param checkedId The ID of the newly checked radio button, or NO_ID if there's none.
   * @param reference The reference.
   * @see RadioGroup.OnCheckedChangeListener#onCheckedChanged(RadioGroup, int)
   */
  public abstract void onCheckedChanged(@NonNull RadioGroup view, @IdRes int checkedId, @Nullable T reference);

  /**
   * This method always will be call if the radio group fires the callback.
   * It will then check if the {@link T} object is already removed and pass through the parameter.
   *
   * @see RadioGroup.OnCheckedChangeListener#onCheckedChanged(RadioGroup, int)
   */
  @Override
  public final void onCheckedChanged(@NonNull RadioGroup group, @IdRes int checkedId) {
    // Every change is forwarded, even with a null reference, so the overload must check it.
    // checkedId is View.NO_ID (-1) after the group's check is cleared; handle that before using it
    // as a view ID.
    this.onCheckedChanged(group, checkedId, getReference());
  }
}
