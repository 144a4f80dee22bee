/*
 * Binds the recorder_multiview2 layout, whose root is a LinearLayout, to typed references for its
 * children. These form two sets of views with suffixes 1 and 2, each holding a BusyLayout, a
 * DefaultVideoContainer, a RelativeLayout, a CustomTextView, an alarm row and eleven
 * CustomImageView indicators. Both inflate overloads funnel into bind, which looks up each
 * required id under the root in a fixed order. bind either returns a fully populated binding or
 * throws, naming the first id it could not find. The constructor only copies the found views into
 * final public fields, and getRoot exposes the root.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.dahua.R;

/**
 * Of the thirty-three view fields besides rootView, thirty-two are found by id lookup;
 * multiCameraContainer is the root itself.
 */
public final class RecorderMultiview2Binding implements ViewBinding {

  /**
   * The LinearLayout passed to bind; multiCameraContainer refers to this same object.
   */
  @NonNull public final LinearLayout rootView;

  @NonNull public final LinearLayout alarmRow1;

  @NonNull public final LinearLayout alarmRow2;

  @NonNull public final BusyLayout bulCamera1;

  @NonNull public final BusyLayout bulCamera2;

  @NonNull public final DefaultVideoContainer camContainer1;

  @NonNull public final DefaultVideoContainer camContainer2;

  @NonNull public final CustomImageView imgAlarm1;

  @NonNull public final CustomImageView imgAlarm2;

  @NonNull public final CustomImageView imgAlarmIn1;

  @NonNull public final CustomImageView imgAlarmIn2;

  @NonNull public final CustomImageView imgAlarmRegion1;

  @NonNull public final CustomImageView imgAlarmRegion2;

  @NonNull public final CustomImageView imgAudio1;

  @NonNull public final CustomImageView imgAudio2;

  @NonNull public final CustomImageView imgBlind1;

  @NonNull public final CustomImageView imgBlind2;

  @NonNull public final CustomImageView imgHuman1;

  @NonNull public final CustomImageView imgHuman2;

  @NonNull public final CustomImageView imgLoss1;

  @NonNull public final CustomImageView imgLoss2;

  @NonNull public final CustomImageView imgMotion1;

  @NonNull public final CustomImageView imgMotion2;

  @NonNull public final CustomImageView imgTamper1;

  @NonNull public final CustomImageView imgTamper2;

  @NonNull public final CustomImageView imgVehicle1;

  @NonNull public final CustomImageView imgVehicle2;

  @NonNull public final CustomImageView imgVirtualFence1;

  @NonNull public final CustomImageView imgVirtualFence2;

  /**
   * Not a separate child: bind assigns the root view here, so it is the same object as rootView,
   * and changes made through either reference affect one view.
   */
  @NonNull public final LinearLayout multiCameraContainer;

  @NonNull public final RelativeLayout relativeLayout1;

  @NonNull public final RelativeLayout relativeLayout2;

  @NonNull public final CustomTextView txt1;

  @NonNull public final CustomTextView txt2;

  public RecorderMultiview2Binding(
      @NonNull LinearLayout rootView,
      @NonNull LinearLayout alarmRow1,
      @NonNull LinearLayout alarmRow2,
      @NonNull BusyLayout bulCamera1,
      @NonNull BusyLayout bulCamera2,
      @NonNull DefaultVideoContainer camContainer1,
      @NonNull DefaultVideoContainer camContainer2,
      @NonNull CustomImageView imgAlarm1,
      @NonNull CustomImageView imgAlarm2,
      @NonNull CustomImageView imgAlarmIn1,
      @NonNull CustomImageView imgAlarmIn2,
      @NonNull CustomImageView imgAlarmRegion1,
      @NonNull CustomImageView imgAlarmRegion2,
      @NonNull CustomImageView imgAudio1,
      @NonNull CustomImageView imgAudio2,
      @NonNull CustomImageView imgBlind1,
      @NonNull CustomImageView imgBlind2,
      @NonNull CustomImageView imgHuman1,
      @NonNull CustomImageView imgHuman2,
      @NonNull CustomImageView imgLoss1,
      @NonNull CustomImageView imgLoss2,
      @NonNull CustomImageView imgMotion1,
      @NonNull CustomImageView imgMotion2,
      @NonNull CustomImageView imgTamper1,
      @NonNull CustomImageView imgTamper2,
      @NonNull CustomImageView imgVehicle1,
      @NonNull CustomImageView imgVehicle2,
      @NonNull CustomImageView imgVirtualFence1,
      @NonNull CustomImageView imgVirtualFence2,
      @NonNull LinearLayout multiCameraContainer,
      @NonNull RelativeLayout relativeLayout1,
      @NonNull RelativeLayout relativeLayout2,
      @NonNull CustomTextView txt1,
      @NonNull CustomTextView txt2) {
    this.rootView = rootView;
    this.alarmRow1 = alarmRow1;
    this.alarmRow2 = alarmRow2;
    this.bulCamera1 = bulCamera1;
    this.bulCamera2 = bulCamera2;
    this.camContainer1 = camContainer1;
    this.camContainer2 = camContainer2;
    this.imgAlarm1 = imgAlarm1;
    this.imgAlarm2 = imgAlarm2;
    this.imgAlarmIn1 = imgAlarmIn1;
    this.imgAlarmIn2 = imgAlarmIn2;
    this.imgAlarmRegion1 = imgAlarmRegion1;
    this.imgAlarmRegion2 = imgAlarmRegion2;
    this.imgAudio1 = imgAudio1;
    this.imgAudio2 = imgAudio2;
    this.imgBlind1 = imgBlind1;
    this.imgBlind2 = imgBlind2;
    this.imgHuman1 = imgHuman1;
    this.imgHuman2 = imgHuman2;
    this.imgLoss1 = imgLoss1;
    this.imgLoss2 = imgLoss2;
    this.imgMotion1 = imgMotion1;
    this.imgMotion2 = imgMotion2;
    this.imgTamper1 = imgTamper1;
    this.imgTamper2 = imgTamper2;
    this.imgVehicle1 = imgVehicle1;
    this.imgVehicle2 = imgVehicle2;
    this.imgVirtualFence1 = imgVirtualFence1;
    this.imgVirtualFence2 = imgVirtualFence2;
    this.multiCameraContainer = multiCameraContainer;
    this.relativeLayout1 = relativeLayout1;
    this.relativeLayout2 = relativeLayout2;
    this.txt1 = txt1;
    this.txt2 = txt2;
  }

