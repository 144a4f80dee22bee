/*
 * Binds the registration list row, a LinearLayout root holding a delete Button and a
 * CustomTextView, to typed fields. Every inflation path passes through bind. bind requires both
 * children and otherwise throws a NullPointerException naming the first missing ID.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.dahua.R;

public final class ListRowIpcRegistrationBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnDelRegistration;

  @NonNull
  public final CustomTextView txtRegistrationType;

  public ListRowIpcRegistrationBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnDelRegistration, @NonNull CustomTextView txtRegistrationType) {
    this.rootView = rootView;
    this.btnDelRegistration = btnDelRegistration;
    this.txtRegistrationType = txtRegistrationType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowIpcRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowIpcRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params because the inflater never attaches. With
    // attachToParent true, addView adds the row and requires a non-null parent.
    View root = inflater.inflate(R.layout.list_row_ipc_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowIpcRegistrationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The button is checked before the text view, so if both are absent only btnDelRegistration
      // is reported.
      id = R.id.btnDelRegistration;
      Button btnDelRegistration = ViewBindings.findChildViewById(rootView, id);
      if (btnDelRegistration == null) {
        break missingId;
      }

      id = R.id.txtRegistrationType;
      CustomTextView txtRegistrationType = ViewBindings.findChildViewById(rootView, id);
      if (txtRegistrationType == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the layout root is not a LinearLayout.
      return new ListRowIpcRegistrationBinding((LinearLayout) rootView, btnDelRegistration,
          txtRegistrationType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
