/*
 * Maps the cellview_dimmer_1_row layout onto typed references to its five child views under a
 * ConstraintLayout root. Callers inflate through either overload or bind a view inflated
 * elsewhere. bind looks the children up in a fixed order and builds the binding only when all are
 * present; otherwise it throws with the resource name of the first absent id. Nothing here changes
 * after construction.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.scalelayout.ScaleLayout;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar;

public final class CellviewDimmer1RowBinding implements ViewBinding {
  /**
   * Unlike the bindings with a TileContainer root, this root is a ConstraintLayout. Once its
   * lookups succeed, bind throws ClassCastException for any other root class.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final DashboardDimmerBar ddbDimmer;

  @NonNull
  public final ScaleLayout sclSwitch;

  @NonNull
  public final SwitchButton swbSwitch;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtStatusMain;

  public CellviewDimmer1RowBinding(@NonNull ConstraintLayout rootView,
      @NonNull DashboardDimmerBar ddbDimmer, @NonNull ScaleLayout sclSwitch,
      @NonNull SwitchButton swbSwitch, @NonNull CustomTextView txtName,
      @NonNull CustomTextView txtStatusMain) {
    this.rootView = rootView;
    this.ddbDimmer = ddbDimmer;
    this.sclSwitch = sclSwitch;
    this.swbSwitch = swbSwitch;
    this.txtName = txtName;
    this.txtStatusMain = txtStatusMain;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellviewDimmer1RowBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellviewDimmer1RowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the returned view is the layout's own root even when a parent is
    // given, which is the view bind expects.
    View root = inflater.inflate(R.layout.cellview_dimmer_1_row, parent, false);
    if (attachToParent) {
      // Reached only with attachToParent true; a null parent would throw NullPointerException
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellviewDimmer1RowBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.ddbDimmer;
      DashboardDimmerBar ddbDimmer = ViewBindings.findChildViewById(rootView, id);
      if (ddbDimmer == null) {
        break missingId;
      }

      id = R.id.sclSwitch;
      ScaleLayout sclSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sclSwitch == null) {
        break missingId;
      }

      id = R.id.swbSwitch;
      SwitchButton swbSwitch = ViewBindings.findChildViewById(rootView, id);
      // With ddbDimmer and sclSwitch present but swbSwitch absent, the break comes here, and
      // txtName and txtStatusMain are never searched for.
      if (swbSwitch == null) {
        break missingId;
      }

      id = R.id.txtName;
      CustomTextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtStatusMain;
      CustomTextView txtStatusMain = ViewBindings.findChildViewById(rootView, id);
      if (txtStatusMain == null) {
        break missingId;
      }

      return new CellviewDimmer1RowBinding((ConstraintLayout) rootView, ddbDimmer, sclSwitch,
          swbSwitch, txtName, txtStatusMain);
    }
    // Turns the numeric id into a resource name, for example "de.quadato.lupusec:id/swbSwitch", for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
