package de.quadato.common.views.spinningimagebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageButton;

import de.quadato.common.R;
import de.quadato.common.threading.weak.view.WeakOnClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * An ImageView replacement with multiple states toggling on click.
 * <p>
 * Example:
 * <code>
 * <de.quadato.common.views.spinningimagebutton.SpinningImageButton
 * android:id="@+id/customButton"
 * style="@style/ImageButtonToggleStyle"
 * android:layout_width="36dp"
 * android:layout_height="36dp"
 * android:layout_margin="8dp"
 * android:scaleType="fitCenter"
 * android:src="@drawable/ic_menu_bigicon"
 * app:src2="@drawable/ic_menu_resized"
 * app:src3="@drawable/ic_menu_smallicon" />
 * </code>
 * <p>
 * The second, third, fourth and fifth drawables are optional,
 * but ``src3`` requires ``src2``, etc.
 * You can also add more drawables to the cycle by calling
 * <code>view.add(@DrawableRes int resid)</code>
 */
@Keep
public class SpinningImageButton extends AppCompatImageButton {

   private static final String TAG =
      SpinningImageButton.class.getSimpleName();
   private OnSelectionChangedListener onChangedListener;
   private View.OnClickListener onClickListener;
   private InternalClickListener onClick;
   private boolean enabled = true;
   /**
    * Public and returned live by values(), so outside changes alter the cycle directly. The index
    * is not adjusted when entries are removed.
    */
   public List<Drawable> list = new ArrayList<>();
   /**
    * Stays -1 while no drawable is shown. add(Drawable) or setImageResource sets 0 for the first
    * entry.
    */
   private int index = -1;

   /**
    * Instantiates a new SpinningImageButton.
    *
    * @param context A context without set attributes.
    */
   public SpinningImageButton (Context context)
   {
      // Attributes are not read here, so the button starts with an empty cycle and index -1.
      super(context, null, R.style.ImageButtonToggleStyle);
   }

   /**
    * Constructor with attributes as defined from XML.
    *
    * @param context used for access to resources.
    * @param attrs   automatically exported from the view that is being instantiated.
    * @see #setAttributes(Context, AttributeSet, int)
    */
   public SpinningImageButton (Context context, AttributeSet attrs)
   {
      super(context, attrs, R.style.ImageButtonToggleStyle);
      setAttributes(context, attrs, 0);
   }

