/*
 * Binds the view tree of R.layout.dialog_firmware_update, keeping two buttons and four
 * CustomTextViews in public final fields. The inflate overloads inflate the layout and delegate to
 * bind, so every binding passes the same id checks. bind finds each child beneath the root in
 * declaration order. It throws NullPointerException with the resource name of the first absent id;
 * otherwise it builds the binding around the root cast to RelativeLayout.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class DialogFirmwareUpdateBinding implements ViewBinding {
  /**
   * The view bind was given, and the one getRoot returns; the other six fields are views found by
   * id beneath it.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final CustomTextView textView;

  @NonNull
  public final CustomTextView title;

  @NonNull
  public final CustomTextView txtCurrentVersion;

  @NonNull
  public final CustomTextView txtNewVersion;

  public DialogFirmwareUpdateBinding(@NonNull RelativeLayout rootLayout,
      @NonNull Button btnCancel, @NonNull Button btnOk, @NonNull CustomTextView textView,
      @NonNull CustomTextView title, @NonNull CustomTextView txtCurrentVersion,
      @NonNull CustomTextView txtNewVersion) {
    this.rootLayout = rootLayout;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.textView = textView;
    this.title = title;
    this.txtCurrentVersion = txtCurrentVersion;
    this.txtNewVersion = txtNewVersion;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static DialogFirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the result is a free-standing tree that the caller places
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only to build layout params here; addView below attaches the
    // root, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_firmware_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFirmwareUpdateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run btnCancel first and stop at the first miss; if both btnOk and txtNewVersion
      // were absent, only btnOk would be reported because the break skips the rest.
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.textView;
      CustomTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.title;
      CustomTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.txtCurrentVersion;
      CustomTextView txtCurrentVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrentVersion == null) {
        break missingId;
      }

      id = R.id.txtNewVersion;
      CustomTextView txtNewVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtNewVersion == null) {
        break missingId;
      }

      return new DialogFirmwareUpdateBinding((RelativeLayout) rootView, btnCancel, btnOk, textView,
          title, txtCurrentVersion, txtNewVersion);
    }
    // getResourceName turns the int id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
