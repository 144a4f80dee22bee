package de.quadato.common.views.staticviewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.quadato.common.R;
import de.quadato.common.types.Disposable;

import java.lang.ref.WeakReference;

/**
 * A ViewPager replacement constructed out of static views that are passed through this container.
 * <p>
 * Included by passing this XML node to any node with children:
 * <code>
 * <de.quadato.common.views.staticviewpager.StaticViewPager
 * android:layout_width="match_parent"
 * android:layout_height="match_parent"
 * app:swipeable="false">
 * <!-- CHILDREN -->
 * </de.quadato.common.views.staticviewpager.StaticViewPager>
 * </code>
 * <p>
 * Attribute ``swipeable`` is optional.
 * Swiping can be deactivated by calling {@link #setSwipeable(boolean)}
 * with a value set to ``false``.
 */
public class StaticViewPager extends ViewPager
{
   /**
    * Stays false with the context-only constructor. Inflation from XML defaults it to true.
    */
   public boolean swipeable;
   public InternalAdapter adapter;
   public int savedPosition = 0;

   public StaticViewPager (Context context)
   {
      super(context);
   }

   public StaticViewPager (Context context, AttributeSet attrs)
   {
      super(context, attrs);

      final TypedArray styledAttributes =
         context.obtainStyledAttributes(attrs, R.styleable.StaticViewPager);

      try
      {
         swipeable = styledAttributes.getBoolean(R.styleable.StaticViewPager_swipeable, true);
      }
      catch (Throwable error)
      {
         error.printStackTrace();
      }
      finally
      {
         styledAttributes.recycle();
      }
   }

   @Override public void addOnPageChangeListener (@NonNull OnPageChangeListener listener)
   {
      super.addOnPageChangeListener(listener);
   }

   public boolean isSwipeable ()
   {
      return swipeable;
   }

   @Override public void onAttachedToWindow ()
   {
      super.onAttachedToWindow();
      final int childCount = getChildCount();
      // Keeps every child page alive: 4 children give a limit of 3. The floor of 1 covers zero or
      // one child.
      this.setOffscreenPageLimit(Math.max(childCount - 1, 1));
      // The adapter is built on the first attach and kept across detaches, since clearing it
      // removes the child pages.
      if (getAdapter() == null)
      {
         this.setAdapter(this.adapter = new StaticViewPager.InternalAdapter(this));
      }
      else
      {
         // Callers may replace the pages while detached, so every page is looked up again.
         getAdapter().notifyDataSetChanged();
      }
      final int loadedPosition = savedPosition;
      // The saved page is restored only if it still exists among the children.
      if (loadedPosition >= 0 && loadedPosition < childCount)
      {
         setCurrentItem(loadedPosition);
      }
   }

   @Override public void onDetachedFromWindow ()
   {
      // Kept so the page can be restored on the next attach.
      savedPosition = getCurrentItem();
      super.onDetachedFromWindow();
   }

   @Override public boolean onInterceptTouchEvent (MotionEvent ev)
   {
      // When not swipeable, touches are neither intercepted nor consumed, so they reach the
      // children. setCurrentItem still changes pages.
      return swipeable && super.onInterceptTouchEvent(ev);
   }

   @SuppressLint ("ClickableViewAccessibility")
   @Override public boolean onTouchEvent (MotionEvent ev)
   {
      return swipeable && super.onTouchEvent(ev);
   }

   public void setSwipeable (boolean value)
   {
      this.swipeable = value;
   }

   public static class InternalAdapter extends PagerAdapter implements Disposable
   {
      public WeakReference<StaticViewPager> referent;

      public InternalAdapter (StaticViewPager myViewPager)
      {
         referent = new WeakReference<>(myViewPager);
      }

      @Override public void dispose ()
      {
         if (referent != null)
         {
            referent.clear();
            referent = null;
         }
      }

      /**
       * The pages are the pager's own children. The count is 0 after dispose or once the pager is
       * collected.
       */
      @Override public int getCount ()
      {
         final ViewGroup views = getPager();
         if (views != null)
         {
            return views.getChildCount();
         }
         return 0;
      }

      @Override public CharSequence getPageTitle (int position)
      {
         final ViewGroup pager = getPager();
         // Out-of-range positions give an empty title.
         if (pager == null || pager.getChildCount() <= position || position < 0) return "";
         final View child = pager.getChildAt(position);
         // The title is the child's tag as text, so an untagged child yields "null".
         return child == null ? "" : String.valueOf(child.getTag());
      }

      public StaticViewPager getPager ()
      {
         return referent == null ? null : referent.get();
      }

      /**
       * Pages are never removed, since they are the pager's own static children.
       */
      @Override public void destroyItem (@NonNull View container, int position, @NonNull Object object) { }

      @NonNull @Override public Object instantiateItem (@NonNull ViewGroup container, int position)
      {
         // Returns the existing child without adding it. isViewFromObject then matches it by
         // identity.
         return container.getChildAt(position);
      }

      /**
       * The pages are looked up again on every data set change, since they may have been replaced.
       */
      @Override public int getItemPosition (@NonNull Object object)
      {
         return POSITION_NONE;
      }

      @Override public boolean isViewFromObject (@NonNull View view, @NonNull Object object)
      {
         return view == object;
      }
   }
}
