/*
 * Wraps one system-fault list row. inflate builds the row from the list_system_fault_row layout
 * and passes its root to bind. bind finds six required child views by id and keeps them in final
 * fields, so callers reach them without further lookups. If any of those children is absent, bind
 * throws instead of returning a partly filled holder, so every field of a constructed instance
 * refers to a view found under the root.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;

/**
 * The root is typed as ClipLayout, so the layout's top-level view must be that class or the cast
 * in bind fails with a ClassCastException.
 */
public final class ListSystemFaultRowBinding implements ViewBinding {
  @NonNull
  public final ClipLayout rootView;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final ImageButton imbShop;

  @NonNull
  public final CustomImageView imgEnabled;

  @NonNull
  public final View separator;

  @NonNull
  public final View shopSeparator;

  @NonNull
  public final CustomTextView txtFault;

  public ListSystemFaultRowBinding(@NonNull ClipLayout rootView, @NonNull LinearLayout buttonLayout,
      @NonNull ImageButton imbShop, @NonNull CustomImageView imgEnabled, @NonNull View separator,
      @NonNull View shopSeparator, @NonNull CustomTextView txtFault) {
    this.rootView = rootView;
    this.buttonLayout = buttonLayout;
    this.imbShop = imbShop;
    this.imgEnabled = imgEnabled;
    this.separator = separator;
    this.shopSeparator = shopSeparator;
    this.txtFault = txtFault;
  }

  @Override
  @NonNull
  public ClipLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListSystemFaultRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached row; the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListSystemFaultRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the parent supply layout parameters without attaching yet; attaching
    // happens below only on request, so attachToParent = true needs a non-null parent because
    // addView is called on it directly.
    View root = inflater.inflate(R.layout.list_system_fault_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListSystemFaultRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
    // The labelled block lets any failed lookup jump past the constructor call to the exception
    // below, with id still holding the resource that was not found; checks run in field order, so
    // only the first missing view is reported.
    missingId: {
      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.imbShop;
      ImageButton imbShop = ViewBindings.findChildViewById(rootView, id);
      if (imbShop == null) {
        break missingId;
      }

      id = R.id.imgEnabled;
      CustomImageView imgEnabled = ViewBindings.findChildViewById(rootView, id);
      if (imgEnabled == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.shopSeparator;
      View shopSeparator = ViewBindings.findChildViewById(rootView, id);
      if (shopSeparator == null) {
        break missingId;
      }

      id = R.id.txtFault;
      CustomTextView txtFault = ViewBindings.findChildViewById(rootView, id);
      if (txtFault == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null views.
      return new ListSystemFaultRowBinding((ClipLayout) rootView, buttonLayout, imbShop, imgEnabled,
          separator, shopSeparator, txtFault);
    }
    // Turns the numeric id into its resource name for the message, e.g.
    // "de.quadato.lupusec:id/txtFault".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
