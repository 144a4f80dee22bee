/*
 * Inflates or wraps the PIR images part layout and holds typed references to its root
 * RelativeLayout and nine child views. Both inflate methods end in bind, which looks up each child
 * by id and throws a NullPointerException naming the first id it cannot find, so any instance it
 * returns has every field set. The fields are final, so one instance stays tied to one inflated
 * view tree.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.views.viewpager.PirImageStaticViewPager;

public final class PirImagesPartViewBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final BusyLayout bulPirEvents;

  @NonNull
  public final CustomTextView debugPageCount;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final LinearLayout page;

  @NonNull
  public final ImageButton pageLeft;

  @NonNull
  public final ImageButton pageRight;

  @NonNull
  public final LinearLayout row1;

  @NonNull
  public final LinearLayout row2;

  @NonNull
  public final PirImageStaticViewPager viewpager;

  public PirImagesPartViewBinding(@NonNull RelativeLayout rootView,
      @NonNull BusyLayout bulPirEvents, @NonNull CustomTextView debugPageCount,
      @NonNull CustomImageView imgTopSymbol, @NonNull LinearLayout page,
      @NonNull ImageButton pageLeft, @NonNull ImageButton pageRight, @NonNull LinearLayout row1,
      @NonNull LinearLayout row2, @NonNull PirImageStaticViewPager viewpager) {
    this.rootView = rootView;
    this.bulPirEvents = bulPirEvents;
    this.debugPageCount = debugPageCount;
    this.imgTopSymbol = imgTopSymbol;
    this.page = page;
    this.pageLeft = pageLeft;
    this.pageRight = pageRight;
    this.row1 = row1;
    this.row2 = row2;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the root given to the constructor, which bind takes from the view it searched.
    return rootView;
  }

  @NonNull
  public static PirImagesPartViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is returned detached and gets no layout parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PirImagesPartViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false even when attaching, so parent only supplies layout parameters and the
    // inflated root itself is returned; it is then added by hand, which needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.pir_images_part_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PirImagesPartViewBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the error path with id still
    // holding the id that was not found.
    missingId: {
      id = R.id.bulPirEvents;
      // Lookups run in field order, so when several ids are absent only the first one is reported;
      // a view of an incompatible type under an id fails with ClassCastException at its
      // assignment.
      BusyLayout bulPirEvents = ViewBindings.findChildViewById(rootView, id);
      if (bulPirEvents == null) {
        break missingId;
      }

      id = R.id.debugPageCount;
      CustomTextView debugPageCount = ViewBindings.findChildViewById(rootView, id);
      if (debugPageCount == null) {
        break missingId;
      }

      id = R.id.imgTopSymbol;
      CustomImageView imgTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgTopSymbol == null) {
        break missingId;
      }

      id = R.id.page;
      LinearLayout page = ViewBindings.findChildViewById(rootView, id);
      if (page == null) {
        break missingId;
      }

      id = R.id.pageLeft;
      ImageButton pageLeft = ViewBindings.findChildViewById(rootView, id);
      if (pageLeft == null) {
        break missingId;
      }

      id = R.id.pageRight;
      ImageButton pageRight = ViewBindings.findChildViewById(rootView, id);
      if (pageRight == null) {
        break missingId;
      }

      id = R.id.row1;
      LinearLayout row1 = ViewBindings.findChildViewById(rootView, id);
      if (row1 == null) {
        break missingId;
      }

      id = R.id.row2;
      LinearLayout row2 = ViewBindings.findChildViewById(rootView, id);
      if (row2 == null) {
        break missingId;
      }

      id = R.id.viewpager;
      PirImageStaticViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed; the root must itself be a RelativeLayout or
      // this cast fails.
      return new PirImagesPartViewBinding((RelativeLayout) rootView, bulPirEvents, debugPageCount,
          imgTopSymbol, page, pageLeft, pageRight, row1, row2, viewpager);
    }
    // Turns the numeric id into its resource name so the message names the view that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
