package de.quadato.common.threading.weak.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableCallback;
import de.quadato.common.views.titlebarview.WizardTitleBarView;

/**
 * All onClick listeners that implement this class will prevent the context from a memory leak. The online click listener will
 * now save the context (like an activity instance) in a {@link java.lang.ref.WeakReference} to prevent the leaky context.
 *
 * You should call {@link #dispose()} to free the weak referenced context in {@link android.app.Activity#onDestroy()} or {@link androidx.fragment.app.Fragment#onDestroy()}.
 *
 * @param <T> The type of the activity (or other context). You do not autocomplete this, just pass the object since android studio can not handle
 *            anonymous classes with a type.
 *
 * @see WizardTitleBarView.OnTitlebarClick
 */

public abstract class WeakOnWizardTitlebarClickListener<T> extends DisposableCallback<T> implements WizardTitleBarView.OnTitlebarClick {

  /**
   * Initialize the instance with the given {@link T}.
   *
   * @param reference The reference.
   */
  public WeakOnWizardTitlebarClickListener(T reference) {
    // Storage and release of the reference are inherited from DisposableCallback.
    super(reference);
  }

  /**
   * Both callbacks are final and pass the reference even when null, so each two-argument handler
   * must check it before use.
   */
  @Override
  public final void onCancelClick(@NonNull View view) {
    this.onCancelClick(view, getReference());
  }

  @Override
  public final void onBackClick(@NonNull View view) {
    this.onBackClick(view, getReference());
  }

  /**
   * Both handlers are abstract, unlike the plain title bar listener where only back is required.
   */
  public abstract void onCancelClick(@NonNull View view, @Nullable T reference);

  public abstract void onBackClick(@NonNull View view, @Nullable T reference);
}
