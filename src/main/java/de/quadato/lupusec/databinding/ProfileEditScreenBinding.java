/*
 * Gives typed access to the views of the profile edit layout and to one bindable
 * ProfileEditFragmentData object. It also offers static factories that either inflate the layout
 * or attach to a view tree that already exists. Each inflate overload ends in
 * ViewDataBinding.inflateInternal and each bind overload ends in ViewDataBinding.bind, always with
 * R.layout.profile_edit_screen, so the layout is named in one place per path. Overloads without a
 * component argument pass DataBindingUtil.getDefaultComponent(). A concrete subclass supplies
 * setData, and getData reads the stored object back from mData.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.checkbox.CheckBox;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.textbox.PasswordBox;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.profileedit.ProfileEditFragmentData;

/**
 * Abstract because setData has no body here; the view fields are final, so the set of views is
 * fixed when the binding is built and never changes afterwards.
 */
public abstract class ProfileEditScreenBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout addressLayout;

  @NonNull
  public final RelativeLayout aggregationLayout;

  @NonNull
  public final RelativeLayout autoLoginLayout;

  @NonNull
  public final AppCompatButton btnScanUID;

  @NonNull
  public final BusyLayout bulSaving;

  @NonNull
  public final CommonDialogView cdvDialog;

  @NonNull
  public final CheckBox chkP2P;

  @NonNull
  public final TextBox edtHost;

  @NonNull
  public final TextBox edtName;

  @NonNull
  public final TextBox edtPort;

  @NonNull
  public final TextBox edtUID;

  @NonNull
  public final TextBox edtUser;

  @NonNull
  public final RelativeLayout hostLayout;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final RelativeLayout nameLayout;

  @NonNull
  public final LinearLayout p2pLayout;

  @NonNull
  public final RelativeLayout passLayout;

  @NonNull
  public final RelativeLayout portLayout;

  @NonNull
  public final PasswordBox pwbPass;

  @NonNull
  public final Spinner spnType;

  @NonNull
  public final RelativeLayout sslLayout;

  @NonNull
  public final ScrollView ssvProfiles;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final CustomTextView txtHeaderHost;

  @NonNull
  public final CustomTextView txtHeaderName;

  @NonNull
  public final CustomTextView txtHeaderPass;

  @NonNull
  public final CustomTextView txtHeaderPort;

  @NonNull
  public final CustomTextView txtHeaderType;

  @NonNull
  public final CustomTextView txtHeaderUID;

  @NonNull
  public final CustomTextView txtHeaderUser;

  @NonNull
  public final CustomTextView txtHinweis;

  @NonNull
  public final CustomTextView txtLupusec;

  @NonNull
  public final RelativeLayout typeLayout;

  @NonNull
  public final RelativeLayout uidLayout;

  @NonNull
  public final CheckBox useAutoLogin;

  @NonNull
  public final CheckBox useSSL;

  @NonNull
  public final RelativeLayout userLayout;

  @Bindable
  public ProfileEditFragmentData mData;

  /**
   * The first three arguments go straight to ViewDataBinding, which uses _localFieldCount to size
   * its tracking of observed fields. Each view argument is stored as given, so callers must pass
   * the views in parameter order; swapping two views of the same type would compile but wire the
   * wrong widget to a field.
   */
  public ProfileEditScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout addressLayout, RelativeLayout aggregationLayout,
      RelativeLayout autoLoginLayout, AppCompatButton btnScanUID, BusyLayout bulSaving,
      CommonDialogView cdvDialog, CheckBox chkP2P, TextBox edtHost, TextBox edtName, TextBox edtPort,
      TextBox edtUID, TextBox edtUser, RelativeLayout hostLayout, CustomImageView imgTopSymbol,
      RelativeLayout nameLayout, LinearLayout p2pLayout, RelativeLayout passLayout,
      RelativeLayout portLayout, PasswordBox pwbPass, Spinner spnType, RelativeLayout sslLayout,
      ScrollView ssvProfiles, TitleBarView titleBar, CustomTextView txtHeaderHost,
      CustomTextView txtHeaderName, CustomTextView txtHeaderPass, CustomTextView txtHeaderPort,
      CustomTextView txtHeaderType, CustomTextView txtHeaderUID, CustomTextView txtHeaderUser,
      CustomTextView txtHinweis, CustomTextView txtLupusec, RelativeLayout typeLayout,
      RelativeLayout uidLayout, CheckBox useAutoLogin, CheckBox useSSL, RelativeLayout userLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addressLayout = addressLayout;
    this.aggregationLayout = aggregationLayout;
    this.autoLoginLayout = autoLoginLayout;
    this.btnScanUID = btnScanUID;
    this.bulSaving = bulSaving;
    this.cdvDialog = cdvDialog;
    this.chkP2P = chkP2P;
    this.edtHost = edtHost;
    this.edtName = edtName;
    this.edtPort = edtPort;
    this.edtUID = edtUID;
    this.edtUser = edtUser;
    this.hostLayout = hostLayout;
    this.imgTopSymbol = imgTopSymbol;
    this.nameLayout = nameLayout;
    this.p2pLayout = p2pLayout;
    this.passLayout = passLayout;
    this.portLayout = portLayout;
    this.pwbPass = pwbPass;
    this.spnType = spnType;
    this.sslLayout = sslLayout;
    this.ssvProfiles = ssvProfiles;
    this.titleBar = titleBar;
    this.txtHeaderHost = txtHeaderHost;
    this.txtHeaderName = txtHeaderName;
    this.txtHeaderPass = txtHeaderPass;
    this.txtHeaderPort = txtHeaderPort;
    this.txtHeaderType = txtHeaderType;
    this.txtHeaderUID = txtHeaderUID;
    this.txtHeaderUser = txtHeaderUser;
    this.txtHinweis = txtHinweis;
    this.txtLupusec = txtLupusec;
    this.typeLayout = typeLayout;
    this.uidLayout = uidLayout;
    this.useAutoLogin = useAutoLogin;
    this.useSSL = useSSL;
    this.userLayout = userLayout;
  }

  /**
   * Only declared here, so what gets stored and which views are refreshed depends on the subclass;
   * getData returns whatever value ends up in mData.
   */
  public abstract void setData(@Nullable ProfileEditFragmentData data);

  @Nullable
  public ProfileEditFragmentData getData() {
    return mData;
  }

  @NonNull
  public static ProfileEditScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default component. When attachToRoot is true, the inflated tree is added
    // to root; when it is false, root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ProfileEditScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The explicit type argument makes inflateInternal return this binding type, so callers get
    // the named view fields without a cast.
    return ViewDataBinding.<ProfileEditScreenBinding>inflateInternal(inflater, R.layout.profile_edit_screen, root, attachToRoot, component);
  }

  @NonNull
  public static ProfileEditScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Reaches the two-argument overload below, which inflates without a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ProfileEditScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the tree is created detached, and the root
    // element's layout parameters from the XML are ignored until the caller adds the view to a
    // parent.
    return ViewDataBinding.<ProfileEditScreenBinding>inflateInternal(inflater, R.layout.profile_edit_screen, null, false, component);
  }

  public static ProfileEditScreenBinding bind(@NonNull View view) {
    // For a view already inflated from this layout; it uses the default component, like the
    // inflate overloads that take none.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProfileEditScreenBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind returns the general binding type for the given layout id, so the cast
    // narrows it. This assumes the view really came from profile_edit_screen.
    return (ProfileEditScreenBinding)bind(component, view, R.layout.profile_edit_screen);
  }
}
