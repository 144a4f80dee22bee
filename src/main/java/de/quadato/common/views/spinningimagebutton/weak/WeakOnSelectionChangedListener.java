/*
 * Wraps the button's selection callback around a target held only through a weak reference, so the
 * listener does not keep that target reachable. Each change is passed to the abstract
 * three-argument method with the live target, and changes are dropped once dispose has cleared the
 * reference or the target is collected.
 */
package de.quadato.common.views.spinningimagebutton.weak;

import androidx.annotation.NonNull;

import de.quadato.common.types.DisposableClass;
import de.quadato.common.views.spinningimagebutton.SpinningImageButton;

import java.lang.ref.WeakReference;

public abstract class WeakOnSelectionChangedListener<C>
   extends
   DisposableClass implements
   SpinningImageButton.OnSelectionChangedListener
{
   public WeakReference<C> referent;

   public WeakOnSelectionChangedListener (C referent)
   {
      this.referent = new WeakReference<>(referent);
   }

   public abstract void onSelectionChanged (@NonNull C referent,
                                            int oldIndex,
                                            int currentIndex);

   @Override
   public void dispose ()
   {
      if (referent != null)
      {
         referent.clear();
         referent = null;
      }
      super.dispose();
   }

   @Override
   public final void onSelectionChanged (int oldIndex, int currentIndex)
   {
      // A null field after dispose and a collected target both skip the forwarded call.
      if (referent != null && referent.get() != null)
      {
         onSelectionChanged(referent.get(), oldIndex, currentIndex);
      }
   }
}
