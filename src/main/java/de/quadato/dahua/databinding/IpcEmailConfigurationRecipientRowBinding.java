/*
 * Abstract data-binding base for one recipient row of the email configuration screen. It exposes
 * three views plus two bindable variables: the row's recipient string and the shared
 * EmailConfigRecipients object. Subclasses implement the setters and decide how changes reach the
 * views. The static inflate and bind methods pass the default DataBindingComponent to
 * ViewDataBinding and DataBindingUtil, which return the concrete subclass registered for this
 * layout.
 */
package de.quadato.dahua.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.dahua.R;
import de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfigRecipients;

public abstract class IpcEmailConfigurationRecipientRowBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout btlSwitchRecipient;

  @NonNull
  public final AppCompatImageButton imbDeleteRecipient;

  @NonNull
  public final CustomTextView txtRecipientName;

  /**
   * Written by the subclass setter; the Impl shows it as the row text and passes it on when the
   * delete button is clicked.
   */
  @Bindable
  public String mRecipient;

  /**
   * Shared object that receives the click; the Impl observes it through registration slot 0.
   */
  @Bindable
  public EmailConfigRecipients mRecipients;

  /**
   * _localFieldCount is the number of observable slots the subclass watches; the Impl passes 1.
   */
  public IpcEmailConfigurationRecipientRowBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout btlSwitchRecipient,
      AppCompatImageButton imbDeleteRecipient, CustomTextView txtRecipientName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btlSwitchRecipient = btlSwitchRecipient;
    this.imbDeleteRecipient = imbDeleteRecipient;
    this.txtRecipientName = txtRecipientName;
  }

  /**
   * A plain field write would not refresh the row; the Impl's override also marks the value dirty
   * and requests a rebind.
   */
  public abstract void setRecipient(@Nullable String recipient);

  @Nullable
  public String getRecipient() {
    return mRecipient;
  }

  public abstract void setRecipients(@Nullable EmailConfigRecipients recipients);

  @Nullable
  public EmailConfigRecipients getRecipients() {
    return mRecipients;
  }

  @NonNull
  public static IpcEmailConfigurationRecipientRowBinding inflate(
      @NonNull android.view.LayoutInflater inflater) {
    // Uses the default component, so any binding adapters set via
    // DataBindingUtil.setDefaultComponent apply.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static IpcEmailConfigurationRecipientRowBinding inflate(
      @NonNull android.view.LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static IpcEmailConfigurationRecipientRowBinding inflate(
      @NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
    // Null root and false attach, so the caller must add the returned root to a parent itself.
    return ViewDataBinding.<IpcEmailConfigurationRecipientRowBinding>inflateInternal(inflater, R.layout.ipc_email_configuration_recipient_row, null, false, component);
  }

  @NonNull
  @Deprecated
  public static IpcEmailConfigurationRecipientRowBinding inflate(
      @NonNull android.view.LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<IpcEmailConfigurationRecipientRowBinding>inflateInternal(inflater, R.layout.ipc_email_configuration_recipient_row, root, attachToRoot, component);
  }

  @NonNull
  public static IpcEmailConfigurationRecipientRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static IpcEmailConfigurationRecipientRowBinding bind(@NonNull View view,
      @Nullable Object component) {
    // ViewDataBinding's bind looks up the binding class by layout ID; the cast holds when the view
    // was inflated from this row layout.
    return (IpcEmailConfigurationRecipientRowBinding)bind(component, view, R.layout.ipc_email_configuration_recipient_row);
  }
}
