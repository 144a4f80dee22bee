/*
 * Holds typed references to the views of the wizard_page_5_xt_update layout, whose root is a
 * RelativeLayout. Either inflate overload reads the layout resource and hands the inflated root to
 * bind. bind looks up each of the twelve required child views by ID in a fixed order and passes
 * them, with the root, to the constructor. The fields are final and set only there, so a binding
 * stays tied to the view tree it was built from. If any lookup returns null, bind throws rather
 * than return a partly filled binding.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class WizardPage5XtUpdateBinding implements ViewBinding {
  /**
   * The layout's root view. getRoot returns this same object, and bind fills it by casting the
   * view it was given.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button btnSkip;

  @NonNull
  public final Button btnUpdate;

  @NonNull
  public final RelativeLayout firmwareLayout;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final RelativeLayout loadingLayout;

  @NonNull
  public final ProgressBar loadingSpinner;

  @NonNull
  public final RelativeLayout naviLayout;

  @NonNull
  public final RelativeLayout newFirmwareLayout;

  @NonNull
  public final CustomTextView txtloadingState;

  /**
   * Bound from the layout ID wiz_current_version. Fields use camel case forms of snake case IDs,
   * as wizNewestVersion does for wiz_newest_version.
   */
  @NonNull
  public final CustomTextView wizCurrentVersion;

  @NonNull
  public final CustomTextView wizNewestVersion;

  /**
   * Only stores the references. bind calls it once every lookup has returned a view, so none of
   * the arguments bind passes are null.
   */
  public WizardPage5XtUpdateBinding(@NonNull RelativeLayout rootView, @NonNull Button btnSkip,
      @NonNull Button btnUpdate, @NonNull RelativeLayout firmwareLayout,
      @NonNull LinearLayout headerLayout, @NonNull CustomImageView imgTopSymbol,
      @NonNull RelativeLayout loadingLayout, @NonNull ProgressBar loadingSpinner,
      @NonNull RelativeLayout naviLayout, @NonNull RelativeLayout newFirmwareLayout,
      @NonNull CustomTextView txtloadingState, @NonNull CustomTextView wizCurrentVersion,
      @NonNull CustomTextView wizNewestVersion) {
    this.rootView = rootView;
    this.btnSkip = btnSkip;
    this.btnUpdate = btnUpdate;
    this.firmwareLayout = firmwareLayout;
    this.headerLayout = headerLayout;
    this.imgTopSymbol = imgTopSymbol;
    this.loadingLayout = loadingLayout;
    this.loadingSpinner = loadingSpinner;
    this.naviLayout = naviLayout;
    this.newFirmwareLayout = newFirmwareLayout;
    this.txtloadingState = txtloadingState;
    this.wizCurrentVersion = wizCurrentVersion;
    this.wizNewestVersion = wizNewestVersion;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardPage5XtUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from a container and is
    // attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardPage5XtUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so inflate returns the layout's own root rather
    // than the parent. A given parent still supplies the root's layout parameters.
    View root = inflater.inflate(R.layout.wizard_page_5_xt_update, parent, false);
    // Attaching is done by hand after inflation. With attachToParent true, parent must not be
    // null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardPage5XtUpdateBinding bind(@NonNull View rootView) {
    // Each lookup sets id before searching, so after a break id names the view that was missing.
    int id;
    // A failed lookup breaks out of this labelled block, which skips the return and reaches the
    // error code below. Lookups stop at the first null. For example, if btnSkip is found but
    // btnUpdate is not, id is R.id.btnUpdate when the block ends and no later view is checked.
    missingId: {
      id = R.id.btnSkip;
      Button btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      id = R.id.btnUpdate;
      Button btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.firmwareLayout;
      RelativeLayout firmwareLayout = ViewBindings.findChildViewById(rootView, id);
      if (firmwareLayout == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.imgTopSymbol;
      CustomImageView imgTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgTopSymbol == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      RelativeLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.loadingSpinner;
      ProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.naviLayout;
      RelativeLayout naviLayout = ViewBindings.findChildViewById(rootView, id);
      if (naviLayout == null) {
        break missingId;
      }

      id = R.id.newFirmwareLayout;
      RelativeLayout newFirmwareLayout = ViewBindings.findChildViewById(rootView, id);
      if (newFirmwareLayout == null) {
        break missingId;
      }

      id = R.id.txtloadingState;
      CustomTextView txtloadingState = ViewBindings.findChildViewById(rootView, id);
      if (txtloadingState == null) {
        break missingId;
      }

      id = R.id.wiz_current_version;
      CustomTextView wizCurrentVersion = ViewBindings.findChildViewById(rootView, id);
      if (wizCurrentVersion == null) {
        break missingId;
      }

      id = R.id.wiz_newest_version;
      CustomTextView wizNewestVersion = ViewBindings.findChildViewById(rootView, id);
      if (wizNewestVersion == null) {
        break missingId;
      }

      // The cast needs the given root to be a RelativeLayout. Any other type raises
      // ClassCastException here, after all lookups have succeeded.
      return new WizardPage5XtUpdateBinding((RelativeLayout) rootView, btnSkip, btnUpdate,
          firmwareLayout, headerLayout, imgTopSymbol, loadingLayout, loadingSpinner, naviLayout,
          newFirmwareLayout, txtloadingState, wizCurrentVersion, wizNewestVersion);
    }
    // getResourceName turns the numeric ID into its full resource name. The failure is then
    // reported as a NullPointerException whose message carries that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
