/*
 * Gives typed, final references to the views of the wizard_page_0 layout: a ConstraintLayout root
 * with a bottom LinearLayout, two Buttons, a CustomImageView and two CustomTextViews. inflate
 * creates the layout and hands its root to bind. bind looks up the six children in field order and
 * throws a NullPointerException naming the first missing id. The relativeLayout field needs no
 * lookup, since it is the root view itself.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class WizardPage0Binding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final Button btnExpert;

  @NonNull
  public final Button btnWizard;

  @NonNull
  public final CustomImageView imgPage0;

  /**
   * Same object as rootView, set from the cast root in bind.
   */
  @NonNull
  public final ConstraintLayout relativeLayout;

  @NonNull
  public final CustomTextView txtPage01;

  @NonNull
  public final CustomTextView txtPage02;

  public WizardPage0Binding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomLayout, @NonNull Button btnExpert, @NonNull Button btnWizard,
      @NonNull CustomImageView imgPage0, @NonNull ConstraintLayout relativeLayout,
      @NonNull CustomTextView txtPage01, @NonNull CustomTextView txtPage02) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.btnExpert = btnExpert;
    this.btnWizard = btnWizard;
    this.imgPage0 = imgPage0;
    this.relativeLayout = relativeLayout;
    this.txtPage01 = txtPage01;
    this.txtPage02 = txtPage02;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardPage0Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardPage0Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when present, only supplies layout params to the inflated root. The root is attached
    // below only if attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.wizard_page_0, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardPage0Binding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // Lookups run in the order of the fields. For example, with btnWizard and txtPage0_2 both
    // absent, bind stops at btnWizard and reports its name, never searching the rest.
    missingId: {
      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.btnExpert;
      Button btnExpert = ViewBindings.findChildViewById(rootView, id);
      if (btnExpert == null) {
        break missingId;
      }

      id = R.id.btnWizard;
      Button btnWizard = ViewBindings.findChildViewById(rootView, id);
      if (btnWizard == null) {
        break missingId;
      }

      id = R.id.imgPage0;
      CustomImageView imgPage0 = ViewBindings.findChildViewById(rootView, id);
      if (imgPage0 == null) {
        break missingId;
      }

      // The root is reused rather than looked up, so this step has no null check and leaves id
      // unchanged. A root that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout relativeLayout = (ConstraintLayout) rootView;

      id = R.id.txtPage0_1;
      CustomTextView txtPage01 = ViewBindings.findChildViewById(rootView, id);
      if (txtPage01 == null) {
        break missingId;
      }

      id = R.id.txtPage0_2;
      CustomTextView txtPage02 = ViewBindings.findChildViewById(rootView, id);
      if (txtPage02 == null) {
        break missingId;
      }

      // rootView and relativeLayout both receive the same ConstraintLayout.
      return new WizardPage0Binding((ConstraintLayout) rootView, bottomLayout, btnExpert, btnWizard,
          imgPage0, relativeLayout, txtPage01, txtPage02);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
