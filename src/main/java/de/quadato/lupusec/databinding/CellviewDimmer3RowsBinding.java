/*
 * Wraps the three-row dimmer cell layout, exposing the same dimmer bar, switch and text views as
 * the two-row variant. Its guidelines are guidelineDimmerTop, switchGuidelineTop and
 * switchGuidelineBottom. Inflation and lookup follow the same path: inflate produces the root, and
 * bind resolves each child by id, throwing on the first absent one.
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

public final class CellviewDimmer3RowsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootConstraintLayout;

  @NonNull
  public final DashboardDimmerBar ddbDimmer;

  /**
   * Guideline is an invisible ConstraintLayout anchor. Holding it lets code change its position at
   * runtime, which moves every view constrained to it.
   */
  @NonNull
  public final Guideline guidelineDimmerTop;

  @NonNull
  public final ScaleLayout sclSwitch;

  @NonNull
  public final SwitchButton swbSwitch;

  @NonNull
  public final Guideline switchGuidelineBottom;

  @NonNull
  public final Guideline switchGuidelineTop;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtStatusMain;

  @NonNull
  public final CustomTextView txtStatusSub;

  public CellviewDimmer3RowsBinding(@NonNull ConstraintLayout rootConstraintLayout,
      @NonNull DashboardDimmerBar ddbDimmer, @NonNull Guideline guidelineDimmerTop,
      @NonNull ScaleLayout sclSwitch, @NonNull SwitchButton swbSwitch,
      @NonNull Guideline switchGuidelineBottom, @NonNull Guideline switchGuidelineTop,
      @NonNull CustomTextView txtName, @NonNull CustomTextView txtStatusMain,
      @NonNull CustomTextView txtStatusSub) {
    this.rootConstraintLayout = rootConstraintLayout;
    this.ddbDimmer = ddbDimmer;
    this.guidelineDimmerTop = guidelineDimmerTop;
    this.sclSwitch = sclSwitch;
    this.swbSwitch = swbSwitch;
    this.switchGuidelineBottom = switchGuidelineBottom;
    this.switchGuidelineTop = switchGuidelineTop;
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
  public static CellviewDimmer3RowsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout_ attributes on the XML root cannot become layout params. The
    // caller therefore supplies params when it adds the returned root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellviewDimmer3RowsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the root's layout_ attributes be resolved
    // against that parent type without adding the view yet.
    View root = inflater.inflate(R.layout.cellview_dimmer_3_rows, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellviewDimmer3RowsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ddbDimmer;
      // findChildViewById searches the children of rootView and their subtrees, not rootView
      // itself. It returns null when no descendant has the id.
      DashboardDimmerBar ddbDimmer = ViewBindings.findChildViewById(rootView, id);
      if (ddbDimmer == null) {
        break missingId;
      }

      id = R.id.guidelineDimmerTop;
      Guideline guidelineDimmerTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineDimmerTop == null) {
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

      // switchGuidelineTop is checked after switchGuidelineBottom, so if both are missing the
      // error names the bottom one.
      id = R.id.switchGuidelineTop;
      Guideline switchGuidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (switchGuidelineTop == null) {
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

      // The root must itself be a ConstraintLayout. Otherwise this cast throws a
      // ClassCastException rather than the missing-view error.
      return new CellviewDimmer3RowsBinding((ConstraintLayout) rootView, ddbDimmer,
          guidelineDimmerTop, sclSwitch, swbSwitch, switchGuidelineBottom, switchGuidelineTop,
          txtName, txtStatusMain, txtStatusSub);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
