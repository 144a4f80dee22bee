package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class ListRowLicenseblockBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CustomTextView txtCopyrightOwner;

  @NonNull
  public final CustomTextView txtLibraryTitle;

  @NonNull
  public final CustomTextView txtLicensing;

  public ListRowLicenseblockBinding(@NonNull LinearLayout rootView,
      @NonNull CustomTextView txtCopyrightOwner, @NonNull CustomTextView txtLibraryTitle,
      @NonNull CustomTextView txtLicensing) {
    this.rootView = rootView;
    this.txtCopyrightOwner = txtCopyrightOwner;
    this.txtLibraryTitle = txtLibraryTitle;
    this.txtLicensing = txtLicensing;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowLicenseblockBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching, so the root's own layout params are not applied from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowLicenseblockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflating, so a true attachToParent requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.list_row_licenseblock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowLicenseblockBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing leaves the block with its id.
    int id;
    missingId: {
      id = R.id.txtCopyrightOwner;
      CustomTextView txtCopyrightOwner = ViewBindings.findChildViewById(rootView, id);
      if (txtCopyrightOwner == null) {
        break missingId;
      }

      id = R.id.txtLibraryTitle;
      CustomTextView txtLibraryTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtLibraryTitle == null) {
        break missingId;
      }

      id = R.id.txtLicensing;
      CustomTextView txtLicensing = ViewBindings.findChildViewById(rootView, id);
      if (txtLicensing == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ListRowLicenseblockBinding((LinearLayout) rootView, txtCopyrightOwner,
          txtLibraryTitle, txtLicensing);
    }
    // Uses the id of the lookup that failed, since each step overwrites id before its check, so
    // the message names exactly the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
