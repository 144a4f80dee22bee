package de.quadato.common.threading.weak.view;

import android.view.View;

import androidx.annotation.NonNull;

import de.quadato.common.types.DisposableCallback;
import de.quadato.common.views.nicespinner.NiceSpinner;
import de.quadato.common.views.nicespinner.OnSpinnerItemSelectedListener;

/**
 * @param <T> Type of reference.
 */
public abstract class WeakOnSpinnerItemSelectedListener<T> extends DisposableCallback<T> implements OnSpinnerItemSelectedListener{

  /**
   * Initialize the instance with the given {@link T}.
   *
   * @param reference The reference.
   */
  public WeakOnSpinnerItemSelectedListener(T reference) {
    super(reference);
  }

  /**
   * A callback instance always must override this method.
   * It is only called while the reference is still available.
   *
   * @param parent    NiceSpinner object
   * @param view      The view.
   * @param reference The reference.
   * @param position  position of selected item.
   * @param id        id of selected item.
   * @see OnSpinnerItemSelectedListener#onItemSelected(NiceSpinner, View, int, long)
   */
  public abstract void onItemSelected(@NonNull NiceSpinner parent, View view, @NonNull T reference, int position, long id);

  /**
   * This method always will be call if the parent adapter view fires the callback.
   * It will then check if the {@link T} object is already removed and pass through the parameter.
   *
   * @see OnSpinnerItemSelectedListener#onItemSelected(NiceSpinner, View, int, long)
   */
  @Override
  public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
    // Read once so the check and the call use the same object.
    T reference = getReference();
    // A selection after the reference is gone is dropped, so the overload never receives null for
    // reference; view is passed through without a check.
    if (reference != null) {
      // Arguments are reordered: the reference sits between view and position.
      onItemSelected(parent, view, reference, position, id);
    }
  }
}
