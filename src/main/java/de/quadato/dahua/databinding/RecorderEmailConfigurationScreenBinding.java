/*
 * Exposes the views of the recorder_email_configuration_screen layout as typed final fields and
 * holds two bindable values, an EmailConfig and an EmailConfigRecipients. The static inflate and
 * bind methods create instances: each passes the layout id and a data binding component to
 * ViewDataBinding, which builds the concrete binding and fills the fields through the constructor.
 * The view fields are assigned once and never change afterwards. The two values change through the
 * abstract setters, while the getters only return the stored m-prefixed fields.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customspinner.CustomSpinner;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchview.Switch;
import de.quadato.common.views.textbox.PasswordBox;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;
import de.quadato.dahua.fragments.recorder.emailconfiguration.EmailConfig;
import de.quadato.dahua.fragments.recorder.emailconfiguration.EmailConfigRecipients;

/**
 * Abstract binding for the recorder_email_configuration_screen layout. It holds one final
 * reference per view with an id, plus the two bindable values. Subclasses supply the setters, so
 * all code should go through this type, not a concrete one.
 */
public abstract class RecorderEmailConfigurationScreenBinding extends ViewDataBinding {
  /**
   * Each view field is assigned once in the constructor from the argument of the same name and is
   * final, so a reference taken from it stays valid for the life of the binding; the NonNull
   * annotation lets callers use it without a null check.
   */
  @NonNull
  public final LinearLayout addRowLayout;

  @NonNull
  public final RelativeButtonLayout btlAddRecipients;

  @NonNull
  public final AppCompatImageButton btnConfirmRecipients;

  @NonNull
  public final Button btnEmailTest;

  @NonNull
  public final BusyLayout bulEmailTest;

  @NonNull
  public final BusyLayout bulLogin;

  @NonNull
  public final CommonDialogView cdvDialog;

  @NonNull
  public final CustomSpinner cusEncryption;

  @NonNull
  public final TextBox edtAddRecipients;

  @NonNull
  public final TextBox edtHealthReport;

  @NonNull
  public final TextBox edtPort;

  @NonNull
  public final TextBox edtSendAddress;

  @NonNull
  public final TextBox edtSmtpServer;

  @NonNull
  public final TextBox edtSubject;

  @NonNull
  public final TextBox edtUser;

  @NonNull
  public final LinearLayout emailConfigLayout;

  @NonNull
  public final LinearLayout emailConfigLayout2;

  @NonNull
  public final CustomImageView emailConfigTopSymbol;

  @NonNull
  public final CustomImageView emailConfigTopSymbol2;

  @NonNull
  public final RelativeLayout encryptionLayout;

  @NonNull
  public final RelativeLayout healthReportLayout;

  @NonNull
  public final CustomImageView imbAddRecipients;

  @NonNull
  public final RelativeLayout mainTile;

  @NonNull
  public final RelativeLayout normalLayout;

  @NonNull
  public final RelativeLayout passLayout;

  @NonNull
  public final RelativeLayout portLayout;

  @NonNull
  public final PasswordBox pwbPass;

  @NonNull
  public final RecyclerView rcvRecipients;

  @NonNull
  public final LinearLayout recipientsContainer;

  @NonNull
  public final RelativeLayout sendAddressLayout;

  @NonNull
  public final RelativeLayout smtpServerLayout;

  @NonNull
  public final SnapScrollView ssvMotion;

  @NonNull
  public final RelativeLayout subjectLayout;

  @NonNull
  public final Switch swiAnonym;

  @NonNull
  public final Switch swiAttachment;

  @NonNull
  public final Switch swiHealthReport;

  @NonNull
  public final RelativeLayout thirdTile;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final CustomTextView txtAddRecipients;

  @NonNull
  public final CustomTextView txtEncryption;

  @NonNull
  public final CustomTextView txtHeaderPass;

  @NonNull
  public final CustomTextView txtHeaderPort;

  @NonNull
  public final CustomTextView txtHeaderUser;