  /**
   * Returns rootView typed as LinearLayout, the narrower type ViewBinding allows, so callers need
   * no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecorderMultiview2Binding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root has no container to build layout params from and is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecorderMultiview2Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false: the parent, when given, only supplies layout params, and the
    // returned View stays the layout's root rather than the parent that inflate would return if it
    // attached.
    View root = inflater.inflate(R.layout.recorder_multiview2, parent, false);
    if (attachToParent) {
      // Attaching by hand keeps bind's argument the layout root; passing true with a null parent
      // throws NullPointerException here because parent is dereferenced unchecked.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout. It is cast twice, once for multiCameraContainer before the
   * relativeLayout lookups and once for the constructor, so a different root type fails with
   * ClassCastException at the first cast, after the twenty-eight lookups before it have succeeded.
   */
  @NonNull
  public static RecorderMultiview2Binding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    // The labelled break exits this block, not a loop; the block ends in a return, so the code
    // after it runs only after a break.
    missingId: {
      id = R.id.alarm_row1;
      // Each findChildViewById searches the views under rootView and returns null when none has
      // the id; because only the first null is reported, if both imgAudio2 and txt1 are absent,
      // the message names imgAudio2, the earlier block.
      LinearLayout alarmRow1 = ViewBindings.findChildViewById(rootView, id);
      if (alarmRow1 == null) {
        break missingId;
      }

      id = R.id.alarm_row2;
      LinearLayout alarmRow2 = ViewBindings.findChildViewById(rootView, id);
      if (alarmRow2 == null) {
        break missingId;
      }

      id = R.id.bulCamera1;
      BusyLayout bulCamera1 = ViewBindings.findChildViewById(rootView, id);
      if (bulCamera1 == null) {
        break missingId;
      }

      id = R.id.bulCamera2;
      BusyLayout bulCamera2 = ViewBindings.findChildViewById(rootView, id);
      if (bulCamera2 == null) {
        break missingId;
      }

      id = R.id.camContainer1;
      DefaultVideoContainer camContainer1 = ViewBindings.findChildViewById(rootView, id);
      if (camContainer1 == null) {
        break missingId;
      }

      id = R.id.camContainer2;
      DefaultVideoContainer camContainer2 = ViewBindings.findChildViewById(rootView, id);
      if (camContainer2 == null) {
        break missingId;
      }

      id = R.id.imgAlarm1;
      CustomImageView imgAlarm1 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarm1 == null) {
        break missingId;
      }

