/*
 * Wraps the list_row_rec_recording_row layout in typed, final fields, so code can reach a row's
 * three images and three text views without repeated id lookups. Both inflate overloads build the
 * view tree, attach it only if asked, and pass the root to bind. bind resolves every child by id
 * and returns a binding only when all of them exist; otherwise it throws, naming the missing id.
 * The root is also exposed as btlRow, so those two fields hold the same LinearButtonLayout.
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

public final class ListRowRecRecordingRowBinding implements ViewBinding {
  @NonNull
  public final LinearButtonLayout rootView;

  @NonNull
  public final LinearButtonLayout btlRow;

  @NonNull
  public final CustomImageView imgReason;

  @NonNull
  public final CustomImageView imgStream;

  @NonNull
  public final CustomImageView imgType;

  @NonNull
  public final CustomTextView txtChannel;

  @NonNull
  public final CustomTextView txtDuration;

  @NonNull
  public final CustomTextView txtTime;

  /**
   * Stores the views exactly as given. Through bind, each argument has already been checked for
   * null, and rootView and btlRow are the same object.
   */
  public ListRowRecRecordingRowBinding(@NonNull LinearButtonLayout rootView,
      @NonNull LinearButtonLayout btlRow, @NonNull CustomImageView imgReason,
      @NonNull CustomImageView imgStream, @NonNull CustomImageView imgType,
      @NonNull CustomTextView txtChannel, @NonNull CustomTextView txtDuration,
      @NonNull CustomTextView txtTime) {
    this.rootView = rootView;
    this.btlRow = btlRow;
    this.imgReason = imgReason;
    this.imgStream = imgStream;
    this.imgType = imgType;
    this.txtChannel = txtChannel;
    this.txtDuration = txtDuration;
    this.txtTime = txtTime;
  }

  @Override
  @NonNull
  public LinearButtonLayout getRoot() {
    // Returns the object that btlRow also refers to, so a change made through either field shows
    // in the other.
    return rootView;
  }

  @NonNull
  public static ListRowRecRecordingRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not resolved against any container, and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowRecRecordingRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. Passing parent only lets it build layout params
    // suited to that container. Attaching happens by hand below, so attachToParent set to true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.list_row_rec_recording_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowRecRecordingRowBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching. A break from this labeled block therefore leaves
    // id naming the first absent view in this fixed order, and later views are not searched.
    missingId: {
      // btlRow has no lookup of its own; the root itself is cast. A root of another type fails
      // here with a ClassCastException, not with the missing-view error below.
      LinearButtonLayout btlRow = (LinearButtonLayout) rootView;

      id = R.id.imgReason;
      CustomImageView imgReason = ViewBindings.findChildViewById(rootView, id);
      if (imgReason == null) {
        break missingId;
      }

      id = R.id.imgStream;
      CustomImageView imgStream = ViewBindings.findChildViewById(rootView, id);
      if (imgStream == null) {
        break missingId;
      }

      id = R.id.imgType;
      CustomImageView imgType = ViewBindings.findChildViewById(rootView, id);
      if (imgType == null) {
        break missingId;
      }

      id = R.id.txtChannel;
      CustomTextView txtChannel = ViewBindings.findChildViewById(rootView, id);
      if (txtChannel == null) {
        break missingId;
      }

      id = R.id.txtDuration;
      CustomTextView txtDuration = ViewBindings.findChildViewById(rootView, id);
      if (txtDuration == null) {
        break missingId;
      }

      id = R.id.txtTime;
      CustomTextView txtTime = ViewBindings.findChildViewById(rootView, id);
      if (txtTime == null) {
        break missingId;
      }

      return new ListRowRecRecordingRowBinding((LinearButtonLayout) rootView, btlRow, imgReason,
          imgStream, imgType, txtChannel, txtDuration, txtTime);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
