/*
 * Holds typed references to the views of the wizard_page_6_xt_p2p layout, whose root is a
 * RelativeLayout. Among them are a SwitchButton, a loading spinner and a state text. inflate reads
 * the layout and hands its root to bind. bind finds the seven required children by ID, in field
 * order, and builds the binding only when all are present. The fields are final, so a binding
 * refers only to the tree it was created from.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;

public final class WizardPage6XtP2pBinding implements ViewBinding {
  /**
   * The same object getRoot returns. bind obtains it by casting its argument, not by searching.
   */
  @NonNull
  public final RelativeLayout rootView;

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
  public final SwitchButton swbEnableP2P;

  @NonNull
  public final CustomTextView txtloadingState;

  /**
   * Only stores references. bind calls it after every lookup has returned a view, so the arguments
   * it passes are never null.
   */
  public WizardPage6XtP2pBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout headerLayout, @NonNull CustomImageView imgTopSymbol,
      @NonNull RelativeLayout loadingLayout, @NonNull ProgressBar loadingSpinner,
      @NonNull RelativeLayout naviLayout, @NonNull SwitchButton swbEnableP2P,
      @NonNull CustomTextView txtloadingState) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.imgTopSymbol = imgTopSymbol;
    this.loadingLayout = loadingLayout;
    this.loadingSpinner = loadingSpinner;
    this.naviLayout = naviLayout;
    this.swbEnableP2P = swbEnableP2P;
    this.txtloadingState = txtloadingState;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardPage6XtP2pBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardPage6XtP2pBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated root as the return value. The parent, if given, only
    // supplies layout parameters until addView below.
    View root = inflater.inflate(R.layout.wizard_page_6_xt_p2p, parent, false);
    // A true flag requires a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardPage6XtP2pBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block while id still holds the ID it searched for. So
    // the first missing view in field order is the one reported, and later views are not checked.
    missingId: {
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

      id = R.id.swbEnableP2P;
      SwitchButton swbEnableP2P = ViewBindings.findChildViewById(rootView, id);
      if (swbEnableP2P == null) {
        break missingId;
      }

      id = R.id.txtloadingState;
      CustomTextView txtloadingState = ViewBindings.findChildViewById(rootView, id);
      if (txtloadingState == null) {
        break missingId;
      }

      // The given root must be a RelativeLayout, or this cast throws ClassCastException.
      return new WizardPage6XtP2pBinding((RelativeLayout) rootView, headerLayout, imgTopSymbol,
          loadingLayout, loadingSpinner, naviLayout, swbEnableP2P, txtloadingState);
    }
    // Only a break reaches this point. The message gives the full resource name, for example
    // "de.quadato.lupusec:id/swbEnableP2P".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
