/*
 * Wraps the user profile row layout in typed references to its ten views. inflate builds the view
 * tree from the layout and passes it to bind. bind looks up each view by id in a fixed order and
 * either returns a binding with all fields set or throws, naming the first id it could not find.
 * Callers reach the views through the final fields and the row itself through getRoot.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

/**
 * bind sets each field only after its view is found, so no field of a built instance is null.
 */
public final class ListRowUserprofileBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearButtonLayout btlDefaultProfile;

  @NonNull
  public final LinearButtonLayout btlSettings;

  @NonNull
  public final View centerMarker;

  @NonNull
  public final CustomImageView imgDefaultProfile;

  @NonNull
  public final CustomImageView imgProfile;

  @NonNull
  public final LinearButtonLayout mainLayout;

  @NonNull
  public final View rightMarker;

  @NonNull
  public final View seperator;

  @NonNull
  public final CustomTextView txtProfileDetails;

  @NonNull
  public final CustomTextView txtProfileName;

  public ListRowUserprofileBinding(@NonNull LinearLayout rootView,
      @NonNull LinearButtonLayout btlDefaultProfile, @NonNull LinearButtonLayout btlSettings,
      @NonNull View centerMarker, @NonNull CustomImageView imgDefaultProfile,
      @NonNull CustomImageView imgProfile, @NonNull LinearButtonLayout mainLayout,
      @NonNull View rightMarker, @NonNull View seperator, @NonNull CustomTextView txtProfileDetails,
      @NonNull CustomTextView txtProfileName) {
    this.rootView = rootView;
    this.btlDefaultProfile = btlDefaultProfile;
    this.btlSettings = btlSettings;
    this.centerMarker = centerMarker;
    this.imgDefaultProfile = imgDefaultProfile;
    this.imgProfile = imgProfile;
    this.mainLayout = mainLayout;
    this.rightMarker = rightMarker;
    this.seperator = seperator;
    this.txtProfileDetails = txtProfileDetails;
    this.txtProfileName = txtProfileName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowUserprofileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowUserprofileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the root is added afterwards only on request,
    // so bind always gets the row's own root; when attachToParent is true, parent must be non-null
    // or addView throws.
    View root = inflater.inflate(R.layout.list_row_userprofile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowUserprofileBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id always holds the id under test when a break happens. Example: if btlDefaultProfile is
      // found but btlSettings is absent, id is R.id.btlSettings and the message names it.
      id = R.id.btlDefaultProfile;
      // ViewBindings.findChildViewById searches the root's children and their descendants, not the
      // root itself, so each id must belong to a view inside the row.
      LinearButtonLayout btlDefaultProfile = ViewBindings.findChildViewById(rootView, id);
      if (btlDefaultProfile == null) {
        break missingId;
      }

      id = R.id.btlSettings;
      LinearButtonLayout btlSettings = ViewBindings.findChildViewById(rootView, id);
      if (btlSettings == null) {
        break missingId;
      }

      id = R.id.centerMarker;
      View centerMarker = ViewBindings.findChildViewById(rootView, id);
      if (centerMarker == null) {
        break missingId;
      }

      id = R.id.imgDefaultProfile;
      CustomImageView imgDefaultProfile = ViewBindings.findChildViewById(rootView, id);
      if (imgDefaultProfile == null) {
        break missingId;
      }

      id = R.id.imgProfile;
      CustomImageView imgProfile = ViewBindings.findChildViewById(rootView, id);
      if (imgProfile == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearButtonLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.rightMarker;
      View rightMarker = ViewBindings.findChildViewById(rootView, id);
      if (rightMarker == null) {
        break missingId;
      }

      id = R.id.seperator;
      View seperator = ViewBindings.findChildViewById(rootView, id);
      if (seperator == null) {
        break missingId;
      }

      id = R.id.txtProfileDetails;
      CustomTextView txtProfileDetails = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileDetails == null) {
        break missingId;
      }

      id = R.id.txtProfileName;
      CustomTextView txtProfileName = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileName == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ListRowUserprofileBinding((LinearLayout) rootView, btlDefaultProfile, btlSettings,
          centerMarker, imgDefaultProfile, imgProfile, mainLayout, rightMarker, seperator,
          txtProfileDetails, txtProfileName);
    }
    // getResourceName turns the numeric id into its full resource name for the message; the method
    // throws rather than return a binding with null fields.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