  @NonNull
  public final CustomTextView txtHealthReport;

  @NonNull
  public final CustomTextView txtHealthReportInfo;

  @NonNull
  public final CustomTextView txtRecipients;

  @NonNull
  public final CustomTextView txtSendAddress;

  @NonNull
  public final CustomTextView txtSmtpServer;

  @NonNull
  public final CustomTextView txtSubject;

  @NonNull
  public final RelativeLayout userLayout;

  /**
   * Stored value of the emaildata variable, null until a value is stored; getEmaildata returns
   * exactly this field.
   */
  @Bindable
  public EmailConfig mEmaildata;

  /**
   * Stored value of the recipients variable, null until a value is stored; getRecipients returns
   * exactly this field.
   */
  @Bindable
  public EmailConfigRecipients mRecipients;

  /**
   * The view arguments follow the field declarations in alphabetical order, and each is assigned
   * to the field of the same name; several share a type, such as the TextBox, CustomTextView and
   * RelativeLayout groups, so two swapped arguments of one type would still compile but bind the
   * wrong view.
   */
  public RecorderEmailConfigurationScreenBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout addRowLayout, RelativeButtonLayout btlAddRecipients,
      AppCompatImageButton btnConfirmRecipients, Button btnEmailTest, BusyLayout bulEmailTest,
      BusyLayout bulLogin, CommonDialogView cdvDialog, CustomSpinner cusEncryption,
      TextBox edtAddRecipients, TextBox edtHealthReport, TextBox edtPort, TextBox edtSendAddress,
      TextBox edtSmtpServer, TextBox edtSubject, TextBox edtUser, LinearLayout emailConfigLayout,
      LinearLayout emailConfigLayout2, CustomImageView emailConfigTopSymbol,
      CustomImageView emailConfigTopSymbol2, RelativeLayout encryptionLayout,
      RelativeLayout healthReportLayout, CustomImageView imbAddRecipients,
      RelativeLayout mainTile, RelativeLayout normalLayout, RelativeLayout passLayout,
      RelativeLayout portLayout, PasswordBox pwbPass, RecyclerView rcvRecipients,
      LinearLayout recipientsContainer, RelativeLayout sendAddressLayout,
      RelativeLayout smtpServerLayout, SnapScrollView ssvMotion, RelativeLayout subjectLayout,
      Switch swiAnonym, Switch swiAttachment, Switch swiHealthReport, RelativeLayout thirdTile,
      TitleBarView titleBar, CustomTextView txtAddRecipients, CustomTextView txtEncryption,
      CustomTextView txtHeaderPass, CustomTextView txtHeaderPort, CustomTextView txtHeaderUser,
      CustomTextView txtHealthReport, CustomTextView txtHealthReportInfo,
      CustomTextView txtRecipients, CustomTextView txtSendAddress, CustomTextView txtSmtpServer,
      CustomTextView txtSubject, RelativeLayout userLayout) {
    // Hands the binding component, the root view and the local field count to ViewDataBinding
    // before any field is set, as Java requires the super call first.
    super(_bindingComponent, _root, _localFieldCount);
    this.addRowLayout = addRowLayout;
    this.btlAddRecipients = btlAddRecipients;
    this.btnConfirmRecipients = btnConfirmRecipients;
    this.btnEmailTest = btnEmailTest;
    this.bulEmailTest = bulEmailTest;
    this.bulLogin = bulLogin;
    this.cdvDialog = cdvDialog;
    this.cusEncryption = cusEncryption;
    this.edtAddRecipients = edtAddRecipients;
    this.edtHealthReport = edtHealthReport;
    this.edtPort = edtPort;
    this.edtSendAddress = edtSendAddress;
    this.edtSmtpServer = edtSmtpServer;
    this.edtSubject = edtSubject;
    this.edtUser = edtUser;
    this.emailConfigLayout = emailConfigLayout;
    this.emailConfigLayout2 = emailConfigLayout2;
    this.emailConfigTopSymbol = emailConfigTopSymbol;
    this.emailConfigTopSymbol2 = emailConfigTopSymbol2;
    this.encryptionLayout = encryptionLayout;
    this.healthReportLayout = healthReportLayout;
    this.imbAddRecipients = imbAddRecipients;
    this.mainTile = mainTile;
    this.normalLayout = normalLayout;
    this.passLayout = passLayout;
    this.portLayout = portLayout;
    this.pwbPass = pwbPass;
    this.rcvRecipients = rcvRecipients;
    this.recipientsContainer = recipientsContainer;
    this.sendAddressLayout = sendAddressLayout;
    this.smtpServerLayout = smtpServerLayout;
    this.ssvMotion = ssvMotion;
    this.subjectLayout = subjectLayout;
    this.swiAnonym = swiAnonym;
    this.swiAttachment = swiAttachment;
    this.swiHealthReport = swiHealthReport;
    this.thirdTile = thirdTile;
    this.titleBar = titleBar;
    this.txtAddRecipients = txtAddRecipients;
    this.txtEncryption = txtEncryption;
    this.txtHeaderPass = txtHeaderPass;
    this.txtHeaderPort = txtHeaderPort;
    this.txtHeaderUser = txtHeaderUser;
    this.txtHealthReport = txtHealthReport;
    this.txtHealthReportInfo = txtHealthReportInfo;
    this.txtRecipients = txtRecipients;
    this.txtSendAddress = txtSendAddress;
    this.txtSmtpServer = txtSmtpServer;
    this.txtSubject = txtSubject;
    this.userLayout = userLayout;
  }

  /**
   * Abstract here, so the concrete binding decides how a new value reaches the views; getEmaildata
   * does not call it and only reads mEmaildata.
   */
  public abstract void setEmaildata(@Nullable EmailConfig emaildata);

  @Nullable
  public EmailConfig getEmaildata() {
    return mEmaildata;
  }

  /**
   * Abstract like setEmaildata; a null argument is allowed by the annotation, and getRecipients
   * then reads back whatever mRecipients holds.
   */
  public abstract void setRecipients(@Nullable EmailConfigRecipients recipients);

  @Nullable
  public EmailConfigRecipients getRecipients() {
    return mRecipients;
  }

  /**
   * Uses the default component from DataBindingUtil, which is null unless the app set one, and
   * forwards to the four-argument inflate; with attachToRoot true the inflated layout is added to
   * root, with false root only supplies layout parameters.
   */
  @NonNull
  public static RecorderEmailConfigurationScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates without a parent and without attaching, so the layout's root is not given layout
   * parameters from any parent; the caller must add binding.getRoot() to a view group itself.
   */
  @NonNull
  public static RecorderEmailConfigurationScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * For a view tree already inflated from this layout, for example by a fragment or an include;
   * the view is expected to be the root of recorder_email_configuration_screen, since that layout
   * id decides which binding is built.
   */
  public static RecorderEmailConfigurationScreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates R.layout.recorder_email_configuration_screen through inflateInternal, which creates
   * the concrete binding for that layout id and passes component on to it; the non-deprecated
   * overloads call this with the default component.
   */
  @Deprecated
  @NonNull
  public static RecorderEmailConfigurationScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RecorderEmailConfigurationScreenBinding>inflateInternal(inflater, R.layout.recorder_email_configuration_screen, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static RecorderEmailConfigurationScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument inflate with a null parent and attachToRoot false, so the root
    // view is returned detached.
    return ViewDataBinding.<RecorderEmailConfigurationScreenBinding>inflateInternal(inflater, R.layout.recorder_email_configuration_screen, null, false, component);
  }

  @Deprecated
  public static RecorderEmailConfigurationScreenBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells the data binding mapper which binding class to create for the view; the
    // result is typed as ViewDataBinding and is cast down to this abstract type.
    return (RecorderEmailConfigurationScreenBinding)bind(component, view, R.layout.recorder_email_configuration_screen);
  }
}
