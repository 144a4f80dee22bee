/*
 * Inflates the list_row_pirimages layout and holds typed references to its LinearLayout root and
 * twenty child views: four buttons, four image views, four inner layouts and eight text views.
 * Both inflate overloads pass the inflated root to bind. bind looks up every child by id in a
 * fixed order and builds the binding only when all twenty are found. A missing view stops the
 * search at once and raises a NullPointerException naming it. All fields are final and are set
 * only by the constructor.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class ListRowPirimagesBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnImg1;

  @NonNull
  public final Button btnImg2;

  @NonNull
  public final Button btnImg3;

  @NonNull
  public final Button btnImg4;

  @NonNull
  public final CustomImageView img1;

  @NonNull
  public final LinearLayout img1Layout;

  @NonNull
  public final CustomImageView img2;

  @NonNull
  public final LinearLayout img2Layout;

  @NonNull
  public final CustomImageView img3;

  @NonNull
  public final LinearLayout img3Layout;

  @NonNull
  public final CustomImageView img4;

  @NonNull
  public final LinearLayout img4Layout;

  @NonNull
  public final CustomTextView txtImg1Mode;

  @NonNull
  public final CustomTextView txtImg1Time;

  @NonNull
  public final CustomTextView txtImg2Mode;

  @NonNull
  public final CustomTextView txtImg2Time;

  @NonNull
  public final CustomTextView txtImg3Mode;

  @NonNull
  public final CustomTextView txtImg3Time;

  @NonNull
  public final CustomTextView txtImg4Mode;

  @NonNull
  public final CustomTextView txtImg4Time;

  /**
   * Takes twenty-one views in a fixed order, and the call in bind must follow it; neighbouring
   * parameters often share a type, e.g. btnImg1 to btnImg4 or txtImg1Mode and txtImg1Time, so a
   * swap compiles but stores views in the wrong fields.
   */
  public ListRowPirimagesBinding(@NonNull LinearLayout rootView, @NonNull Button btnImg1,
      @NonNull Button btnImg2, @NonNull Button btnImg3, @NonNull Button btnImg4,
      @NonNull CustomImageView img1, @NonNull LinearLayout img1Layout,
      @NonNull CustomImageView img2, @NonNull LinearLayout img2Layout,
      @NonNull CustomImageView img3, @NonNull LinearLayout img3Layout,
      @NonNull CustomImageView img4, @NonNull LinearLayout img4Layout,
      @NonNull CustomTextView txtImg1Mode, @NonNull CustomTextView txtImg1Time,
      @NonNull CustomTextView txtImg2Mode, @NonNull CustomTextView txtImg2Time,
      @NonNull CustomTextView txtImg3Mode, @NonNull CustomTextView txtImg3Time,
      @NonNull CustomTextView txtImg4Mode, @NonNull CustomTextView txtImg4Time) {
    this.rootView = rootView;
    this.btnImg1 = btnImg1;
    this.btnImg2 = btnImg2;
    this.btnImg3 = btnImg3;
    this.btnImg4 = btnImg4;
    this.img1 = img1;
    this.img1Layout = img1Layout;
    this.img2 = img2;
    this.img2Layout = img2Layout;
    this.img3 = img3;
    this.img3Layout = img3Layout;
    this.img4 = img4;
    this.img4Layout = img4Layout;
    this.txtImg1Mode = txtImg1Mode;
    this.txtImg1Time = txtImg1Time;
    this.txtImg2Mode = txtImg2Mode;
    this.txtImg2Time = txtImg2Time;
    this.txtImg3Mode = txtImg3Mode;
    this.txtImg3Time = txtImg3Time;
    this.txtImg4Mode = txtImg4Mode;
    this.txtImg4Time = txtImg4Time;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowPirimagesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the inflater generates no layout params for the root; they
    // are set only when the row is later added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowPirimagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent so layout params fit it, but never attaches here; attaching
    // happens below only on request, and requesting it with a null parent throws a
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.list_row_pirimages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowPirimagesBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first missing view.
    int id;
    missingId: {
      // Lookup order is the four buttons, then each image with its layout for numbers 1 to 4, then
      // the mode and time texts; if img2 and txtImg3Mode are both absent, the exception names only
      // img2 because it is checked first.
      id = R.id.btnImg1;
      Button btnImg1 = ViewBindings.findChildViewById(rootView, id);
      if (btnImg1 == null) {
        break missingId;
      }

      id = R.id.btnImg2;
      Button btnImg2 = ViewBindings.findChildViewById(rootView, id);
      if (btnImg2 == null) {
        break missingId;
      }

      id = R.id.btnImg3;
      Button btnImg3 = ViewBindings.findChildViewById(rootView, id);
      if (btnImg3 == null) {
        break missingId;
      }

      id = R.id.btnImg4;
      Button btnImg4 = ViewBindings.findChildViewById(rootView, id);
      if (btnImg4 == null) {
        break missingId;
      }

      id = R.id.img1;
      CustomImageView img1 = ViewBindings.findChildViewById(rootView, id);
      if (img1 == null) {
        break missingId;
      }

      id = R.id.img1Layout;
      LinearLayout img1Layout = ViewBindings.findChildViewById(rootView, id);
      if (img1Layout == null) {
        break missingId;
      }

      id = R.id.img2;
      CustomImageView img2 = ViewBindings.findChildViewById(rootView, id);
      if (img2 == null) {
        break missingId;
      }

      id = R.id.img2Layout;
      LinearLayout img2Layout = ViewBindings.findChildViewById(rootView, id);
      if (img2Layout == null) {
        break missingId;
      }

      id = R.id.img3;
      CustomImageView img3 = ViewBindings.findChildViewById(rootView, id);
      if (img3 == null) {
        break missingId;
      }

      id = R.id.img3Layout;
      LinearLayout img3Layout = ViewBindings.findChildViewById(rootView, id);
      if (img3Layout == null) {
        break missingId;
      }

      id = R.id.img4;
      CustomImageView img4 = ViewBindings.findChildViewById(rootView, id);
      if (img4 == null) {
        break missingId;
      }

      id = R.id.img4Layout;
      LinearLayout img4Layout = ViewBindings.findChildViewById(rootView, id);
      if (img4Layout == null) {
        break missingId;
      }

      // The eight text views are all CustomTextView, so a mistyped id here would not be caught by
      // the generic return type of findChildViewById, only at runtime.
      id = R.id.txtImg1Mode;
      CustomTextView txtImg1Mode = ViewBindings.findChildViewById(rootView, id);
      if (txtImg1Mode == null) {
        break missingId;
      }

      id = R.id.txtImg1Time;
      CustomTextView txtImg1Time = ViewBindings.findChildViewById(rootView, id);
      if (txtImg1Time == null) {
        break missingId;
      }

      id = R.id.txtImg2Mode;
      CustomTextView txtImg2Mode = ViewBindings.findChildViewById(rootView, id);
      if (txtImg2Mode == null) {
        break missingId;
      }

      id = R.id.txtImg2Time;
      CustomTextView txtImg2Time = ViewBindings.findChildViewById(rootView, id);
      if (txtImg2Time == null) {
        break missingId;
      }

      id = R.id.txtImg3Mode;
      CustomTextView txtImg3Mode = ViewBindings.findChildViewById(rootView, id);
      if (txtImg3Mode == null) {
        break missingId;
      }

      id = R.id.txtImg3Time;
      CustomTextView txtImg3Time = ViewBindings.findChildViewById(rootView, id);
      if (txtImg3Time == null) {
        break missingId;
      }

      id = R.id.txtImg4Mode;
      CustomTextView txtImg4Mode = ViewBindings.findChildViewById(rootView, id);
      if (txtImg4Mode == null) {
        break missingId;
      }

      id = R.id.txtImg4Time;
      CustomTextView txtImg4Time = ViewBindings.findChildViewById(rootView, id);
      if (txtImg4Time == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded; casting the root to LinearLayout throws
      // ClassCastException if the layout's root has another type.
      return new ListRowPirimagesBinding((LinearLayout) rootView, btnImg1, btnImg2, btnImg3, btnImg4,
          img1, img1Layout, img2, img2Layout, img3, img3Layout, img4, img4Layout, txtImg1Mode,
          txtImg1Time, txtImg2Mode, txtImg2Time, txtImg3Mode, txtImg3Time, txtImg4Mode,
          txtImg4Time);
    }
    // id still holds the id of the lookup that returned null, so the message names exactly that
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