   /**
    * Constructor with attributes as defined from XML.
    *
    * @param context  passed to {@link #SpinningImageButton(Context, AttributeSet)}.
    * @param attrs    passed as {@code attrs} to {@link #SpinningImageButton(Context, AttributeSet)}.
    * @param defStyle passed as a default theme to the super class.
    *                 At {@code 0}, {@link R.style#ImageButtonToggleStyle} is used instead.
    * @see #SpinningImageButton(Context, AttributeSet)
    */
   public SpinningImageButton (Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle != 0 ? defStyle : R.style.ImageButtonToggleStyle);
      setAttributes(context, attrs, defStyle);
   }

   /**
    * Obtains attributes that are defined and stores them.
    *
    * @param context  used for access to resources.
    * @param attrs    automatically exported from the view that is being instantiated.
    * @param defStyle passed from the constructor.
    */
   private void setAttributes (Context context, AttributeSet attrs, int defStyle)
   {
      final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
         R.styleable.SpinningImageButton);
      try
      {
         Drawable background = styledAttributes.getDrawable(R.styleable.SpinningImageButton_android_background);
         Drawable first = styledAttributes.getDrawable(R.styleable.SpinningImageButton_android_src);
         final int startIndex = styledAttributes.getInteger(R.styleable.SpinningImageButton_index, 0);

         if (background != null)
         {
            this.setBackground(background);
         }
         // The chain stops at the first missing source, so src3 is ignored without src2, and so
         // on.
         if (first != null)
         {
            add(first);
            Drawable src2 = styledAttributes.getDrawable(
               R.styleable.SpinningImageButton_src2);
            if (src2 != null)
            {
               add(src2);
               Drawable src3 = styledAttributes.getDrawable(
                  R.styleable.SpinningImageButton_src3);
               if (src3 != null)
               {
                  add(src3);
                  Drawable src4 = styledAttributes.getDrawable(
                     R.styleable.SpinningImageButton_src4);
                  if (src4 != null)
                  {
                     add(src4);
                     Drawable src5 = styledAttributes.getDrawable(
                        R.styleable.SpinningImageButton_src5);
                     if (src5 != null)
                     {
                        add(src5);
                     }
                  }
               }
            }
         }

         // An index outside the loaded drawables is ignored. The button then keeps index 0, or -1
         // when none were loaded. No change listener is told.
         setValueSilently(startIndex);

      }
      catch (Throwable error)
      {
         error.printStackTrace();
      }
      finally
      {
         // Recycled in finally so the typed array is released even when reading fails.
         styledAttributes.recycle();
      }
   }

   /**
    * The listener is called before the index changes, so getValue() inside it still returns the
    * old index. It also runs when the new index equals the old one.
    */
   private void trySetValue (int newIndex)
   {
      if (onChangedListener != null)
      {
         onChangedListener.onSelectionChanged(index, newIndex);
      }
      index = newIndex;
   }

   /**
    * Returns the index of the appended drawable. Only the very first one is shown and selected at
    * once.
    */
   public int add (Drawable drawable)
   {
      list.add(drawable);
      // the first drawable becomes the shown one
      if (list.size() == 1)
      {
         super.setImageDrawable(drawable);
         this.index = 0;
      }
      return list.size() - 1;
   }

   /**
    * Appends and returns its index, but never changes the shown image or the current index, even
    * on an empty list.
    */
   public final int add (@DrawableRes int resId)
   {
      Drawable drawable = AppCompatResources.getDrawable(getContext(), resId);
      list.add(drawable);
      return list.size() - 1;
   }

   @Override
   public void finalize () throws Throwable
   {
      if (onClick != null)
      {
         onClick.dispose();
         onClick = null;
      }
      super.finalize();
   }

   @Override
   public void onAttachedToWindow ()
   {
      super.onAttachedToWindow();
      // A fresh internal listener goes to the base view on every attach, because detaching
      // disposes the previous one. Listeners passed to setOnClickListener are kept separately and
      // called after cycling.
      super.setOnClickListener(onClick = new InternalClickListener(this));
   }

   @Override
   public void onDetachedFromWindow ()
   {
      if (onClick != null)
      {
         onClick.dispose();
         onClick = null;
      }
      super.onDetachedFromWindow();
   }

   @Override
   public void setImageResource (int resId)
   {
      Drawable image = AppCompatResources.getDrawable(getContext(),
         resId);
      // On an empty list the image becomes entry 0 without a listener call.
      if (list.isEmpty())
      {
         super.setImageDrawable(image);
         list.add(image);
         this.index = 0;
      }
      else
      {
         // Entries loaded from the same resource share a constant state and match. An image not in
         // the list is ignored and the shown image stays.
         final int indexOfImage = indexOfSameImage(image);
         if (indexOfImage == -1)
         {
            return;
         }
         trySetValue(indexOfImage);
         super.setImageDrawable(
            list.get(index));
      }
   }

   private int indexOfSameImage (Drawable image)
   {
      final Drawable.ConstantState state = image != null ? image.getConstantState() : null;
      for (int i = 0; i < list.size(); i++)
      {
         final Drawable entry = list.get(i);
         if (entry == image || (state != null && entry != null && state.equals(entry.getConstantState())))
         {
            return i;
         }
      }
      return -1;
   }

   public void setValue (int index)
   {
      // The valid range is 0 to size - 1. Anything else is ignored without a listener call.
      if (list.isEmpty() ||
          index <= -1 || index >= list.size())
      {
         return;
      }
      trySetValue(index);
      super.setImageDrawable(
         list.get(this.index));
   }

   /**
    * Same range rule as setValue, but the change listener is not told.
    */
   public void setValueSilently (int index)
   {
      if (list.isEmpty()
          || index <= -1 || index >= list.size())
      {
         return;
      }
      this.index = index;
      super.setImageDrawable(
         list.get(index));
   }

   @Override
   public boolean isEnabled ()
   {
      // Both flags must be true. setEnabledSilently only changes the second one, leaving the
      // view's own enabled state untouched.
      return super.isEnabled() && enabled;
   }

   public boolean isEnabledSilently ()
   {
      return enabled;
   }

   public void setEnabledSilently (boolean value)
   {
      this.enabled = value;
   }

   public void setOnChangedListener (OnSelectionChangedListener listener)
   {
      this.onChangedListener = listener;
   }

   @Override
   public void setOnClickListener (View.OnClickListener listener)
   {
      // Stored instead of passed on, so the internal cycling listener stays installed on the base
      // view.
      this.onClickListener = listener;
   }

   public int getValue ()
   {
      return index;
   }

   public List<Drawable> values ()
   {
      return list;
   }

   public interface OnSelectionChangedListener {
      void onSelectionChanged (int oldIndex, int currentIndex);
   }

   public static class InternalClickListener extends WeakOnClickListener<SpinningImageButton> {
      public InternalClickListener (SpinningImageButton referent)
      {
         super(referent);
      }

      /**
       * Cycles forward with wrap-around: with three drawables, index 2 becomes (2 + 1) % 3 = 0,
       * and index -1 becomes 0. The user click listener still runs when the button is disabled or
       * empty.
       */
      @Override public void onClick (@NonNull View view, @Nullable SpinningImageButton referent)
      {
         if (referent != null
             && isButtonEnabled(referent)
             && referent.isEnabled()
             && !referent.list.isEmpty())
         {
            setButtonValue(referent, (getButtonIndex(referent) + 1) % referent.list.size());
            referent.setImageDrawable(referent.list.get(getButtonIndex(referent)));
         }
         if (referent != null && getClickListener(referent) != null)
         {
            getClickListener(referent).onClick(view);
         }
      }
   }

   public static boolean isButtonEnabled (SpinningImageButton referent)
   {
      return referent.enabled;
   }

   public static int getButtonIndex (SpinningImageButton referent)
   {
      return referent.index;
   }

   public static void setButtonValue (SpinningImageButton referent,
                                      int newIndex)
   {
      referent.trySetValue(newIndex);
   }

   public static OnClickListener getClickListener (
      SpinningImageButton referent)
   {
      return referent.onClickListener;
   }
}
