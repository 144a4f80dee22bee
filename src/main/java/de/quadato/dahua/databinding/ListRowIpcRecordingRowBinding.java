/*
 * Binds the recording-list row layout, whose root is a LinearButtonLayout, to fourteen typed
 * fields. These are the root, the same root again as btlRow, a nested LinearButtonLayout, eight
 * CustomImageView children and three CustomTextView children. Both inflate overloads finish in
 * bind. bind checks the twelve looked-up children in declaration order and builds the binding only
 * when every one is present; otherwise it throws a NullPointerException naming the resource of the
 * first absent ID.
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

public final class ListRowIpcRecordingRowBinding implements ViewBinding {
  @NonNull
  public final LinearButtonLayout rootView;

  /**
   * btlRow holds the same object as rootView rather than a child, so changes made through either
   * field affect the same view.
   */
  @NonNull
  public final LinearButtonLayout btlRow;

  /**
   * A nested LinearButtonLayout found by ID under the root, distinct from btlRow.
   */
  @NonNull
  public final LinearButtonLayout controlsLayout;

  @NonNull
  public final CustomImageView imgIVSCrossRegion;

  @NonNull
  public final CustomImageView imgIVSFence;

  @NonNull
  public final CustomImageView imgIVSHuman;

  @NonNull
  public final CustomImageView imgIVSVehicle;

  @NonNull
  public final CustomImageView imgLess;

  @NonNull
  public final CustomImageView imgMore;

  @NonNull
  public final CustomImageView imgReason;

  @NonNull
  public final CustomImageView imgType;

  @NonNull
  public final CustomTextView txtDuration;

  @NonNull
  public final CustomTextView txtExpandTime;

  @NonNull
  public final CustomTextView txtTime;

  public ListRowIpcRecordingRowBinding(@NonNull LinearButtonLayout rootView,
      @NonNull LinearButtonLayout btlRow, @NonNull LinearButtonLayout controlsLayout,
      @NonNull CustomImageView imgIVSCrossRegion, @NonNull CustomImageView imgIVSFence,
      @NonNull CustomImageView imgIVSHuman, @NonNull CustomImageView imgIVSVehicle,
      @NonNull CustomImageView imgLess, @NonNull CustomImageView imgMore,
      @NonNull CustomImageView imgReason, @NonNull CustomImageView imgType,
      @NonNull CustomTextView txtDuration, @NonNull CustomTextView txtExpandTime,
      @NonNull CustomTextView txtTime) {
    this.rootView = rootView;
    this.btlRow = btlRow;
    this.controlsLayout = controlsLayout;
    this.imgIVSCrossRegion = imgIVSCrossRegion;
    this.imgIVSFence = imgIVSFence;
    this.imgIVSHuman = imgIVSHuman;
    this.imgIVSVehicle = imgIVSVehicle;
    this.imgLess = imgLess;
    this.imgMore = imgMore;
    this.imgReason = imgReason;
    this.imgType = imgType;
    this.txtDuration = txtDuration;
    this.txtExpandTime = txtExpandTime;
    this.txtTime = txtTime;
  }

  @Override
  @NonNull
  public LinearButtonLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowIpcRecordingRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller receives a detached row and must
    // add it to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowIpcRecordingRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false in the inflater call; the parent only supplies layout params. With
    // attachToParent true the row is added through addView, which throws a NullPointerException if
    // parent is null.
    View root = inflater.inflate(R.layout.list_row_ipc_recording_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowIpcRecordingRowBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up at each step, so after a break it names the child that was
    // missing.
    int id;
    missingId: {
      // The row layout is the root view itself.
      LinearButtonLayout btlRow = (LinearButtonLayout) rootView;

      // The cast above runs before any lookup, so a root of the wrong type fails with
      // ClassCastException even when children are also missing. id first gets a value here, and
      // every break comes after an assignment, so the error path always has an ID.
      id = R.id.controlsLayout;
      LinearButtonLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.imgIVSCrossRegion;
      CustomImageView imgIVSCrossRegion = ViewBindings.findChildViewById(rootView, id);
      if (imgIVSCrossRegion == null) {
        break missingId;
      }

      id = R.id.imgIVSFence;
      CustomImageView imgIVSFence = ViewBindings.findChildViewById(rootView, id);
      if (imgIVSFence == null) {
        break missingId;
      }

      id = R.id.imgIVSHuman;
      CustomImageView imgIVSHuman = ViewBindings.findChildViewById(rootView, id);
      if (imgIVSHuman == null) {
        break missingId;
      }

      id = R.id.imgIVSVehicle;
      CustomImageView imgIVSVehicle = ViewBindings.findChildViewById(rootView, id);
      if (imgIVSVehicle == null) {
        break missingId;
      }

      id = R.id.imgLess;
      CustomImageView imgLess = ViewBindings.findChildViewById(rootView, id);
      if (imgLess == null) {
        break missingId;
      }

      // imgLess and imgMore are separate required views; the row fails to bind if either one is
      // absent.
      id = R.id.imgMore;
      CustomImageView imgMore = ViewBindings.findChildViewById(rootView, id);
      if (imgMore == null) {
        break missingId;
      }

      id = R.id.imgReason;
      CustomImageView imgReason = ViewBindings.findChildViewById(rootView, id);
      if (imgReason == null) {
        break missingId;
      }

      id = R.id.imgType;
      CustomImageView imgType = ViewBindings.findChildViewById(rootView, id);
      if (imgType == null) {
        break missingId;
      }

      id = R.id.txtDuration;
      CustomTextView txtDuration = ViewBindings.findChildViewById(rootView, id);
      if (txtDuration == null) {
        break missingId;
      }

      id = R.id.txtExpandTime;
      CustomTextView txtExpandTime = ViewBindings.findChildViewById(rootView, id);
      if (txtExpandTime == null) {
        break missingId;
      }

      id = R.id.txtTime;
      CustomTextView txtTime = ViewBindings.findChildViewById(rootView, id);
      if (txtTime == null) {
        break missingId;
      }

      // rootView is passed again after a second cast, so rootView and btlRow end up as the same
      // reference. This cast cannot fail because the identical cast for btlRow already succeeded.
      return new ListRowIpcRecordingRowBinding((LinearButtonLayout) rootView, btlRow, controlsLayout,
          imgIVSCrossRegion, imgIVSFence, imgIVSHuman, imgIVSVehicle, imgLess, imgMore, imgReason,
          imgType, txtDuration, txtExpandTime, txtTime);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, so the message names
    // the missing view rather than printing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
