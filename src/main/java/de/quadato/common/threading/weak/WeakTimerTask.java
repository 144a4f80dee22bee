package de.quadato.common.threading.weak;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import de.quadato.common.types.Disposable;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * This timer task implements the TimerTask class with a weak referenced context inside a handler to prevent
 * memory leaks.
 * Example:
 * <pre>
 * {@code
 *  timer.schedule(new WeakTimerTask<EditGroupActivity>(this) {
 *
 *          @Override
 *          public void run(@NonNull EditGroupActivity activity) {
 *              if(activity.findViewById(R.id.root_view) != null) {
 *              activity.showTutorialOverlay();
 *              }
 *          }
 *      }, 400);
 *  }
 *  </pre>
 *
 *
 *
 * @param <T> The type of the activity (or other context). You do not autocomplete this, just pass the object since android studio can not handle
 *            anonymous classes with a type.
 */

public abstract class WeakTimerTask<T> extends TimerTask implements Disposable
{

  public WeakReference<T> weakReference;

  public WeakTimerTask(T context)
  {
    // Held weakly so a task waiting in the Timer queue does not keep the context alive.
    weakReference = new WeakReference<>(context);
  }

  /**
   * Releases the weak reference to the referenced object.
   */
  @Override
  @CallSuper
  public void dispose() {
    if(weakReference != null) {
      weakReference.clear();
      weakReference = null;
    }
  }

  @Override
  public void finalize() throws Throwable {
    // dispose() checks for null, so running it here after an explicit dispose() is harmless.
    dispose();
    super.finalize();
  }

  /**
   * Never called with null.
   */
  public abstract void run(@NonNull T reference);

  /**
   * Final so the null check cannot be bypassed; after dispose() or collection the task still fires
   * but does nothing.
   */
  @Override
  public final void run()
  {
    T context = getReference();
    if(context != null) {
      run(context);
    }
  }

  /**
   * Returns the referenced object.
   * If the referenced object was already removed this method will return null.
   *
   * @return The referenced object or null.
   */
  public T getReference()
  {
    return (weakReference == null) ? null : weakReference.get();
  }
}
