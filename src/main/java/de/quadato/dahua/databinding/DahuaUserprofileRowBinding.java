/*
 * Holds typed references to the dahua_userprofile_row layout: a LinearButtonLayout root with an
 * image child and a text child. inflate builds the tree and passes its root to bind, which finds
 * both children by id and throws if either is missing.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.dahua.R;

public final class DahuaUserprofileRowBinding implements ViewBinding {
  @NonNull
  public final LinearButtonLayout rootView;

  @NonNull
  public final CustomImageView imgProfile;

  @NonNull
  public final CustomTextView txtProfile;

  /**
   * Both children are required. The constructor stores them without checks, so bind is the path
   * that ensures they are non-null.
   */
  public DahuaUserprofileRowBinding(@NonNull LinearButtonLayout rootView,
      @NonNull CustomImageView imgProfile, @NonNull CustomTextView txtProfile) {
    this.rootView = rootView;
    this.imgProfile = imgProfile;
    this.txtProfile = txtProfile;
  }

  @Override
  @NonNull
  public LinearButtonLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DahuaUserprofileRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DahuaUserprofileRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from parent while
    // still returning the row root itself. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dahua_userprofile_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DahuaUserprofileRowBinding bind(@NonNull View rootView) {
    int id;
    // img_profile is looked up before txt_profile, so when both are absent the error names
    // img_profile.
    missingId: {
      id = R.id.img_profile;
      CustomImageView imgProfile = ViewBindings.findChildViewById(rootView, id);
      if (imgProfile == null) {
        break missingId;
      }

      id = R.id.txt_profile;
      CustomTextView txtProfile = ViewBindings.findChildViewById(rootView, id);
      if (txtProfile == null) {
        break missingId;
      }

      // The root must be a LinearButtonLayout, or this cast throws ClassCastException.
      return new DahuaUserprofileRowBinding((LinearButtonLayout) rootView, imgProfile, txtProfile);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
