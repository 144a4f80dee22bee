/*
 * Wraps the two-row dimmer cell layout so callers get typed references to its dimmer bar, switch,
 * three text views and three guidelines. Both inflate overloads inflate the layout and pass its
 * root to bind. bind looks up every child by id and builds the instance, and it can also be called
 * on a view inflated elsewhere. The fields are final and set once in the constructor, so one
 * binding always describes one fixed view tree.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.scalelayout.ScaleLayout;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar;

public final class CellviewDimmer2RowsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootConstraintLayout;

  @NonNull
  public final DashboardDimmerBar ddbDimmer;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineTop2Rows;

  @NonNull
  public final ScaleLayout sclSwitch;

  @NonNull
  public final SwitchButton swbSwitch;

  @NonNull
  public final Guideline switchGuidelineBottom;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtStatusMain;

  @NonNull
  public final CustomTextView txtStatusSub;

  /**
   * Stores the views without checking them. Only bind verifies that each one was found, so a
   * direct caller must pass non-null views itself.
   */
  public CellviewDimmer2RowsBinding(@NonNull ConstraintLayout rootConstraintLayout,
      @NonNull DashboardDimmerBar ddbDimmer, @NonNull Guideline guidelineBottom,
      @NonNull Guideline guidelineTop2Rows, @NonNull ScaleLayout sclSwitch,
      @NonNull SwitchButton swbSwitch, @NonNull Guideline switchGuidelineBottom,
      @NonNull CustomTextView txtName, @NonNull CustomTextView txtStatusMain,
      @NonNull CustomTextView txtStatusSub) {
    this.rootConstraintLayout = rootConstraintLayout;
    this.ddbDimmer = ddbDimmer;
    this.guidelineBottom = guidelineBottom;
    this.guidelineTop2Rows = guidelineTop2Rows;
    this.sclSwitch = sclSwitch;
    this.swbSwitch = swbSwitch;
    this.switchGuidelineBottom = switchGuidelineBottom;
    this.txtName = txtName;
    this.txtStatusMain = txtStatusMain;
    this.txtStatusSub = txtStatusSub;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootConstraintLayout;
  }

  @NonNull
  public static CellviewDimmer2RowsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellviewDimmer2RowsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false, so the parent only supplies the root's layout params.
    // Attaching happens separately below, so bind receives the layout root rather than the parent,
    // which inflate returns when it attaches. A true attachToParent requires a non-null parent,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.cellview_dimmer_2_rows, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellviewDimmer2RowsBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. When a lookup fails, the block is left with id still
    // set to that view, so the message below names the first missing view in the order checked.
    int id;
    missingId: {
      id = R.id.ddbDimmer;
      DashboardDimmerBar ddbDimmer = ViewBindings.findChildViewById(rootView, id);
      if (ddbDimmer == null) {
        break missingId;
      }

      id = R.id.guidelineBottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = R.id.guidelineTop2Rows;
      Guideline guidelineTop2Rows = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop2Rows == null) {
        break missingId;
      }

      id = R.id.sclSwitch;
      ScaleLayout sclSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sclSwitch == null) {
        break missingId;
      }

      id = R.id.swbSwitch;
      SwitchButton swbSwitch = ViewBindings.findChildViewById(rootView, id);
      if (swbSwitch == null) {
        break missingId;
      }

      id = R.id.switchGuidelineBottom;
      Guideline switchGuidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (switchGuidelineBottom == null) {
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

      id = R.id.txtStatusSub;
      CustomTextView txtStatusSub = ViewBindings.findChildViewById(rootView, id);
      if (txtStatusSub == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout. Any other root type fails here
      // with a ClassCastException, after all children were already found.
      return new CellviewDimmer2RowsBinding((ConstraintLayout) rootView, ddbDimmer, guidelineBottom,
          guidelineTop2Rows, sclSwitch, swbSwitch, switchGuidelineBottom, txtName, txtStatusMain,
          txtStatusSub);
    }
    // Example: if txtStatusMain is absent, id is R.id.txtStatusMain when the block is left, and
    // getResourceName returns a name like <package>:id/txtStatusMain, which ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
