/*
 * Holds typed references to the views of the wizard_page_5_password layout: two PasswordBox
 * fields, a TextBox, a PasswordStrengthView, a ColorProgressBar, several CustomTextViews and
 * nested layouts, under a LinearLayout root. A binding comes from inflate, which inflates the
 * layout and then calls bind, or from bind on an existing view. bind resolves all eighteen child
 * ids in a fixed order before it calls the constructor. So a constructed binding always has every
 * field set, and a layout that lacks any of these ids causes an exception instead of a partial
 * binding.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.PasswordStrengthView;
import de.quadato.common.views.colorprogressbar.ColorProgressBar;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.textbox.PasswordBox;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.lupusec.R;

/**
 * 
 * View bindings for <code>wizard_page_5_password.xml</code> layout.
 */
public final class WizardPage5PasswordBinding implements ViewBinding {
  /**
   * bind obtains this by casting its argument to LinearLayout, and that cast runs only after all
   * eighteen lookups succeed.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RelativeLayout busyLayout;

  @NonNull
  public final PasswordBox edtPass;

  @NonNull
  public final PasswordBox edtPass2;

  @NonNull
  public final TextBox edtUser;

  @NonNull
  public final CustomTextView errorText;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final ColorProgressBar loadingSpinner;

  /**
   * Unlike the other container fields here, this one is typed FrameLayout, so the view with this
   * id must be a FrameLayout, or its lookup in bind fails with a ClassCastException.
   */
  @NonNull
  public final FrameLayout naviLayout;

  @NonNull
  public final RelativeLayout pass2Container;

  @NonNull
  public final RelativeLayout passLayout;

  @NonNull
  public final RelativeLayout passStrengthContainer;

  @NonNull
  public final PasswordStrengthView passView;

  @NonNull
  public final CustomTextView txtHeaderName;

  @NonNull
  public final CustomTextView txtHeaderPass;

  @NonNull
  public final CustomTextView txtHeaderPassRep;

  @NonNull
  public final CustomTextView txtloadingState;

  @NonNull
  public final RelativeLayout userLayout;

