/*
 * Wraps the three-row dimmer cell layout that adds colour controls: a colour picker, a kelvin
 * picker, four preset image buttons and the relColor container. It also holds the dimmer bar,
 * switch, three text views and three guidelines. inflate builds the view tree and passes its root
 * to bind. bind resolves all sixteen children by id in a fixed order and throws on the first
 * absent one, so a returned binding always has every field set.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.common.views.scalelayout.ScaleLayout;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.views.colorpickerview.ColorPickerView;
import de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar;
import de.quadato.lupusec.views.kelvinpickerview.KelvinPickerView;

public final class CellviewDimmerHue3RowsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootConstraintLayout;

  @NonNull
  public final ColorPickerView cpvHue;

  @NonNull
  public final DashboardDimmerBar ddbDimmer;

  @NonNull
  public final Guideline dimmerGuidelineTop;

  @NonNull
  public final Guideline hueGuidelineTop;

  /**
   * This ImageButton is the de.quadato.common.views.imagebutton class, not
   * android.widget.ImageButton, so code reading these fields gets that type.
   */
  @NonNull
  public final ImageButton imbPreset1;

  @NonNull
  public final ImageButton imbPreset2;

  @NonNull
  public final ImageButton imbPreset3;

  @NonNull
  public final ImageButton imbPreset4;

  @NonNull
  public final KelvinPickerView kpvHue;

  @NonNull
  public final RelativeLayout relColor;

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
   * The arguments are positional and several share a type. Swapping two preset buttons or two
   * guidelines still compiles but binds the wrong views.
   */
  public CellviewDimmerHue3RowsBinding(@NonNull ConstraintLayout rootConstraintLayout,
      @NonNull ColorPickerView cpvHue, @NonNull DashboardDimmerBar ddbDimmer,
      @NonNull Guideline dimmerGuidelineTop, @NonNull Guideline hueGuidelineTop,
      @NonNull ImageButton imbPreset1, @NonNull ImageButton imbPreset2,
      @NonNull ImageButton imbPreset3, @NonNull ImageButton imbPreset4,
      @NonNull KelvinPickerView kpvHue, @NonNull RelativeLayout relColor,
      @NonNull ScaleLayout sclSwitch, @NonNull SwitchButton swbSwitch,
      @NonNull Guideline switchGuidelineBottom, @NonNull CustomTextView txtName,
      @NonNull CustomTextView txtStatusMain, @NonNull CustomTextView txtStatusSub) {
    this.rootConstraintLayout = rootConstraintLayout;
    this.cpvHue = cpvHue;
    this.ddbDimmer = ddbDimmer;
    this.dimmerGuidelineTop = dimmerGuidelineTop;
    this.hueGuidelineTop = hueGuidelineTop;
    this.imbPreset1 = imbPreset1;
    this.imbPreset2 = imbPreset2;
    this.imbPreset3 = imbPreset3;
    this.imbPreset4 = imbPreset4;
    this.kpvHue = kpvHue;
    this.relColor = relColor;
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
  public static CellviewDimmerHue3RowsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellviewDimmerHue3RowsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params because attach is false. The root is
    // added to the parent afterwards, so bind gets the layout root and not the parent.
    View root = inflater.inflate(R.layout.cellview_dimmer_hue_3_rows, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellviewDimmerHue3RowsBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so the error message below can report which child was
    // absent when the block exited.
    int id;
    missingId: {
      // Lookups run in the order of the constructor parameters after the root. This order decides
      // which id is reported when several are missing.
      id = R.id.cpvHue;
      // The search covers the descendants of rootView only. A null result means no view under the
      // root carries this id.
      ColorPickerView cpvHue = ViewBindings.findChildViewById(rootView, id);
      if (cpvHue == null) {
        break missingId;
      }

      id = R.id.ddbDimmer;
      DashboardDimmerBar ddbDimmer = ViewBindings.findChildViewById(rootView, id);
      if (ddbDimmer == null) {
        break missingId;
      }

      id = R.id.dimmerGuidelineTop;
      Guideline dimmerGuidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (dimmerGuidelineTop == null) {
        break missingId;
      }

      id = R.id.hueGuidelineTop;
      Guideline hueGuidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (hueGuidelineTop == null) {
        break missingId;
      }

      // All four presets are required. A layout with fewer preset buttons fails at the first one
      // absent, for example imbPreset3 if only two exist.
      id = R.id.imbPreset1;
      ImageButton imbPreset1 = ViewBindings.findChildViewById(rootView, id);
      if (imbPreset1 == null) {
        break missingId;
      }

      id = R.id.imbPreset2;
      ImageButton imbPreset2 = ViewBindings.findChildViewById(rootView, id);
      if (imbPreset2 == null) {
        break missingId;
      }

      id = R.id.imbPreset3;
      ImageButton imbPreset3 = ViewBindings.findChildViewById(rootView, id);
      if (imbPreset3 == null) {
        break missingId;
      }

      id = R.id.imbPreset4;
      ImageButton imbPreset4 = ViewBindings.findChildViewById(rootView, id);
      if (imbPreset4 == null) {
        break missingId;
      }

      id = R.id.kpvHue;
      KelvinPickerView kpvHue = ViewBindings.findChildViewById(rootView, id);
      if (kpvHue == null) {
        break missingId;
      }

      id = R.id.relColor;
      RelativeLayout relColor = ViewBindings.findChildViewById(rootView, id);
      if (relColor == null) {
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

      // The cast requires the layout root to be a ConstraintLayout. Any other root type throws a
      // ClassCastException here.
      return new CellviewDimmerHue3RowsBinding((ConstraintLayout) rootView, cpvHue, ddbDimmer,
          dimmerGuidelineTop, hueGuidelineTop, imbPreset1, imbPreset2, imbPreset3, imbPreset4,
          kpvHue, relColor, sclSwitch, swbSwitch, switchGuidelineBottom, txtName, txtStatusMain,
          txtStatusSub);
    }
    // Example: if both kpvHue and txtName are absent, the block exits at kpvHue because it is
    // checked first. The message then ends with a name like <package>:id/kpvHue.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
