/*
 * Declares the data-binding class for one email recipient row: three view references, two bindable
 * variables and static factory methods. The setters are abstract; the subclass stores the
 * variables, marks them dirty and refreshes the row, while the getters here only read the stored
 * fields. Every inflate and bind overload ends in ViewDataBinding with the recipient row layout,
 * using the default binding component unless one is given.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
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
import de.quadato.dahua.fragments.recorder.emailconfiguration.EmailConfigRecipients;

public abstract class RecorderEmailConfigurationRecipientRowBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout btlSwitchRecipient;

  @NonNull
  public final AppCompatImageButton imbDeleteRecipient;

  @NonNull
  public final CustomTextView txtRecipientName;

  /**
   * List model the row acts on; a click on the delete button calls its select method with
   * mRecipient, and does nothing while this is null.
   */
  @Bindable
  public EmailConfigRecipients mRecipients;

  /**
   * Recipient text shown in txtRecipientName and passed to select on click.
   */
  @Bindable
  public String mRecipient;

  /**
   * Called by the implementing subclass with the views it mapped from the layout; _localFieldCount
   * is the number of observed objects it tracks.
   */
  public RecorderEmailConfigurationRecipientRowBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout btlSwitchRecipient,
      AppCompatImageButton imbDeleteRecipient, CustomTextView txtRecipientName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btlSwitchRecipient = btlSwitchRecipient;
    this.imbDeleteRecipient = imbDeleteRecipient;
    this.txtRecipientName = txtRecipientName;
  }

  /**
   * Implementations store the value in mRecipients and schedule a rebind, so getRecipients and the
   * click handler see it.
   */
  public abstract void setRecipients(@Nullable EmailConfigRecipients recipients);

  @Nullable
  public EmailConfigRecipients getRecipients() {
    return mRecipients;
  }

  public abstract void setRecipient(@Nullable String recipient);

  @Nullable
  public String getRecipient() {
    return mRecipient;
  }

  @NonNull
  public static RecorderEmailConfigurationRecipientRowBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RecorderEmailConfigurationRecipientRowBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RecorderEmailConfigurationRecipientRowBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // Inflates the recipient row layout through ViewDataBinding, which attaches it to root only
    // when attachToRoot is true.
    return ViewDataBinding.<RecorderEmailConfigurationRecipientRowBinding>inflateInternal(inflater, de.quadato.dahua.R.layout.recorder_email_configuration_recipient_row, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static RecorderEmailConfigurationRecipientRowBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<RecorderEmailConfigurationRecipientRowBinding>inflateInternal(inflater, de.quadato.dahua.R.layout.recorder_email_configuration_recipient_row, null, false, component);
  }

  public static RecorderEmailConfigurationRecipientRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RecorderEmailConfigurationRecipientRowBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds an already inflated row root; the layout id tells ViewDataBinding which binding class
    // to build.
    return (RecorderEmailConfigurationRecipientRowBinding)bind(component, view, de.quadato.dahua.R.layout.recorder_email_configuration_recipient_row);
  }
}