      id = R.id.imgAlarm2;
      CustomImageView imgAlarm2 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarm2 == null) {
        break missingId;
      }

      id = R.id.imgAlarmIn1;
      CustomImageView imgAlarmIn1 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmIn1 == null) {
        break missingId;
      }

      id = R.id.imgAlarmIn2;
      CustomImageView imgAlarmIn2 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmIn2 == null) {
        break missingId;
      }

      id = R.id.imgAlarmRegion1;
      CustomImageView imgAlarmRegion1 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmRegion1 == null) {
        break missingId;
      }

      id = R.id.imgAlarmRegion2;
      CustomImageView imgAlarmRegion2 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmRegion2 == null) {
        break missingId;
      }

      id = R.id.imgAudio1;
      CustomImageView imgAudio1 = ViewBindings.findChildViewById(rootView, id);
      if (imgAudio1 == null) {
        break missingId;
      }

      id = R.id.imgAudio2;
      CustomImageView imgAudio2 = ViewBindings.findChildViewById(rootView, id);
      if (imgAudio2 == null) {
        break missingId;
      }

      id = R.id.imgBlind1;
      CustomImageView imgBlind1 = ViewBindings.findChildViewById(rootView, id);
      if (imgBlind1 == null) {
        break missingId;
      }

      id = R.id.imgBlind2;
      CustomImageView imgBlind2 = ViewBindings.findChildViewById(rootView, id);
      if (imgBlind2 == null) {
        break missingId;
      }

      id = R.id.imgHuman1;
      CustomImageView imgHuman1 = ViewBindings.findChildViewById(rootView, id);
      if (imgHuman1 == null) {
        break missingId;
      }

      id = R.id.imgHuman2;
      CustomImageView imgHuman2 = ViewBindings.findChildViewById(rootView, id);
      if (imgHuman2 == null) {
        break missingId;
      }

      id = R.id.imgLoss1;
      CustomImageView imgLoss1 = ViewBindings.findChildViewById(rootView, id);
      if (imgLoss1 == null) {
        break missingId;
      }

      id = R.id.imgLoss2;
      CustomImageView imgLoss2 = ViewBindings.findChildViewById(rootView, id);
      if (imgLoss2 == null) {
        break missingId;
      }

      id = R.id.imgMotion1;
      CustomImageView imgMotion1 = ViewBindings.findChildViewById(rootView, id);
      if (imgMotion1 == null) {
        break missingId;
      }

      id = R.id.imgMotion2;
      CustomImageView imgMotion2 = ViewBindings.findChildViewById(rootView, id);
      if (imgMotion2 == null) {
        break missingId;
      }

      id = R.id.imgTamper1;
      CustomImageView imgTamper1 = ViewBindings.findChildViewById(rootView, id);
      if (imgTamper1 == null) {
        break missingId;
      }

      id = R.id.imgTamper2;
      CustomImageView imgTamper2 = ViewBindings.findChildViewById(rootView, id);
      if (imgTamper2 == null) {
        break missingId;
      }

      id = R.id.imgVehicle1;
      CustomImageView imgVehicle1 = ViewBindings.findChildViewById(rootView, id);
      if (imgVehicle1 == null) {
        break missingId;
      }

      id = R.id.imgVehicle2;
      CustomImageView imgVehicle2 = ViewBindings.findChildViewById(rootView, id);
      if (imgVehicle2 == null) {
        break missingId;
      }

      id = R.id.imgVirtualFence1;
      CustomImageView imgVirtualFence1 = ViewBindings.findChildViewById(rootView, id);
      if (imgVirtualFence1 == null) {
        break missingId;
      }

      id = R.id.imgVirtualFence2;
      CustomImageView imgVirtualFence2 = ViewBindings.findChildViewById(rootView, id);
      if (imgVirtualFence2 == null) {
        break missingId;
      }

      // No lookup and no null check: the root itself serves as multiCameraContainer, so this field
      // can never be the reported missing id, and id keeps the value from the imgVirtualFence2
      // step until the next assignment.
      LinearLayout multiCameraContainer = (LinearLayout) rootView;

      id = R.id.relativeLayout1;
      RelativeLayout relativeLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout1 == null) {
        break missingId;
      }

      id = R.id.relativeLayout2;
      RelativeLayout relativeLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout2 == null) {
        break missingId;
      }

      id = R.id.txt1;
      CustomTextView txt1 = ViewBindings.findChildViewById(rootView, id);
      if (txt1 == null) {
        break missingId;
      }

      id = R.id.txt2;
      CustomTextView txt2 = ViewBindings.findChildViewById(rootView, id);
      if (txt2 == null) {
        break missingId;
      }

      // Reached only when all thirty-two lookups found a view; this cast repeats the earlier one,
      // so it cannot fail once the multiCameraContainer step passed.
      return new RecorderMultiview2Binding((LinearLayout) rootView, alarmRow1, alarmRow2, bulCamera1,
          bulCamera2, camContainer1, camContainer2, imgAlarm1, imgAlarm2, imgAlarmIn1, imgAlarmIn2,
          imgAlarmRegion1, imgAlarmRegion2, imgAudio1, imgAudio2, imgBlind1, imgBlind2, imgHuman1,
          imgHuman2, imgLoss1, imgLoss2, imgMotion1, imgMotion2, imgTamper1, imgTamper2,
          imgVehicle1, imgVehicle2, imgVirtualFence1, imgVirtualFence2, multiCameraContainer,
          relativeLayout1, relativeLayout2, txt1, txt2);
    }
    // id holds the resource id from the last assignment before the break; getResourceName renders
    // it as package:type/entry, so a missing imgTamper1 gives a name ending in id/imgTamper1.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException with that name is thrown instead of a partially filled binding, so
    // callers never receive one with an unset field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
