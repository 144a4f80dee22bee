package de.quadato.common.threading.weak.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableCallback;
import de.quadato.common.views.titlebarview.TitleBarView;

/**
 * All onClick listeners that implement this class will prevent the context from a memory leak. The online click listener will
 * now save the context (like an activity instance) in a {@link java.lang.ref.WeakReference} to prevent the leaky context.
 *
 * You should call {@link #dispose()} to free the weak referenced context in {@link android.app.Activity#onDestroy()} or {@link androidx.fragment.app.Fragment#onDestroy()}.
 *
 * @param <T> The type of the activity (or other context). You do not autocomplete this, just pass the object since android studio can not handle
 *            anonymous classes with a type.
 *
 * @see TitleBarView.OnTitlebarClick
 */

public abstract class WeakOnTitlebarClickListener<T> extends DisposableCallback<T> implements TitleBarView.OnTitlebarClick {

  /**
   * Initialize the instance with the given {@link T}.
   *
   * @param reference The reference.
   */
  public WeakOnTitlebarClickListener(T reference) {
    super(reference);
  }

  /**
   * The Android-facing callbacks are all final and pass the reference even when null, so every
   * two-argument overload must check it.
   */
  @Override
  public final void onDeleteClick(@NonNull View view) {
    this.onDeleteClick(view, getReference());
  }

  @Override
  public final void onSaveClick(@NonNull View view) {
    this.onSaveClick(view, getReference());
  }

  @Override
  public final void onHelpClick(@NonNull View view) {
    this.onHelpClick(view, getReference());
  }

  /**
   * Only the back click must be handled; save, help and delete default to doing nothing.
   */
  public abstract void onBackClick(@NonNull View view, @Nullable T reference);

  /**
   * Empty default; override only if the save click should do something.
   */
  public void onSaveClick(@NonNull View view, @Nullable T reference){

  }

  public void onHelpClick(@NonNull View view, @Nullable T reference){

  }

  public void onDeleteClick(@NonNull View view, @Nullable T reference){

  }

  /**
   * Kept final like the others so back clicks always go through the lookup.
   */
  @Override
  public final void onBackClick(@NonNull View view) {
    this.onBackClick(view, getReference());
  }
}
