package de.quadato.common.threading.weak.view;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableClass;

import java.lang.ref.WeakReference;

/**
 * @param <T> Type that should implement the listener.
 * @param <U> Type of the second reference.
 * @see android.view.View.OnTouchListener
 */
public abstract class WeakOnTouchListener2<T, U> extends DisposableClass implements View.OnTouchListener {

  /**
   * Each referent is collected independently, so either reference may be null while the other is
   * still live.
   */
  public WeakReference<T> ref1;
  public WeakReference<U> ref2;

  /**
   * Initialize the instance with the given {@link T} and {@link U}.
   *
   * @param reference  The reference.
   * @param reference2 The second reference.
   */
  public WeakOnTouchListener2(T reference, U reference2) {
    ref1 = new WeakReference<>(reference);
    ref2 = new WeakReference<>(reference2);
  }

  /**
   * Clears both before the base disposes; getReference() and getReference2() return null
   * afterwards.
   */
  @Override
  public void dispose() {
    if (ref1 != null) {
      ref1.clear();
      ref1 = null;
    }

    if (ref2 != null) {
      ref2.clear();
      ref2 = null;
    }
    super.dispose();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Called even when one or both references are null; the overload must check each.
    return this.onTouch(v, event, getReference(), getReference2());
  }

  @Nullable
  public final T getReference() {
    return (ref1 == null) ? null : ref1.get();
  }

  @Nullable
  public final U getReference2() {
    return (ref2 == null) ? null : ref2.get();
  }

  public abstract boolean onTouch(@NonNull View view, MotionEvent event, @Nullable T reference, @Nullable U reference2);
}
