/*
 * View binding for the selectable arm-state list row. It inflates list_row_armstate_selectable and
 * looks up its four required child views by id, throwing if any is absent. The layout's root must
 * be a ClipLayout, and every field is set once in the constructor.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class ListRowArmstateSelectableBinding implements ViewBinding {
  @NonNull
  public final ClipLayout rootView;

  @NonNull
  public final LinearButtonLayout btlCheck;

  @NonNull
  public final CustomImageView btnArmState;

  @NonNull
  public final CustomImageView imgSelected;

  @NonNull
  public final CustomTextView txtArmState;

  public ListRowArmstateSelectableBinding(@NonNull ClipLayout rootView,
      @NonNull LinearButtonLayout btlCheck, @NonNull CustomImageView btnArmState,
      @NonNull CustomImageView imgSelected, @NonNull CustomTextView txtArmState) {
    this.rootView = rootView;
    this.btlCheck = btlCheck;
    this.btnArmState = btnArmState;
    this.imgSelected = imgSelected;
    this.txtArmState = txtArmState;
  }

  @Override
  @NonNull
  public ClipLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowArmstateSelectableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowArmstateSelectableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with parent only for layout params and adds the root by hand when attachToParent is
    // true, which then needs a non-null parent; bind runs on the root in both cases.
    View root = inflater.inflate(R.layout.list_row_armstate_selectable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowArmstateSelectableBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so breaking out of the labeled block stops at the first
    // missing view and leaves id naming it.
    missingId: {
      id = R.id.btlCheck;
      LinearButtonLayout btlCheck = ViewBindings.findChildViewById(rootView, id);
      if (btlCheck == null) {
        break missingId;
      }

      id = R.id.btnArmState;
      CustomImageView btnArmState = ViewBindings.findChildViewById(rootView, id);
      if (btnArmState == null) {
        break missingId;
      }

      id = R.id.imgSelected;
      CustomImageView imgSelected = ViewBindings.findChildViewById(rootView, id);
      if (imgSelected == null) {
        break missingId;
      }

      id = R.id.txtArmState;
      CustomTextView txtArmState = ViewBindings.findChildViewById(rootView, id);
      if (txtArmState == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ClipLayout.
      return new ListRowArmstateSelectableBinding((ClipLayout) rootView, btlCheck, btnArmState,
          imgSelected, txtArmState);
    }
    // The resource entry name of the missing id goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
