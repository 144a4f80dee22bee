/*
 * Gives typed access to the login_screen layout: a RelativeLayout root plus 24 named descendant
 * views. Instances come from inflate, which inflates the layout and optionally attaches it, or
 * from bind on an existing tree. bind resolves every id before calling the constructor, so a
 * binding it returns never holds a null view. When a lookup fails, bind stops at that first
 * missing id and throws with its resource name instead of returning a partial binding.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.PasswordStrengthView;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.colorprogressbar.ColorProgressBar;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.common.views.webview.CustomWebView;
import de.quadato.lupusec.R;

public final class LoginScreenBinding implements ViewBinding {
  /**
   * The layout's top-level view, returned by getRoot; unlike the other fields it is not looked up
   * by id in bind.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final Button btnChangePasswordAndLogin;

  @NonNull
  public final BusyLayout changeDefaultPasswordLayout;

  @NonNull
  public final TextBox editPassword;

  @NonNull
  public final CustomTextView errorText;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final CustomImageView imgPage0;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final RelativeLayout loadingLayout;

  @NonNull
  public final ColorProgressBar loadingSpinner;

  @NonNull
  public final ConstraintLayout loginLayout;

  @NonNull
  public final CustomWebView logoutWebView;

  @NonNull
  public final RelativeLayout pass2Container;

  @NonNull
  public final RelativeLayout passLayout;

  @NonNull
  public final RelativeLayout passStrengthContainer;

  @NonNull
  public final PasswordStrengthView passView;

  @NonNull
  public final TextBox pwbPass;

  @NonNull
  public final TextBox pwbPass2;

  @NonNull
  public final CustomTextView txtHeaderName;

  @NonNull
  public final CustomTextView txtHeaderPass;

  @NonNull
  public final CustomTextView txtHeaderPassRep;

  @NonNull
  public final CustomTextView txtUser;

  @NonNull
  public final CustomTextView txtloadingState;

  @NonNull
  public final RelativeLayout userLayout;

  /**
   * Stores the references as given, without null checks; bind is what guarantees each argument was
   * found, so a direct caller must itself pass non-null views from one inflated tree.
   */
  public LoginScreenBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout bottomLayout,
      @NonNull Button btnChangePasswordAndLogin,
      @NonNull BusyLayout changeDefaultPasswordLayout, @NonNull TextBox editPassword,
      @NonNull CustomTextView errorText, @NonNull LinearLayout headerLayout,
      @NonNull CustomImageView imgPage0, @NonNull CustomImageView imgTopSymbol,
      @NonNull RelativeLayout loadingLayout, @NonNull ColorProgressBar loadingSpinner,
      @NonNull ConstraintLayout loginLayout, @NonNull CustomWebView logoutWebView,
      @NonNull RelativeLayout pass2Container, @NonNull RelativeLayout passLayout,
      @NonNull RelativeLayout passStrengthContainer, @NonNull PasswordStrengthView passView,
      @NonNull TextBox pwbPass, @NonNull TextBox pwbPass2, @NonNull CustomTextView txtHeaderName,
      @NonNull CustomTextView txtHeaderPass, @NonNull CustomTextView txtHeaderPassRep,
      @NonNull CustomTextView txtUser, @NonNull CustomTextView txtloadingState,
      @NonNull RelativeLayout userLayout) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.btnChangePasswordAndLogin = btnChangePasswordAndLogin;
    this.changeDefaultPasswordLayout = changeDefaultPasswordLayout;
    this.editPassword = editPassword;
    this.errorText = errorText;
    this.headerLayout = headerLayout;
    this.imgPage0 = imgPage0;
    this.imgTopSymbol = imgTopSymbol;
    this.loadingLayout = loadingLayout;
    this.loadingSpinner = loadingSpinner;
    this.loginLayout = loginLayout;
    this.logoutWebView = logoutWebView;
    this.pass2Container = pass2Container;
    this.passLayout = passLayout;
    this.passStrengthContainer = passStrengthContainer;
    this.passView = passView;
    this.pwbPass = pwbPass;
    this.pwbPass2 = pwbPass2;
    this.txtHeaderName = txtHeaderName;
    this.txtHeaderPass = txtHeaderPass;
    this.txtHeaderPassRep = txtHeaderPassRep;
    this.txtUser = txtUser;
    this.txtloadingState = txtloadingState;
    this.userLayout = userLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no parent-derived layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, while a non-null parent still supplies layout
    // params; attaching is done explicitly below, so attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.login_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so if a required view is missing the root has already been added
    // to parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static LoginScreenBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Every break leaves this block with id holding the lookup that failed and skips the return
    // inside, so the code after the block runs only for a missing view.
    missingId: {
      id = R.id.bottomLayout;
      // The view type comes from the variable it is assigned to; a view with this id but another
      // class fails with ClassCastException rather than the missing-view message.
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      // Lookups run in field order, so only the first missing id in this sequence is reported even
      // if several are absent.
      id = R.id.btnChangePasswordAndLogin;
      Button btnChangePasswordAndLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePasswordAndLogin == null) {
        break missingId;
      }

      id = R.id.changeDefaultPasswordLayout;
      BusyLayout changeDefaultPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (changeDefaultPasswordLayout == null) {
        break missingId;
      }

      id = R.id.editPassword;
      TextBox editPassword = ViewBindings.findChildViewById(rootView, id);
      if (editPassword == null) {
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

      id = R.id.imgPage0;
      CustomImageView imgPage0 = ViewBindings.findChildViewById(rootView, id);
      if (imgPage0 == null) {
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
      ColorProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.loginLayout;
      ConstraintLayout loginLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginLayout == null) {
        break missingId;
      }

      // Like every other lookup here, this one is required: a layout without it cannot be bound at
      // all.
      id = R.id.logoutWebView;
      CustomWebView logoutWebView = ViewBindings.findChildViewById(rootView, id);
      if (logoutWebView == null) {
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

      id = R.id.pwbPass;
      TextBox pwbPass = ViewBindings.findChildViewById(rootView, id);
      if (pwbPass == null) {
        break missingId;
      }

      id = R.id.pwbPass2;
      TextBox pwbPass2 = ViewBindings.findChildViewById(rootView, id);
      if (pwbPass2 == null) {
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

      id = R.id.txtUser;
      CustomTextView txtUser = ViewBindings.findChildViewById(rootView, id);
      if (txtUser == null) {
        break missingId;
      }

      id = R.id.txtloadingState;
      CustomTextView txtloadingState = ViewBindings.findChildViewById(rootView, id);
      if (txtloadingState == null) {
        break missingId;
      }

      id = R.id.userLayout;
      // Last lookup; reaching the return below means all 24 views were found.
      RelativeLayout userLayout = ViewBindings.findChildViewById(rootView, id);
      if (userLayout == null) {
        break missingId;
      }

      // The root itself is cast, so a layout whose top-level view is not a RelativeLayout fails
      // here with ClassCastException.
      return new LoginScreenBinding((RelativeLayout) rootView, bottomLayout,
          btnChangePasswordAndLogin, changeDefaultPasswordLayout, editPassword, errorText,
          headerLayout, imgPage0, imgTopSymbol, loadingLayout, loadingSpinner, loginLayout,
          logoutWebView, pass2Container, passLayout, passStrengthContainer, passView, pwbPass,
          pwbPass2, txtHeaderName, txtHeaderPass, txtHeaderPassRep, txtUser, txtloadingState,
          userLayout);
    }
    // getResourceName yields the full package:type/entry form, so if txtUser were the first absent
    // view the message would end in ":id/txtUser" with the app package in front.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