  /**
   * Copies each argument into its final field without checking it. Only bind's lookups ensure that
   * the views are non-null and come from one layout.
   */
  public WizardPage5PasswordBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout busyLayout, @NonNull PasswordBox edtPass,
      @NonNull PasswordBox edtPass2, @NonNull TextBox edtUser, @NonNull CustomTextView errorText,
      @NonNull LinearLayout headerLayout, @NonNull CustomImageView imgTopSymbol,
      @NonNull ColorProgressBar loadingSpinner, @NonNull FrameLayout naviLayout,
      @NonNull RelativeLayout pass2Container, @NonNull RelativeLayout passLayout,
      @NonNull RelativeLayout passStrengthContainer, @NonNull PasswordStrengthView passView,
      @NonNull CustomTextView txtHeaderName, @NonNull CustomTextView txtHeaderPass,
      @NonNull CustomTextView txtHeaderPassRep, @NonNull CustomTextView txtloadingState,
      @NonNull RelativeLayout userLayout) {
    this.rootView = rootView;
    this.busyLayout = busyLayout;
    this.edtPass = edtPass;
    this.edtPass2 = edtPass2;
    this.edtUser = edtUser;
    this.errorText = errorText;
    this.headerLayout = headerLayout;
    this.imgTopSymbol = imgTopSymbol;
    this.loadingSpinner = loadingSpinner;
    this.naviLayout = naviLayout;
    this.pass2Container = pass2Container;
    this.passLayout = passLayout;
    this.passStrengthContainer = passStrengthContainer;
    this.passView = passView;
    this.txtHeaderName = txtHeaderName;
    this.txtHeaderPass = txtHeaderPass;
    this.txtHeaderPassRep = txtHeaderPassRep;
    this.txtloadingState = txtloadingState;
    this.userLayout = userLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardPage5PasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form delegates with no parent and no attaching, so the root has no
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardPage5PasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so the returned view is always the layout root and not the
    // parent. This matters because bind casts that root to LinearLayout.
    View root = inflater.inflate(R.layout.wizard_page_5_password, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException before any binding is made.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardPage5PasswordBinding bind(@NonNull View rootView) {
    // id is updated before every lookup, so at the break it identifies exactly the view that was
    // missing.
    int id;
    // On the first null result, control jumps past the constructor call to the error code. Later
    // ids are not checked, so only the first missing one in this order is reported; if both
    // edtPass and userLayout are absent, the message names edtPass.
    missingId: {
      id = R.id.busyLayout;
      RelativeLayout busyLayout = ViewBindings.findChildViewById(rootView, id);
      if (busyLayout == null) {
        break missingId;
      }

      id = R.id.edtPass;
      // findChildViewById returns its result as the declared type, so a view that has this id but
      // is not a PasswordBox causes a ClassCastException here rather than a break.
      PasswordBox edtPass = ViewBindings.findChildViewById(rootView, id);
      if (edtPass == null) {
        break missingId;
      }

      id = R.id.edtPass2;
      PasswordBox edtPass2 = ViewBindings.findChildViewById(rootView, id);
      if (edtPass2 == null) {
        break missingId;
      }

      id = R.id.edtUser;
      TextBox edtUser = ViewBindings.findChildViewById(rootView, id);
      if (edtUser == null) {
        break missingId;
      }

      id = R.id.errorText;
      CustomTextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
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

      id = R.id.loadingSpinner;
      ColorProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.naviLayout;
      FrameLayout naviLayout = ViewBindings.findChildViewById(rootView, id);
      if (naviLayout == null) {
        break missingId;
      }

      id = R.id.pass2Container;
      RelativeLayout pass2Container = ViewBindings.findChildViewById(rootView, id);
      if (pass2Container == null) {
        break missingId;
      }

      id = R.id.passLayout;
      RelativeLayout passLayout = ViewBindings.findChildViewById(rootView, id);
      if (passLayout == null) {
        break missingId;
      }

      id = R.id.passStrengthContainer;
      RelativeLayout passStrengthContainer = ViewBindings.findChildViewById(rootView, id);
      if (passStrengthContainer == null) {
        break missingId;
      }

      id = R.id.passView;
      PasswordStrengthView passView = ViewBindings.findChildViewById(rootView, id);
      if (passView == null) {
        break missingId;
      }

      id = R.id.txtHeaderName;
      CustomTextView txtHeaderName = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderName == null) {
        break missingId;
      }

      id = R.id.txtHeaderPass;
      CustomTextView txtHeaderPass = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderPass == null) {
        break missingId;
      }

      id = R.id.txtHeaderPassRep;
      CustomTextView txtHeaderPassRep = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderPassRep == null) {
        break missingId;
      }

      id = R.id.txtloadingState;
      CustomTextView txtloadingState = ViewBindings.findChildViewById(rootView, id);
      if (txtloadingState == null) {
        break missingId;
      }

      id = R.id.userLayout;
      RelativeLayout userLayout = ViewBindings.findChildViewById(rootView, id);
      if (userLayout == null) {
        break missingId;
      }

      // Reached only when every one of the eighteen lookups returned a view, so all constructor
      // arguments are non-null.
      return new WizardPage5PasswordBinding((LinearLayout) rootView, busyLayout, edtPass, edtPass2,
          edtUser, errorText, headerLayout, imgTopSymbol, loadingSpinner, naviLayout, pass2Container,
          passLayout, passStrengthContainer, passView, txtHeaderName, txtHeaderPass, txtHeaderPassRep,
          txtloadingState, userLayout);
    }
    // Resolves the failing id to its full resource name. For example, a missing txtloadingState
    // leaves id equal to R.id.txtloadingState, and the message ends with that entry's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
